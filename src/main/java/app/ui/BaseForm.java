package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import app.storage.Localizer;

/**
 * Form with one text field; answers the listener with OK (1) or Cancel (2)
 */
public class BaseForm extends Form implements CommandListener {
    /**
     * Flags are bits and combine with |.
     */
    public static final int FLAG_CANCEL = 2;     // offer Cancel beside OK
    public static final int FLAG_PHONE = 16;     // phone number
    public static final int FLAG_PASSWORD = 64;  // masked text

    protected int id;
    protected Display display;
    protected TextResultListener listener;
    protected TextField textField;
    private Displayable previous;

    public BaseForm(int id, Display display, TextResultListener listener, String title, String text, int flags, boolean show) {
        super(title);
        this.id = id;
        this.display = display;
        this.listener = listener;
        int constraints = TextField.ANY;
        if ((flags & FLAG_PHONE) != 0)
            constraints = TextField.PHONENUMBER;
        if ((flags & FLAG_PASSWORD) != 0)
            constraints |= TextField.PASSWORD;
        // Holds at most 256 characters.
        textField = new TextField("", text, 256, constraints);
        append(textField);
        setCommandListener(this);
        addCommand(new Command(Localizer.localizer.translate("OK"), Command.OK, 1));
        if ((flags & FLAG_CANCEL) != 0)
            addCommand(new Command(Localizer.localizer.translate("Cancel"), Command.CANCEL, 1));
        if (show)
            show();
    }

    /**
     * Ask to confirm the message with OK or Cancel
     */
    public static void confirm(int id, Display display, TextResultListener listener, String title, String message, int flags) {
        // Built hidden so the message can replace the text field at index 0; the answer then
        // carries the field's empty text.
        BaseForm form = new BaseForm(id, display, listener, title, "", flags, false);
        form.set(0, new StringItem("", message));
        form.show();
    }

    private void show() {
        // A listener that is a screen gets the screen back; otherwise the current screen is
        // restored.
        previous = listener instanceof Displayable ? (Displayable) listener : display.getCurrent();
        display.setCurrent(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Restored first, so a listener that shows another screen wins.
        display.setCurrent(previous);
        if (command.getCommandType() == Command.OK) {
            listener.onTextResult(id, 1, textField.getString());
        } else if (command.getCommandType() == Command.CANCEL) {
            listener.onTextResult(id, 2, textField.getString());
        }
    }
}
