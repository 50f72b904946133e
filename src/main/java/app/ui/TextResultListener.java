package app.ui;

/**
 * Listener of the text forms: button 1 is OK, 2 is Cancel
 */
public interface TextResultListener {
    /**
     * id is the form's own; text is the field's content for both buttons.
     */
    void onTextResult(int id, int button, String text);
}
