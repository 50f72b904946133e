package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class NoteEditor extends TextBox implements CommandListener {

    private Displayable returnScreen;

    private Note note;

    private Command cancelCommand;

    private Command okCommand;

    public NoteEditor(Displayable next, Note note) {
        super(Main.localizer.translate("Note:"), "", 450, TextField.ANY);
        returnScreen = next;
        this.note = note;
        try {
            buildEditor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildEditor() throws Exception {
        setCommandListener(this);
        addCommand(cancelCommand = new Command(Main.localizer.translate("Cancel"), Command.CANCEL, 1));
        addCommand(okCommand = new Command(Main.localizer.translate("OK"), Command.OK, 1));
        setMaxSize(Main.settings.getInt("EditMax", 450));
        setString(note.text);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            String text = getString();
            note.text = text.endsWith("\n") ? text : text + "\n";
            Main.notes.modified = true;
        }
        Main.display.setCurrent(returnScreen);
    }
}
