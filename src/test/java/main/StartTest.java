package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.jar.Manifest;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Start, login, Exit, Config, localization and About.
 */
public class StartTest {

    @Before
    public void startMidlet() throws Exception {
        Phone.startClean(StartTest.class);
    }

    @Test
    public void newFileShowsOneTreeBook() {
        assertSame(Main.mainMenu, Phone.current());
        // A clean start shows an unsaved file under this default name.
        assertEquals("/a/newname.knt", Main.mainMenu.getTitle());
        assertEquals(1, Main.mainMenu.size());
        assertEquals("New Book", Main.mainMenu.getString(0));
        assertEquals(NoteBook.TYPE_LIST, Main.notes.getBook(0).type);
    }

    @Test
    public void startOpensTheLastFileWhileOpenLastFileIsOn() throws Exception {
        Phone.write("/a/last.knt", "#!GFKNT 2.0\r\n%\r\nNN=Diary\r\n%:\r\n;text\r\n%%\r\n", "Cp1251");
        Phone.press("File...");
        Phone.choose("Open");
        Phone.choose("/a/");
        Phone.choose("last.knt");
        // Exit, then start again with the files and settings kept.
        Phone.press("Exit");
        Phone.start();
        // The last file opened is opened again at start.
        assertEquals("/a/last.knt", Main.mainMenu.getTitle());
        assertEquals("Diary", Main.mainMenu.getString(0));

        Phone.press("Config");
        ((ChoiceGroup) ((Form) Phone.current()).get(0)).setSelectedIndex(2, false);
        Phone.press("OK");
        Phone.press("Exit");
        Phone.start();
        assertEquals("/a/newname.knt", Main.mainMenu.getTitle());
    }

    @Test
    public void exitSavesTheModifiedBookAndRemembersTheFile() throws Exception {
        Phone.press("Book...");
        Phone.choose("Rename");
        Phone.answer("Diary");
        Phone.press("Exit");
        // Exit wrote the renamed book to the file in Cp1251.
        assertTrue(Phone.read("/a/newname.knt", "Cp1251").indexOf("NN=Diary\r\n") > 0);
        // LFI holds the path of the last file, read at the next start.
        assertEquals("/a/newname.knt", Main.settings.getString("LFI", null));
    }

    @Test
    public void loginAsksForThePasswordAndSendsTheAlarm() throws Exception {
        Phone.press("Config");
        Form config = (Form) Phone.current();
        ((TextField) config.get(1)).setString("secret");
        ((TextField) config.get(2)).setString("555");
        Phone.press("OK");
        Phone.press("Exit");
        Phone.start();
        assertEquals("Login", Phone.current().getTitle());

        PrintStream out = System.out;
        ByteArrayOutputStream radio = new ByteArrayOutputStream();
        System.setOut(new PrintStream(radio, true));
        try {
            // A wrong password sends the alarm with the guess and asks again.
            Phone.answer("guess");
        } finally {
            System.setOut(out);
        }
        assertTrue(radio.toString().indexOf("SMS to 555: JKeyNote. Password entering error:guess") >= 0);
        assertEquals("Login", Phone.current().getTitle());
        Phone.answer("secret");
        assertSame(Main.mainMenu, Phone.current());

        // start, not startClean, so the password still holds. Cancel at Login ends the MIDlet.
        Phone.start();
        Phone.press("Cancel");
        assertFalse(MIDletBridge.getCurrentMIDlet() == Main.instance);
    }

    @Test
    public void configIsSavedAndApplied() throws Exception {
        Phone.press("Config");
        Form config = (Form) Phone.current();
        ((ChoiceGroup) config.get(0)).setSelectedFlags(new boolean[]{false, true, false, false, true});
        String[] fields = {"1234", "555", "me@example.org", "localhost", "me", "pw", "100"};
        for (int i = 0; i < fields.length; i++)
            ((TextField) config.get(i + 1)).setString(fields[i]);
        Phone.press("OK");
        assertEquals(8, Main.imageWidth);
        Phone.choose("New Book");
        Phone.press("Edit");
        // The maximum set in Config applies to the editor.
        assertEquals(100, ((NoteEditor) Phone.current()).getMaxSize());

        Phone.press("Cancel");
        Phone.press("Back");
        Phone.press("Exit");
        Phone.start();
        // The password set above is now asked for at start.
        Phone.answer("1234");
        assertNull(Main.mainMenu.getImage(0));
        Phone.press("Config");
        config = (Form) Phone.current();
        boolean[] flags = new boolean[5];
        ((ChoiceGroup) config.get(0)).getSelectedFlags(flags);
        // Options and fields read back from the settings store after a restart.
        assertEquals("[false, true, false, false, true]", java.util.Arrays.toString(flags));
        for (int i = 0; i < fields.length; i++)
            assertEquals(fields[i], ((TextField) config.get(i + 1)).getString());
        ((TextField) config.get(7)).setString("");
        Phone.press("OK");
        assertSame(Main.mainMenu, Phone.current());
        assertEquals(100, Main.settings.getInt("EditMax", 0));
    }

    @Test
    public void localizationTranslatesWhileOn() throws Exception {
        Phone.press("File...");
        // Localization is on after a clean start, so titles are Russian.
        assertEquals("Меню файла", Phone.current().getTitle());
        Phone.press("Back");
        Phone.press("Config");
        ((ChoiceGroup) ((Form) Phone.current()).get(0)).setSelectedIndex(4, false);
        Phone.press("OK");
        Phone.press("Exit");
        Phone.start();
        Phone.press("File...");
        assertEquals("File Menu", Phone.current().getTitle());
    }

    @Test
    public void aboutShowsTheManifestVersion() throws Exception {
        Phone.press("About");
        // The same manifest that start passes to MicroEmulator as the JAD.
        String version = new Manifest(new FileInputStream("target/classes/META-INF/MANIFEST.MF"))
                .getMainAttributes().getValue("MIDlet-Version");
        assertEquals("Version " + version, ((StringItem) ((Form) Phone.current()).get(0)).getText());
    }
}
