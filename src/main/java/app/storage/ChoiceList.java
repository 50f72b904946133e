/*
 * Shows an implicit list screen in place of the current one, then restores that screen and reports
 * the picked item or a cancel to a listener, tagged with the caller's request code. The
 * constructor itself shows the list; the platform then calls commandAction when Back or OK fires.
 */
package app.storage;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class ChoiceList extends List implements CommandListener {
    public static final int SELECT_ACTION = 1;
    public static final int BACK_ACTION = 2;

    private int requestCode;
    private Display display;
    private ListResultListener listener;
    private Displayable previous;

    public ChoiceList(int requestCode, Display display, ListResultListener listener, String caption, String[] items, Image[] itemIcons, int selected) {
        super(caption, List.IMPLICIT, items, itemIcons);
        try {
            this.requestCode = requestCode;
            this.display = display;
            this.listener = listener;
            setCommandListener(this);

            addCommand(new Command("Back", Command.BACK, 1));
            setSelectCommand(new Command("OK", Command.OK, 1));

            // An out-of-range index throws here; the catch only prints it, so the list is never
            // shown.
            setSelectedIndex(selected, true);
            // Captured before showing this list so commandAction can return to it.
            previous = display.getCurrent();
            display.setCurrent(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // Restored before notifying, so the listener may switch screens itself.
        display.setCurrent(previous);
        if (command.getCommandType() == Command.BACK) {
            listener.onListResult(requestCode, BACK_ACTION, -1, null);
        } else if (command.getCommandType() == Command.OK) {
            int selectedIndex = getSelectedIndex();
            listener.onListResult(requestCode, SELECT_ACTION, selectedIndex, getString(selectedIndex));
        }
    }
}
