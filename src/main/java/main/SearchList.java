/*
 * Searches the notes of Main.currentBook for text entered in a BaseForm, case-insensitively and in
 * note bodies only, and lists the titles of matches. View opens the chosen note, and Close returns
 * to Main.noteList.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import app.ui.BaseForm;
import app.ui.TextResultListener;

public class SearchList extends List implements CommandListener, TextResultListener {

    Command closeCommand;
    Command viewCommand;
    Command findCommand;



    /**
     * Holds one Integer note index per list row, in row order, so row i shows the note at element
     * i; it is rebuilt together with the rows.
     */
    Vector matchIndexes = new Vector();


    public SearchList() {
        super(Main.localizer.translate("Find:"), List.IMPLICIT);
        try {
            buildCommands();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void buildCommands() throws Exception {
        setCommandListener(this);
        addCommand(closeCommand = new Command(Main.localizer.translate("Close"), Command.ITEM, 1));
        addCommand(findCommand = new Command(Main.localizer.translate("Find"), Command.ITEM, 1));
        setSelectCommand(viewCommand = new Command(Main.localizer.translate("View"), Command.ITEM, 1));
    }

    public void commandAction(Command c, Displayable d) {
        if (c == closeCommand) {
            Main.display.setCurrent(Main.noteList);
            return;
        } else if (c == findCommand) {
            // There is no return here: with a row selected the lookup below still runs, but only
            // View opens a note.
            new BaseForm(0, Main.display, this, Main.localizer.translate("Find text"), "", BaseForm.FLAG_CANCEL, true);
        }

        if (this.getSelectedIndex() == -1) return;
        Note note = Main.currentBook.getNote(((Integer) matchIndexes.elementAt(this.getSelectedIndex())).intValue());
        if (c == viewCommand) {
            NoteEditCanvas editor = new NoteEditCanvas(this, note);
            Main.display.setCurrent(editor);
        }
    }

    /**
     * Button 1 starts a new search, clearing both the list and matchIndexes first. For example,
     * query ab matches a note whose text contains AB, but not one with ab only in its title. Any
     * other button keeps the previous results.
     */
    public void onTextResult(int action, int button, String text) {
        if (button == 1) {
            this.setTitle(Main.localizer.translate("Find:" + text));
            matchIndexes.removeAllElements();
            this.deleteAll();
            for (int i = 0; i < Main.currentBook.size(); i++) {
                Note note = Main.currentBook.getNote(i);
                if (note.text.toLowerCase().indexOf(text.toLowerCase()) != -1) {
                    matchIndexes.addElement(new Integer(i));
                    this.append(note.title, null);
                }
            }
        }
    }


}
