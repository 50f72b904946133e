/*
 * Callback receiving a list screen's outcome: request code, action, index and item text.
 */
package app.storage;

public interface ListResultListener {
    void onListResult(int requestCode, int action, int index, String value);
}
