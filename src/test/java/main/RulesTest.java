package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import app.storage.Settings;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules that the jobs rest on: GFKNT parsing, flags, paging, the file browser and the settings store.
 */
public class RulesTest {

    @Before
    public void startMidlet() throws Exception {
        Phone.startClean(RulesTest.class);
    }

    @Test
    public void shortFlagsAreDroppedAndAFileWithoutHeaderHasNoBooks() throws Exception {
        // FL=0011 and NF=1 are shorter than 24 digits and are dropped. B's NF sets its first and
        // last digits.
        Phone.write("/a/flags.knt", "#!GFKNT 2.0\r\n%+\r\nNN=Tree\r\nFL=0011\r\n%-\r\nND=A\r\nLV=2\r\nNF=1\r\n%:\r\n;a\r\n"
                + "%-\r\nND=B\r\nLV=0\r\nNF=100000000000000000000001\r\n%:\r\n"
                + "%-\r\nND=C\r\nLV=0\r\n%:\r\n%%\r\n", "Cp1251");
        Phone.open("flags.knt");
        NoteBook tree = Main.notes.getBook(0);
        // With the short FL dropped, the book keeps the flags it had before any FL line was read.
        assertEquals("100001000000000000000000", tree.flags.toBitString());
        assertFalse(tree.getNote(0).flags.anySet());
        // Bits count from 1 at the left, so NF's 24th digit is bit 24 and the 0 before it is bit
        // 23.
        assertTrue(tree.getNote(1).flags.getBit(24));
        assertFalse(tree.getNote(1).flags.getBit(23));
        assertFalse(tree.getNote(2).flags.anySet());
        // Each note gives level, title, then text. B and C have no text lines, so nothing stands
        // between them.
        assertEquals("Tree tree\n2 A: a\n0 B: 0 C: ", Phone.books());

        // Without the #!GFKNT header nothing is read, so the main menu is empty.
        Phone.write("/a/plain.knt", "%+\r\nNN=Tree\r\n%%\r\n", "Cp1251");
        Phone.open("plain.knt");
        assertEquals(0, Main.mainMenu.size());
    }

    @Test
    public void macrosAndBitsFollowTheirRules() throws Exception {
        // Every %L is replaced, while other macros such as %X stay.
        assertEquals("1-1-%X", Note.replaceAll("%L-%L-%X", "%L", 1));
        BitString bits = new BitString("000000000000000000000000");
        // Cleared so the assert below shows that setBit marks the open file modified.
        Main.notes.modified = false;
        bits.setBit(1, true);
        assertEquals("100000000000000000000000", bits.toBitString());
        assertTrue(bits.getBit(1) && Main.notes.modified);
        bits.setBit(1, false);
        assertFalse(bits.anySet());
    }

    @Test
    public void pagingBackStaysAtTheStartAndStopsAtScreenLinesOfAWrappedLine() throws Exception {
        StringBuffer line = new StringBuffer();
        // 1000 letters with no spaces, so the line can only wrap mid-word.
        for (int i = 0; i < 1000; i++)
            line.append((char) ('a' + i % 26));
        Phone.write("/a/long.knt", "#!GFKNT 2.0\r\n%\r\nNN=Long\r\n%:\r\n;x\r\n;" + line + "\r\n;" + line + "\r\n%%\r\n", "Cp1251");
        Phone.open("long.knt");
        Phone.choose("Long");
        NoteEditCanvas view = (NoteEditCanvas) Phone.current();
        int right = view.getKeyCode(Canvas.RIGHT);
        assertEquals(0, view.findPageStart());
        int charsPerLine = ((Integer) Phone.field(view, "charsPerLine")).intValue();
        int screen = charsPerLine * ((Integer) Phone.field(view, "linesPerScreen")).intValue();
        for (int page = 0; page < 3; page++)
            Phone.key(right);
        int first = ((Integer) Phone.field(view, "firstChar")).intValue();
        int back = view.findPageStart();
        // The text is "x\n", then the first long line at 2 to 1001, a newline, and the second from
        // 1003. Three pages forward reach the second line, and the page before starts in the
        // first, at most a screen back.
        assertTrue(back + " " + first, first > 1003 && back > 2 && back < 1003 && first - back <= screen);
        // A page start in a wrapped line falls on a screen line. With 20 characters a line, back
        // is 2, 22, 42 and so on.
        assertEquals(0, (back - 2) % charsPerLine);
    }

    @Test
    public void fileBrowserWalksFoldersAndBacksOut() throws Exception {
        Phone.file("/a/sub").mkdir();
        Phone.write("/a/sub/inner.knt", "#!GFKNT 2.0\r\n%\r\nNN=Inner\r\n%:\r\n%%\r\n", "Cp1251");
        Phone.press("File...");
        Phone.choose("Open");
        Phone.choose("/a/");
        Phone.choose("sub/");
        assertEquals("/a/sub/", Phone.current().getTitle());
        assertEquals("..", ((List) Phone.current()).getString(0));
        Phone.choose("..");
        assertEquals("/a/", Phone.current().getTitle());
        // Back climbs from /a/ to the roots list, then leaves the browser with the open file
        // unchanged.
        Phone.press("Back");
        assertEquals("/", Phone.current().getTitle());
        Phone.press("Back");
        assertSame(Main.mainMenu, Phone.current());
        assertEquals("/a/newname.knt", Main.mainMenu.getTitle());

        // open's last choice is sub/, so the browser stops inside it.
        Phone.open("sub/");
        Phone.choose("inner.knt");
        assertEquals("/a/sub/inner.knt", Main.mainMenu.getTitle());
    }

    @Test
    public void settingsStoreReadsBackWhatWasSaved() throws Exception {
        Main.settings.putString("email", "Иван <ivan@example.org>");
        Main.settings.putString("Init", "");
        Main.settings.putInt("EditMax", -7);
        Main.settings.putBoolean("auth", false);
        Main.settings.save();
        // A second save replaces EditMax and must not leave a second entry.
        Main.settings.putInt("EditMax", 12);
        Main.settings.save();
        Settings read = new Settings();
        assertEquals("Иван <ivan@example.org>", read.getString("email", null));
        assertEquals("", read.getString("Init", null));
        assertEquals(12, read.getInt("EditMax", 0));
        assertFalse(read.getBoolean("auth", true));
        // Exactly the four keys put above, so saving twice added none.
        assertEquals(4, read.values.size());
    }
}
