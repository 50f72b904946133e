package main;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.ui.DisplayableUI;

/**
 * Drives JKeyNote in MicroEmulator's headless device as its user does: starts the
 * MIDlet, fires the commands of the screen shown, chooses list items, types and
 * presses keys. Each test class has its own home folder (phone files and RMS).
 */
public class Phone {
    /**
     * Set by startClean. file, read and write resolve phone paths under it, so startClean must run
     * first.
     */
    static File home;

    /** A KeyNote file with a tree book and a text book */
    static final String KNT = "#!GFKNT 2.0\r\n#FILE=sample\r\n%+\r\nNN=Дерево\r\nFL=100001000000001000000000\r\nEN=Note %D %L %N %F\r\n"
            + "%-\r\nND=Первая\r\nLV=0\r\n%:\r\n;Привет, Мир\r\n;.line\r\n"
            + "%-\r\nND=Вложенная\r\nLV=1\r\nNF=100000000000000000000000\r\n%:\r\n;Текст\r\n"
            + "%\r\nNN=Записки\r\n%:\r\n;Один\r\n;Два\r\n%%\r\n";

    /** Starts the MIDlet on a phone with no files and no settings. */
    static void startClean(Class test) throws Exception {
        // One folder per test class, so the classes share no phone files or record stores.
        home = new File("target/home/" + test.getSimpleName()).getAbsoluteFile();
        // MicroEmulator keeps its .microemulator folder under user.home, so the phone's files and
        // RMS land in this test's folder.
        System.setProperty("user.home", home.getPath());
        // Wiped first, so nothing is left from an earlier run of the same class.
        delete(new File(home, ".microemulator"));
        // Root "a" must exist for the browser's /a/ entry and for paths such as /a/x.knt.
        new File(home, ".microemulator/filesystem/a").mkdirs();
        start();
    }

