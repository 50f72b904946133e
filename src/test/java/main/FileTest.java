package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/**
 * File and Book menus: open, import, new, save, save as, and the books of a file.
 */
public class FileTest {
    /**
     * Expected books(): name and type per book, then "indent title: text" per note; the tree book
     * holds two notes, the text book one note of two lines.
     */
    static final String BOOKS = "Дерево tree\n0 Первая: Привет, Мир\n.line\n1 Вложенная: Текст\n"
            + "Записки text\n1 New Note: Один\nДва\n";

    @Before
    public void startMidlet() throws Exception {
        Phone.startClean(FileTest.class);
    }

    @Test
    public void openReadsKntAndGzippedKnt() throws Exception {
        Phone.write("/a/plain.knt", Phone.KNT, "Cp1251");
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(gzip);
        out.write(Phone.KNT.getBytes("Cp1251"));
        out.close();
        // The gzipped copy must open the same books; its title loses ".gz".
        Files.write(Phone.file("/a/packed.knt.gz").toPath(), gzip.toByteArray());

        Phone.open("plain.knt");
        assertEquals(BOOKS, Phone.books());
        assertEquals("/a/plain.knt", Main.mainMenu.getTitle());
        Phone.open("packed.knt.gz");
        assertEquals(BOOKS, Phone.books());
        assertEquals("/a/packed.knt", Main.mainMenu.getTitle());
    }

    @Test
    public void importReadsEachEncoding() throws Exception {
        StringBuffer letters = new StringBuffer();
        // 'А' to 'я' is the 64 contiguous Cyrillic letters U+0410 to U+044F, without Ё and ё.
        for (char c = 'А'; c <= 'я'; c++)
            letters.append(c);
        String text = letters + "\nline 2\n";
        String[] encodings = {"windows-1251", "Cp866", "KOI8-R", "ISO-8859-5", "UTF-8"};
        for (int i = 0; i < encodings.length; i++) {
            Phone.write("/a/in" + i + ".txt", text, encodings[i]);
            Phone.open("in" + i + ".txt");
            // Menu names differ from Java charset names; the order matches encodings.
            Phone.choose(new String[]{"WINDOWS-1251", "OEM 866 (DOS)", "KOI-8", "ISO 8859-5", "UTF8"}[i]);
            // Each import becomes a text book named by its path; only the UTF8 import ends with
            // one more "\n".
            assertEquals(encodings[i], "/a/in" + i + ".txt text\n0 New Note: " + text
                    + (i == 4 ? "\n" : ""), Phone.books().substring(Phone.books().indexOf("/a/in" + i)));
        }
        // a file gone before it is read: the error, then the folder again
        Phone.open("in0.txt");
        // Deleted after the file is chosen but before its encoding is.
        Phone.file("/a/in0.txt").delete();
        Phone.choose("WINDOWS-1251");
        assertEquals(Main.localizer.translate("Error"), Phone.current().getTitle());
        Phone.dismiss();
        // After the error the folder is listed again, so a file is chosen there directly.
        Phone.choose("in4.txt");
        Phone.file("/a/in4.txt").delete();
        Phone.choose("UTF8");
        assertEquals(Main.localizer.translate("Error"), Phone.current().getTitle());
        // The clean start's one book plus five imports; the failed imports add none.
        assertEquals(6, Main.mainMenu.size());
    }

    @Test
    public void saveAsWritesGfkntThatOpensTheSame() throws Exception {
        Phone.write("/a/plain.knt", Phone.KNT, "Cp1251");
        Phone.open("plain.knt");
        Phone.press("File...");
        Phone.choose("Save as");
        Phone.answer("/a/copy.knt");
        Phone.dismiss();
        String saved = Phone.read("/a/copy.knt", "Cp1251");
        // Save as writes the GFKNT header, then "%+" for the tree book, then its name.
        assertTrue(saved.startsWith("#!GFKNT 2.0\r\n%+\r\nNN=Дерево\r\n"));
        Phone.press("File...");
        Phone.choose("New");
        // New replaces every book with one default tree book.
        assertEquals("New Book tree\n0 New Note: ", Phone.books());
        Phone.open("copy.knt");
        assertEquals(BOOKS, Phone.books());

        Phone.press("Book...");
        Phone.choose("Rename");
        Phone.answer("Лес");
        Phone.press("File...");
        Phone.choose("Save");
        Phone.dismiss();
        // Save writes back to the same path; only the book name line changes.
        assertEquals(saved.replace("NN=Дерево", "NN=Лес"), Phone.read("/a/copy.knt", "Cp1251"));
    }

