/*
 * Form that asks for a name and one of two types. On OK it appends a new empty NoteBook to
 * Main.notes and returns to the main menu's book list; Cancel returns to the menu with no change.
 */
package main;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Wizard for blank text and tree books
 */

public class NewBookForm extends Form implements CommandListener {
    TextField nameField = new TextField("", "", 15, TextField.ANY);
    ChoiceGroup typeChoice = new ChoiceGroup("", Choice.EXCLUSIVE);

    public NewBookForm() {
        super(Main.localizer.translate("New book"));
        try {
            buildForm();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void buildForm() throws Exception {
        setCommandListener(this);
        addCommand(new Command(Main.localizer.translate("Cancel"), Command.CANCEL, 1));
        addCommand(new Command("OK", Command.OK, 1));
        this.append(nameField);
        this.append(typeChoice);
        nameField.setLabel(Main.localizer.translate("Name"));
        // Raises the 15-char limit set in the field's constructor to 50; "New Book" is prefilled.
        nameField.setMaxSize(50);
        nameField.setString("New Book");
        typeChoice.setLabel(Main.localizer.translate("Type"));
        typeChoice.append(Main.localizer.translate("Tree"), null);
        typeChoice.append(Main.localizer.translate("Text"), null);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.CANCEL) {
            Main.display.setCurrent(Main.mainMenu);
        } else if (command.getCommandType() == Command.OK) {
            // The selected row index, 0 for the first entry and 1 for the second, is passed
            // straight through as the NoteBook type; the name is used exactly as typed.
            NoteBook newBook = new NoteBook(nameField.getString(), "", typeChoice.getSelectedIndex(), true);
            Main.notes.addElement(newBook);
            Main.display.setCurrent(Main.mainMenu);
            Main.mainMenu.showBookList();
        }
    }
}