    /** Starts the MIDlet again, keeping the phone's files and settings. */
    static void start() throws Exception {
        // Cleared so the wait below sees this start's display, not the one left from the last run.
        Main.display = null;
        org.microemu.app.Headless.main(new String[]{"--rms", "file", "--appclassloader", "system",
                "main.Main", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
        // Polls at most 100 times at 50 ms each, 5 s in all. On timeout it goes on without
        // failing.
        for (int i = 0; i < 100 && (Main.display == null || Main.display.getCurrent() == null); i++)
            Thread.sleep(50);
        settle();
    }

    /** Waits until the screen changes asked for so far are shown. */
    static void settle() throws Exception {
        serially(new Runnable() {
            public void run() {
            }
        });
    }

    /** Runs the task on the phone's event thread, as the phone runs commands and keys, and waits for it. */
    static void serially(final Runnable task) throws Exception {
        // Once the MIDlet has ended, as after Exit or a cancelled login, the task is dropped
        // without running.
        if (MIDletBridge.getCurrentMIDlet() != Main.instance)
            return; // ended
        final Throwable[] error = new Throwable[1];
        final Object done = new Object();
        // The lock is held from before callSerially until wait releases it, so the task's notify
        // cannot come first and be lost.
        synchronized (done) {
            Main.display.callSerially(new Runnable() {
                public void run() {
                    try {
                        task.run();
                    } catch (Throwable e) {
                        error[0] = e;
                    }
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            // Waits at most 5 s. A task still running then is not reported.
            done.wait(5000);
        }
        // A failure on the event thread becomes a failure on the test's thread.
        if (error[0] != null)
            throw new AssertionError(error[0]);
    }

    static Displayable current() {
        return Main.display.getCurrent();
    }

    /** Dismisses the alert shown. */
    static void dismiss() throws Exception {
        fire(current(), Alert.DISMISS_COMMAND);
    }

    /** Fires the command labelled so (in English or translated) on the screen shown. */
    static void press(String label) throws Exception {
        Command command = command(label);
        if (command == null)
            throw new AssertionError("No command " + label + " on " + current().getTitle());
        fire(current(), command);
    }

    /** The command labelled so on the screen shown, or null */
    static Command command(String label) throws Exception {
        // getCommands is not public, so it is called by reflection.
        Method method = Displayable.class.getDeclaredMethod("getCommands");
        method.setAccessible(true);
        Vector commands = (Vector) method.invoke(current());
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            // Matches the English label or its translation, and the first match wins.
            if (command.getLabel().equals(label) || command.getLabel().equals(Main.localizer.translate(label)))
                return command;
        }
        return null;
    }

    /** Selects the item on the list shown and fires the list's select command. */
    static void choose(String item) throws Exception {
        List list = (List) current();
        int index = -1;
        // There is no break, so with repeated strings the last match is chosen.
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item) || list.getString(i).equals(Main.localizer.translate(item)))
                index = i;
        }
        if (index < 0)
            throw new AssertionError("No item " + item + " in " + list.getTitle());
        list.setSelectedIndex(index, true);
        // The listener sees a user's selection as this private select command being fired.
        Field field = List.class.getDeclaredField("selCommand");
        field.setAccessible(true);
        fire(list, (Command) field.get(list));
    }

    /** Menu > label: the command chosen on MicroEmulator's own soft-key Menu list, as in its window */
    static void menu(String label) throws Exception {
        Field field = Displayable.class.getDeclaredField("ui");
        field.setAccessible(true);
        final DisplayableUI ui = (DisplayableUI) field.get(current());
        serially(new Runnable() {
            public void run() {
                // The menu lists the commands last given to the manager, so they are set to this
                // screen's before Menu opens.
                CommandManager.getInstance().updateCommands(ui.getCommandsUI());
                CommandManager.getInstance().commandAction(CommandManager.CMD_MENU);
            }
        });
        settle();
        choose(label);
    }

    /**
     * Calls the listener directly on the event thread, bypassing the soft keys, then waits for the
     * screens it asked for.
     */
    private static void fire(final Displayable screen, final Command command) throws Exception {
        Method method = Displayable.class.getDeclaredMethod("getCommandListener");
        method.setAccessible(true);
        final CommandListener listener = (CommandListener) method.invoke(screen);
        serially(new Runnable() {
            public void run() {
                listener.commandAction(command, screen);
            }
        });
        settle();
    }

    /** Replaces the text of the text box, or of the form's first field, and answers OK. */
    static void answer(String text) throws Exception {
        // On a Form, the first item must be a TextField or the cast fails.
        if (current() instanceof TextBox)
            ((TextBox) current()).setString(text);
        else
            ((TextField) ((Form) current()).get(0)).setString(text);
        press("OK");
    }

    /** File > Open of a file in /a/ */
    static void open(String name) throws Exception {
        press("File...");
        choose("Open");
        choose("/a/");
        choose(name);
    }

    /** The books of the open file: name, type, then each note's level, title and text */
    static String books() {
        // Example: "Tree tree\n2 A: a\n0 B: 0 C: ". Texts are appended with no separator, so notes
        // without text run together.
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < Main.notes.size(); i++) {
            NoteBook book = Main.notes.getBook(i);
            text.append(book.name).append(book.type == NoteBook.TYPE_LIST ? " tree\n" : " text\n");
            for (int j = 0; j < book.size(); j++)
                text.append(book.getNote(j).indent).append(' ').append(book.getNote(j).title).append(": ").append(book.getNote(j).text);
        }
        return text.toString();
    }

    /** A private field of the screen */
    static Object field(Object screen, String name) throws Exception {
        Field field = screen.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    /**
     * The screen shown must be a NoteEditCanvas. Unlike fire, this does not settle afterwards.
     */
    static void key(final int keyCode) throws Exception {
        final NoteEditCanvas canvas = (NoteEditCanvas) current();
        serially(new Runnable() {
            public void run() {
                canvas.keyPressed(keyCode);
            }
        });
    }

    /** The phone's file at a path such as /a/x.knt */
    static File file(String path) {
        // Example: /a/x.knt is home/.microemulator/filesystem/a/x.knt.
        return new File(home, ".microemulator/filesystem" + path);
    }

    static String read(String path, String encoding) throws Exception {
        return new String(Files.readAllBytes(file(path).toPath()), encoding);
    }

    static void write(String path, String text, String encoding) throws Exception {
        Files.write(file(path).toPath(), text.getBytes(encoding));
    }

    /**
     * Children go first because File.delete fails on a folder that is not empty. A missing file is
     * ignored.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            delete(files[i]);
        file.delete();
    }
}
