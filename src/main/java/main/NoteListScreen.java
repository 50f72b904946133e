/*
 * Shows the notes of one list-type book, indented by level, and dispatches commands on them: view,
 * add, edit, rename, delete, mark, find, export, and sending by SMS or e-mail. Rename, delete,
 * export and SMS open BaseForm dialogs whose answers return to onTextResult with the action number
 * given. Edits set Main.notes.modified so the file is saved later, and Back returns to the screen
 * that created this one.
 */
package main;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import app.storage.EmailForm;
import app.storage.Settings;
import app.ui.BaseForm;
import app.ui.TextResultListener;
import mail.smtp.MailHeaders;
import mail.smtp.SmtpClient;

public class NoteListScreen extends List implements CommandListener, TextResultListener {

    NoteBook book;
    /**
     * Note under the cursor when the last selection-based command ran; the e-mail result uses it.
     */
    Note selectedNote;

    private Displayable parent;
    private Command backCommand;
    private Command viewCommand;
    private Command addNoteCommand;
    private Command editCommand;
    private Command renameCommand;
    private Command deleteCommand;
    private Command markCommand;
    private Command findCommand;
    private Command saveCommand;
    private Command smsCommand;
    private Command emailCommand;


    private Image uncheckedIcon;
    private Image checkedIcon;


    public NoteListScreen(Displayable parent, NoteBook bookObj) {
        super(Main.localizer.translate("Book:") + bookObj.name, List.IMPLICIT);
        this.parent = parent;
        this.book = bookObj;
        try {
            buildCommands();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * When bit 2 is set, the editing commands are never created and their fields stay null, so
     * their branches in commandAction cannot match. Mark also needs bit 15.
     */
    private void buildCommands() throws Exception {
        uncheckedIcon = Image.createImage("/unchecked.png");
        checkedIcon = Image.createImage("/checked.png");
        setCommandListener(this);
        addCommand(backCommand = new Command(Main.localizer.translate("Back"), Command.BACK, 1));
        setSelectCommand(viewCommand = new Command(Main.localizer.translate("View"), Command.ITEM, 1));
        // bit 2: read only
        if (!book.flags.getBit(2)) {
            addCommand(addNoteCommand = new Command(Main.localizer.translate("Add"), Command.ITEM, 1));
            addCommand(editCommand = new Command(Main.localizer.translate("Edit"), Command.ITEM, 1));
            addCommand(renameCommand = new Command(Main.localizer.translate("Rename"), Command.ITEM, 1));
            addCommand(deleteCommand = new Command(Main.localizer.translate("Delete"), Command.ITEM, 1));
            // bit 15: show checkboxes
            if (book.flags.getBit(15)) {
                addCommand(markCommand = new Command(Main.localizer.translate("Mark"), Command.ITEM, 1));
            }
        }
        addCommand(findCommand = new Command(Main.localizer.translate("Find"), Command.ITEM, 1));
        addCommand(saveCommand = new Command(Main.localizer.translate("Save"), Command.ITEM, 1));
        addCommand(smsCommand = new Command(Main.localizer.translate("Send SMS"), Command.ITEM, 1));
        addCommand(emailCommand = new Command(Main.localizer.translate("Send e-mail"), Command.ITEM, 1));
        refreshList();
    }


    /**
     * Rows are rebuilt in book order, so a row index equals a note index. Each indent level adds
     * one leading space; a level-2 note titled Milk shows as two spaces then Milk. With bit 15
     * set, each row gets a checked or unchecked icon from note bit 1.
     */
    public void refreshList() {
        this.deleteAll();
        for (int i = 0; i < book.size(); i++) {
            Note note = book.getNote(i);
            StringBuffer indent = new StringBuffer();
            for (int j = 0; j < note.indent; j++) {
                indent.append(' ');
            }
            if (book.flags.getBit(15)) {
                // bit 1: note marked
                if (note.flags.getBit(1)) {
                    this.append(indent.toString() + note.title, checkedIcon);
                } else {
                    this.append(indent.toString() + note.title, uncheckedIcon);
                }
            } else {
                this.append(indent.toString() + note.title, null);
            }
        }
    }


    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            Main.display.setCurrent(parent);
            return;
        } else if (c == findCommand) {
            SearchList searchList = new SearchList();
            Main.display.setCurrent(searchList);
            return;
        } else if (c == addNoteCommand) {
            int indent = 0;
            if (this.getSelectedIndex() != -1)indent = Main.currentBook.getNote(this.getSelectedIndex()).indent;
            Note note = new Note(book.defaultNoteName, indent, "", "");
            book.addElement(note);
            refreshList();
            NoteEditor editor = new NoteEditor(this, book.getNote(book.size() - 1));
            Main.display.setCurrent(editor);
            return;
        }
        // The remaining commands need a selected note.
        if (this.getSelectedIndex() == -1) return;

        selectedNote = book.getNote(this.getSelectedIndex());

        if (c == viewCommand) {
            NoteEditCanvas editor = new NoteEditCanvas(this, selectedNote);
            Main.display.setCurrent(editor);
        } else if (c == editCommand) {
            // A note longer than the EditMax setting (default 450 characters) is not opened in
            // NoteEditor and an alert is shown instead; View still works for it.
            if (selectedNote.text.length() <= Main.settings.getInt("EditMax", 450)) {
                NoteEditor editor = new NoteEditor(this, selectedNote);
                Main.display.setCurrent(editor);
            } else {
                Alert alert = new Alert("Text length too long");
                Main.display.setCurrent(alert);
            }
        } else if (c == renameCommand) {
            new BaseForm(1, Main.display, this, Main.localizer.translate("Rename note"), selectedNote.title, BaseForm.FLAG_CANCEL, true);
        } else if (c == deleteCommand) {
            BaseForm.confirm(0, Main.display, this, Main.localizer.translate("Delete note"), Main.localizer.translate("You deleting note") + " \"" + selectedNote.title + "\"", BaseForm.FLAG_CANCEL);
        } else if (c == markCommand) {
            // Mark toggles note bit 1 and redraws the checkbox icons.
            selectedNote.flags.setBit(1, !selectedNote.flags.getBit(1));
            refreshList();
        } else if (c == saveCommand) {
            // The suggested export path is the path setting plus the trimmed title and .txt.
            new BaseForm(2, Main.display, this, Main.localizer.translate("Export note"), Settings.instance.getString("path", "/a/") + selectedNote.title.trim() + ".txt", BaseForm.FLAG_CANCEL, true);
        } else if (c == smsCommand) {
            new BaseForm(3, Main.display, this, Main.localizer.translate("Send note by SMS"), "", BaseForm.FLAG_PHONE | BaseForm.FLAG_CANCEL, true);

        } else if (c == emailCommand) {
            new EmailForm(Main.display, this);
        }

    }


