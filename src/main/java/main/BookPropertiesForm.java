/*
 * Lets the user edit one NoteBook's options: three flag bits shown as a multiple-choice group, and
 * the default note name. The constructor fills the controls from the book. On OK, commandAction
 * copies them back, marks the open notes file modified and returns to the main menu; Cancel
 * returns without touching the book.
 */
package main;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class BookPropertiesForm
        extends Form
        implements CommandListener {

    private NoteBook book;

    ChoiceGroup flagsGroup;
    ChoiceGroup placeholderGroup1 = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
    ChoiceGroup placeholderGroup2 = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
    ChoiceGroup placeholderGroup3 = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
    TextField nameField = new TextField("", "", 15, TextField.ANY);


    /**
     * Any exception from buildForm is only printed, so the form can still be shown partly built.
     */
    public BookPropertiesForm(NoteBook book) {
        super(Main.localizer.translate("Book properties"));
        this.book = book;
        try {
            buildForm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildForm() throws Exception {
        setCommandListener(this);
        addCommand(new Command(Main.localizer.translate("OK"), Command.OK, 1));
        addCommand(new Command(Main.localizer.translate("Cancel"), Command.CANCEL, 1));
        String[] flagNames = {
                Main.localizer.translate("Read Only"),
                Main.localizer.translate("Autonaming notes"),
                Main.localizer.translate("Show checkboxes")
        };
        flagsGroup = new ChoiceGroup(Main.localizer.translate("Flags"), ChoiceGroup.MULTIPLE, flagNames, null);
        append(flagsGroup);
        append(nameField);
        // Choice index i maps to a flag bit: 0 to bit 2 (read only), 1 to bit 14 and 2 to bit 15.
        // commandAction must write the choices back with the same mapping.
        boolean[] selectedFlags = new boolean[3];
        selectedFlags[0] = book.flags.getBit(2);
        selectedFlags[1] = book.flags.getBit(14);
        selectedFlags[2] = book.flags.getBit(15);
        flagsGroup.setSelectedFlags(selectedFlags);
        nameField.setLabel(Main.localizer.translate("Default note name"));
        // The maximum is raised from 15 to 50 before setString, because a TextField rejects a
        // string longer than its maximum size.
        nameField.setMaxSize(50);
        nameField.setString(book.defaultNoteName);

    }


    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType()==Command.CANCEL) {
            Main.display.setCurrent(Main.mainMenu);
        } else if (c.getCommandType() == Command.OK) {
            boolean[] selectedFlags = new boolean[3];
            flagsGroup.getSelectedFlags(selectedFlags);
            book.flags.setBit(2, selectedFlags[0]);
            book.flags.setBit(14, selectedFlags[1]);
            book.flags.setBit(15, selectedFlags[2]);
            book.defaultNoteName = nameField.getString();
            // Setting modified makes the exit, new-file and open-file paths save the notes first.
            Main.notes.modified=true;
            Main.display.setCurrent(Main.mainMenu);
            Main.mainMenu.showBookList();
        }
    }

}
