/*
 * Runs the start screen: one IMPLICIT list that shows either the books of the open notes file or a
 * File or Book menu, with menuState telling commandAction how to read a selection. Picking a book
 * opens a note list or, for a single-note book, an editor. Menu entries run by row index through
 * doFileAction and doBookAction. Renames, deletion and export go through BaseForm dialogs whose
 * answers come back to onTextResult tagged with an action number, and opened files come back from
 * FileBrowser through onListResult.
 */
package main;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import app.storage.ChoiceList;
import app.storage.FileBrowser;
import app.storage.ListResultListener;
import app.storage.Settings;
import app.ui.BaseForm;
import app.ui.TextResultListener;

public class MainListScreen extends List implements CommandListener, TextResultListener, ListResultListener {


    private Command exitCommand;
    private Command selectCommand;

    private Command fileCommand;
    private Command bookCommand;
    private Command configCommand;
    private Command aboutCommand;

    private Command backCommand;

    Image textIcon;
    Image treeIcon;

    /**
     * Read from setting B (default true); when false, books are listed without type icons.
     */
    boolean showIcons;

    /**
     * Index of the book that was selected when the Book menu was opened. Book actions and their
     * dialog results use it because the list then shows menu rows instead of books.
     */
    int selectedBookIndex = -1;

    /**
     * Holds STATE_MAIN, STATE_FILE_MENU or STATE_BOOK_MENU; it goes back to STATE_MAIN after every
     * selection and on Back.
     */
    int menuState = 0;
    static final int STATE_MAIN = 0;
    static final int STATE_FILE_MENU = 1;
    static final int STATE_BOOK_MENU = 2;

    FileBrowser fileBrowser=null;