    /**
     * Button 1 is taken as confirmation. The handlers use the current list selection, so the row
     * must not change while a dialog is open; actions 2 and 3 look the note up in
     * Main.currentBook.
     */
    public void onTextResult(int action, int button, String text) {
        switch (action) {
            case 0:
                if (button == 1) {
                    book.removeElementAt(this.getSelectedIndex());
                    Main.notes.modified = true;
                    refreshList();
                }
                break;

            case 1:
                if (button == 1) {
                    book.getNote(this.getSelectedIndex()).title = text;
                    Main.notes.modified = true;
                    refreshList();
                }
                break;


            case 2:
                if (button == 1) {
                    Main.notes.exportNote(Main.currentBook.getNote(this.getSelectedIndex()), text);
                }
                break;

            case 3:
                if (button == 1) {
                    try {
                        sendSms(text, Main.currentBook.getNote(this.getSelectedIndex()).text);
                    } catch (Exception e) {
                        Main.showAlert("SendSMS:" + e.getMessage(), true);
                    }
                }
                break;


            // Action 99 carries a recipient address. The title becomes the subject and the text
            // one body line, both converted with Book.toCodePage. With the auth setting on
            // (default), the client connects to port 465 with the stored user and password;
            // otherwise it uses port 25 without them. The recipient is stored as last_email only
            // when no exception occurred.
            case 99:
                if (button == 1) {
                    try {
                        MailHeaders headers = new MailHeaders(Settings.instance.getString("email", ""), text, Book.toCodePage(selectedNote.title));
                        System.out.println(Book.toCodePage(selectedNote.title));
                        headers.addBodyLine(Book.toCodePage(selectedNote.text));
                        SmtpClient c = new SmtpClient();
                        boolean auth = Settings.instance.getBoolean("auth", true);
                        c.open(Settings.instance.getString("server", ""), auth ? 465 : 25, false, auth ? Settings.instance.getString("user", "") : null, auth ? Settings.instance.getString("pwd", "") : null);
                        if (c.isOpen()) c.sendMessage(headers);
                        c.quit();
                        Settings.instance.putString("last_email", text);
                    } catch (Exception e) {
                        Main.showAlert("SendEmail:" + e.getMessage(), true);
                    }
                }
                break;

        }
    }


    /**
     * Opens an sms: URL for the trimmed number and sends the body as one text message; failures
     * propagate to the caller.
     */
    public static void sendSms(String dest, String body) throws Exception {
        MessageConnection conn = (MessageConnection) Connector.open("sms://" + dest.trim());
        TextMessage msg = (TextMessage) conn.newMessage("text");
        msg.setPayloadText(body);
        conn.send(msg);
    }


}
