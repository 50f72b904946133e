package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/**
 * The notes of a tree book: add, edit, rename, delete, mark, save, find and view.
 */
public class NoteTest {
    NoteBook tree;

    @Before
    public void openTreeBook() throws Exception {
        Phone.startClean(NoteTest.class);
        Phone.write("/a/plain.knt", Phone.KNT, "Cp1251");
        Phone.open("plain.knt");
        Phone.choose("Дерево");
        tree = Main.notes.getBook(0);
    }

    @Test
    public void notesAreAddedEditedRenamedDeletedAndMarked() throws Exception {
        NoteListScreen notes = (NoteListScreen) Phone.current();
        // Index 1 is the nested note at indent 1; Add puts the new note after it at the same
        // indent.
        notes.setSelectedIndex(1, true);
        Phone.press("Add");
        Phone.answer("Новая");
        Calendar now = Calendar.getInstance();
        // The expected title has day and month unpadded, e.g. 5/3/2006.
        assertEquals("Note " + now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/"
                + now.get(Calendar.YEAR) + " 1 Дерево /a/plain.knt", tree.getNote(2).title);
        assertEquals(1, tree.getNote(2).indent);
        // The answered text gets a trailing "\n".
        assertEquals("Новая\n", tree.getNote(2).text);
        // An indent of 1 shows as one leading space.
        assertEquals(" " + tree.getNote(2).title, notes.getString(2));

        Phone.press("Edit");
        Phone.answer("Правка");
        assertEquals("Правка\n", tree.getNote(0).text);
        Phone.press("Edit");
        // OK on unchanged text adds no second "\n".
        Phone.press("OK");
        assertEquals("Правка\n", tree.getNote(0).text);
        Phone.press("Rename");
        Phone.answer("Главная");
        assertEquals("Главная", notes.getString(0));
        Phone.press("Mark");
        // Mark sets bit 1 of the note's flags.
        assertTrue(tree.getNote(0).flags.getBit(1));
        Phone.press("Delete");
        Phone.press("OK");
        // After the delete the following note moves up to index 0.
        assertEquals("Вложенная", tree.getNote(0).title);
        assertEquals(2, notes.size());
        assertTrue(Main.notes.modified);

        Phone.press("Back");
        Phone.press("Config");
        ((TextField) ((Form) Phone.current()).get(7)).setString("5");
        Phone.press("OK");
        Phone.choose("Дерево");
        Phone.press("Edit");
        assertEquals("Text length too long", ((Alert) Phone.current()).getTitle());
    }

    @Test
    public void noteSaveExportsCp1251Text() throws Exception {
        Phone.press("Save");
        assertEquals("/a/Первая.txt", ((TextField) ((Form) Phone.current()).get(0)).getString());
        Phone.press("OK");
        assertEquals("Привет, Мир\r\n.line\r\n", Phone.read("/a/Первая.txt", "Cp1251"));
    }

    @Test
    public void findListsMatchesAndViewsThem() throws Exception {
        Phone.press("Find");
        Phone.press("Find");
        // Search ignores case, mixed Cyrillic case included, and matches only the nested note.
        Phone.answer("тЕкСт");
        SearchList found = (SearchList) Phone.current();
        assertEquals(1, found.size());
        Phone.choose("Вложенная");
        assertSame(tree.getNote(1), Phone.field(Phone.current(), "note"));
    }

    @Test
    public void viewPagesAndTypesWithMultiTap() throws Exception {
        StringBuffer text = new StringBuffer();
        // 40 lines, so the view has more than one page.
        for (int i = 10; i < 50; i++)
            text.append("line ").append(i).append('\n');
        Phone.press("Edit");
        Phone.answer(text.toString());
        Phone.choose("Первая");
        NoteEditCanvas view = (NoteEditCanvas) Phone.current();
        int pageEnd = ((Integer) Phone.field(view, "visibleEnd")).intValue();
        assertTrue(pageEnd > 0);
        Phone.key(view.getKeyCode(Canvas.RIGHT));
        // RIGHT starts the next page at the previous page's end.
        assertEquals(pageEnd, Phone.field(view, "firstChar"));
        Phone.key(view.getKeyCode(Canvas.LEFT));
        assertTrue(((Integer) Phone.field(view, "firstChar")).intValue() < pageEnd);

        Phone.key(Canvas.KEY_STAR);
        // Two quick presses of 2 give "b"; each later key gives its first letter.
        Phone.key(Canvas.KEY_NUM2);
        Phone.key(Canvas.KEY_NUM2);
        for (int key = Canvas.KEY_NUM3; key <= Canvas.KEY_NUM9; key++) {
            Thread.sleep(510);
            Phone.key(key);
        }
        // Typed letters land after the first "l", ahead of the rest of the first line.
        assertEquals("lbdgjmptwine 10\n", tree.getNote(0).text.substring(0, 16));
        // 20 presses of DOWN reach the last page, where DOWN no longer moves.
        for (int i = 0; i < 20; i++)
            Phone.key(view.getKeyCode(Canvas.DOWN));
        Object lastPage = Phone.field(view, "firstChar");
        Phone.key(view.getKeyCode(Canvas.DOWN));
        assertEquals(lastPage, Phone.field(view, "firstChar"));
    }

    @Test
    public void typingInAnEmptyNoteIsKeptAndSaved() throws Exception {
        Phone.press("Add");
        // Cancel on Add still leaves the new empty note at index 2.
        Phone.press("Cancel");
        Phone.choose(((NoteListScreen) Phone.current()).getString(2));
        Phone.key(Canvas.KEY_STAR);
        for (int i = 0; i < 5; i++)
            Phone.key(Canvas.KEY_NUM2);
        Phone.key(Canvas.KEY_NUM3);
        assertEquals("ad", tree.getNote(2).text);
        assertTrue(Main.notes.modified);
        Phone.press("Back");
        Phone.press("Save");
        Phone.answer("/a/ad.txt");
        // Export ends the last line with CR LF.
        assertEquals("ad\r\n", Phone.read("/a/ad.txt", "Cp1251"));
    }
}
