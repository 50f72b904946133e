package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the MIDlet in MicroEmulator's headless device, as the phone does.
 */
public class StartTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "main.Main"});
        for (int i = 0; i < 100 && (Main.display == null || Main.display.getCurrent() != Main.mainMenu); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void newFileShowsOneTreeBook() {
        assertSame(Main.mainMenu, Main.display.getCurrent());
        assertEquals("/a/newname.knt", Main.mainMenu.getTitle());
        assertEquals(1, Main.mainMenu.size());
        assertEquals("New Book", Main.mainMenu.getString(0));
        assertEquals(Book2.TYPE_LIST, Main.notes.getNode(0).type);
    }
}