    public MainListScreen() {
        super(Main.notes.fileName, List.IMPLICIT);
        try {
            initCommands();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Rebuilds the rows from Main.notes, one per book in file order, so a row index equals a book
     * index, which the select handler and selectedBookIndex depend on. It also swaps Back for
     * Exit, undoing what the menu views set.
     */
    public void showBookList() {
        this.deleteAll();
        this.addCommand(exitCommand);
        this.removeCommand(backCommand);
        this.setTitle(Main.notes.fileName);
        for (int i = 0; i < Main.notes.size(); i++) {
            NoteBook book = Main.notes.getBook(i);
            if (showIcons) {
                if (book.type == NoteBook.TYPE_SINGLE) {
                    this.append(book.name, textIcon);
                } else this.append(book.name, treeIcon);
            } else {
                this.append(book.name, null);
            }
        }
    }


    /**
     * Exit and Back are created but not added here; showBookList and the menu views add and remove
     * them as the screen changes.
     */
    private void initCommands() throws Exception {
        setCommandListener(this);
        setSelectCommand(selectCommand = new Command(Main.localizer.translate("OK"), Command.SCREEN, 1));
        addCommand(fileCommand = new Command(Main.localizer.translate("File..."), Command.ITEM, 1));
        addCommand(bookCommand = new Command(Main.localizer.translate("Book..."), Command.ITEM, 1));
        addCommand(configCommand = new Command(Main.localizer.translate("Config"), Command.ITEM, 1));
        addCommand(aboutCommand = new Command(Main.localizer.translate("About"), Command.ITEM, 1));
        exitCommand = new Command(Main.localizer.translate("Exit"), Command.EXIT, 1);
        backCommand = new Command(Main.localizer.translate("Back"), Command.BACK, 1);
        textIcon = Image.createImage("/text.png");
        treeIcon = Image.createImage("/tree.png");
        showIcons = Main.settings.getBoolean("B", true);

        // When setting LF is on (default true), the file path stored under LFI on exit is
        // reopened; an empty path skips loading.
        if (Main.settings.getBoolean("LF", true)) {
            String lastFile = Main.settings.getString("LFI", "");
            if (lastFile.length() > 0) {
                System.out.println("Loading last file:" + lastFile);
                new Book(lastFile);
            }
        }
        showBookList();
    }



    private void showFileMenu() {
        this.deleteAll();
        this.setTitle(Main.localizer.translate("File Menu"));
        this.removeCommand(exitCommand);
        this.addCommand(backCommand);
        this.append(Main.localizer.translate("New"), null);
        this.append(Main.localizer.translate("Open"), null);
        this.append(Main.localizer.translate("Save"), null);
        this.append(Main.localizer.translate("Save as"), null);
    }

    /**
     * Action is the selected row of the File menu. 0 (New) saves unsaved changes before replacing
     * Main.notes with a new Book. 1 (Open) shows a FileBrowser whose choice arrives in
     * onListResult. 2 saves. 3 asks for a new file name with dialog action 3.
     */
    private void doFileAction(int action) {
        if (action == 0) {
            if (Main.notes.modified) Main.notes.save();
            Main.notes = new Book();
        } else if (action == 1) {
            fileBrowser=new FileBrowser(Main.display,this,true);
            fileBrowser.show(true);
        } else if (action == 2) {
            Main.notes.save();
        } else if (action == 3) {
            new BaseForm(3, Main.display, this, Main.localizer.translate("Rename file"), Main.notes.fileName, BaseForm.FLAG_CANCEL, true);
        }
    }


    private void showBookMenu() {
        this.deleteAll();
        this.setTitle(Main.localizer.translate("Book Menu"));
        this.removeCommand(exitCommand);
        this.addCommand(backCommand);
        this.append(Main.localizer.translate("New"), null);
        this.append(Main.localizer.translate("Rename"), null);
        this.append(Main.localizer.translate("Delete"), null);
        this.append(Main.localizer.translate("Properties"), null);
        this.append(Main.localizer.translate("Save"), null);
    }


    private void doBookAction(int action, NoteBook book) {
        if (action == 0) {
            NewBookForm form = new NewBookForm();
            Main.display.setCurrent(form);
        }
        // New works even when the file has no books, so it runs before this check; the other
        // actions need a book.
        if (book == null) return; // the file has no books
        if (action == 1) {
            new BaseForm(1, Main.display, this, Main.localizer.translate("Rename book"), book.name, BaseForm.FLAG_CANCEL, true);
        } else if (action == 2) {
            BaseForm.confirm(0, Main.display, this, Main.localizer.translate("Delete book"), Main.localizer.translate("You deleting book") + " \"" + book.name + "\"", BaseForm.FLAG_CANCEL);
        } else if (action == 3) {
            BookPropertiesForm form = new BookPropertiesForm(book);
            Main.display.setCurrent(form);
        } else if (action == 4) {
            // A name without a slash becomes a path under the path setting. For example, book "
            // Shopping " with the default gives /a/Shopping.txt. A name that already holds a slash
            // is offered as is.
            String name = book.name.trim();
            if (name.indexOf('/') < 0) {
                name = Settings.instance.getString("path", "/a/") + name + ".txt";
            }
            new BaseForm(2, Main.display, this, Main.localizer.translate("Export book"), name, BaseForm.FLAG_CANCEL, true);
        }
    }


    /**
     * Exit saves unsaved changes and stores the file name under LFI so the next start can reopen
     * it.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            if (Main.notes.modified) Main.notes.save();
            Main.settings.putString("LFI", Main.notes.fileName);
            System.out.println("Last file:" + Main.notes.fileName);
            Main.instance.shutdown();
            return;
        } else if (c == backCommand) {
            menuState = STATE_MAIN;
            showBookList();
            return;
        } else if (c == fileCommand) {
            showFileMenu();
            menuState = STATE_FILE_MENU;
            return;
        } else if (c == bookCommand) {
            // Captured before showBookMenu clears the list, after which the selected index would
            // refer to menu rows; it is -1 when no book is selected.
            selectedBookIndex = this.getSelectedIndex();
            showBookMenu();
            menuState = STATE_BOOK_MENU;
            return;
        } else if (c == configCommand) {
            ConfigForm form = new ConfigForm();
            Main.display.setCurrent(form);
            return;
        } else if (c == aboutCommand) {
            AboutForm form = new AboutForm();
            Main.display.setCurrent(form);
            return;
        }
        // Only the select command gets this far; with nothing selected, for example in an empty
        // list, it returns without changing state.
        if (this.getSelectedIndex() == -1) return;


        if (c == selectCommand) {
            switch (menuState) {
                case STATE_MAIN:
                    Main.currentBook = Main.notes.getBook(this.getSelectedIndex());
                    if (Main.currentBook.type == NoteBook.TYPE_LIST) {
                        Main.noteList = new NoteListScreen(this, Main.currentBook);
                        Main.display.setCurrent(Main.noteList);
                    } else {
                        // A single-note book edits its first note directly.
                        NoteEditCanvas editor = new NoteEditCanvas(this, Main.currentBook.getNote(0));
                        Main.display.setCurrent(editor);
                    }
                    return;

                case STATE_FILE_MENU:
                    doFileAction(this.getSelectedIndex());
                    break;

                case STATE_BOOK_MENU:
                    doBookAction(this.getSelectedIndex(), selectedBookIndex < 0 ? null : Main.notes.getBook(selectedBookIndex));
                    break;
            }
        }

        // The file and book menus are one-shot: after any action the list goes back to showing
        // books, behind whatever dialog the action opened.
        menuState = STATE_MAIN;
        showBookList();
    }


    /**
     * Result 1 is taken as confirmation; other results leave the data unchanged. Actions 0 to 3
     * match the numbers passed to BaseForm in doBookAction and doFileAction, and the book actions
     * use selectedBookIndex.
     */
    public void onTextResult(int action, int result, String text) {
        switch (action) {
            case 0:
                if (result == 1) {
                    Main.notes.removeElementAt(selectedBookIndex);
                    Main.notes.modified = true;
                    showBookList();
                }
                break;

            case 1:
                if (result == 1) {
                    Main.notes.getBook(selectedBookIndex).name = text;
                    Main.notes.modified = true;
                    showBookList();
                }
                break;

            case 2:
                if (result == 1) {
                    Main.notes.exportBook(Main.notes.getBook(selectedBookIndex), text);
                }
                break;

            // Renaming the file saves it at once under the new name.
            case 3:
                if (result == 1) {
                    Main.notes.fileName = text;
                    Main.notes.modified = true;
                    Main.notes.save();
                    showBookList();
                }
                break;
        }
    }


    /**
     * Before loading, unsaved changes to the current file are saved. A failed load is ignored, and
     * the list is redrawn either way.
     */
    public void onListResult(int action, int button, int value, String text) {
        if (action == FileBrowser.RESULT_FILE) {
            if (button == ChoiceList.SELECT_ACTION) {
                try {
                    if (Main.notes.modified) Main.notes.save();
                    System.out.println("Loading:" + text);
                    new Book(text);
                } catch (IOException e) {
                }
                Main.mainMenu.showBookList();
            }
        }
    }
}