    @Test
    public void bookMenuAddsRenamesDeletesAndSetsProperties() throws Exception {
        Phone.write("/a/plain.knt", Phone.KNT, "Cp1251");
        Phone.open("plain.knt");
        Phone.press("Book...");
        Phone.choose("New");
        Form form = (Form) Phone.current();
        ((TextField) form.get(0)).setString("Дневник");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
        Phone.press("OK");
        Phone.press("Book...");
        Phone.choose("New");
        Phone.press("OK");
        assertEquals(BOOKS + "Дневник text\n0 New Note: New Book tree\n0 New Note: ", Phone.books());

        Main.mainMenu.setSelectedIndex(2, true);
        Phone.press("Book...");
        Phone.choose("Rename");
        Phone.answer("Дни");
        assertEquals("Дни", Main.mainMenu.getString(2));
        Main.mainMenu.setSelectedIndex(3, true);
        Phone.press("Book...");
        Phone.choose("Delete");
        // Cancel keeps all four books.
        Phone.press("Cancel");
        assertEquals(4, Main.mainMenu.size());
        Main.mainMenu.setSelectedIndex(3, true);
        Phone.press("Book...");
        Phone.choose("Delete");
        Phone.press("OK");
        // Deleting index 3 leaves the renamed book at index 2.
        assertEquals("Дни", Main.mainMenu.getString(2));
        assertEquals(3, Main.mainMenu.size());

        Phone.choose("Дерево");
        assertTrue(Phone.command("Mark") != null && Phone.command("Add") != null);
        Phone.press("Back");
        Phone.press("Book...");
        Phone.choose("Properties");
        ChoiceGroup flags = (ChoiceGroup) ((Form) Phone.current()).get(0);
        assertFalse(flags.isSelected(0));
        assertTrue(flags.isSelected(2));
        // This flag change removes Add and Mark from the note list.
        flags.setSelectedFlags(new boolean[]{true, false, false});
        ((TextField) ((Form) Phone.current()).get(1)).setString("Заметка %N");
        Phone.press("OK");
        Phone.choose("Дерево");
        assertNull(Phone.command("Add"));
        assertNull(Phone.command("Mark"));
        // The default note name is kept as typed, "%N" included.
        assertEquals("Заметка %N", Main.notes.getBook(0).defaultNoteName);
        assertTrue(Main.notes.modified);
    }

    @Test
    public void bookNewAddsTheFirstBookToAFileWithNone() throws Exception {
        Phone.press("Book...");
        Phone.choose("Delete");
        Phone.press("OK");
        assertEquals(0, Main.mainMenu.size());
        Phone.press("Book...");
        Phone.choose("New");
        Phone.press("OK");
        // New works on a file with no books.
        assertEquals("New Book tree\n0 New Note: ", Phone.books());
    }

    @Test
    public void bookSaveExportsCp1251Text() throws Exception {
        Phone.write("/a/plain.knt", Phone.KNT, "Cp1251");
        Phone.open("plain.knt");
        Phone.press("Book...");
        Phone.choose("Save");
        // The suggested export path is the file's folder, the book name and ".txt".
        assertEquals("/a/Дерево.txt", ((TextField) ((Form) Phone.current()).get(0)).getString());
        Phone.press("OK");
        // A tree book exports "===title===" per note, CR LF line ends, lines such as ".line"
        // unchanged.
        assertEquals("===Первая===\r\nПривет, Мир\r\n.line\r\n===Вложенная===\r\nТекст\r\n",
                Phone.read("/a/Дерево.txt", "Cp1251"));
        Main.mainMenu.setSelectedIndex(1, true);
        Phone.press("Book...");
        Phone.choose("Save");
        Phone.answer("/a/notes.txt");
        // A text book exports only its note text.
        assertEquals("Один\r\nДва\r\n", Phone.read("/a/notes.txt", "Cp1251"));
    }
}
