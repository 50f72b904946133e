/*
 * Holds a notes book as an ordered list of NoteBook entries. It loads them from GFKNT 2.0 text,
 * optionally gzip-compressed, or imports them from a plain text file, and it writes them back out.
 * Loading reads the whole file into bytes, and decodeBytes turns those Cp1251 codes into Unicode
 * chars. parseBook or importPlainText then pulls lines from that char array through readLine,
 * which advances the shared charPos. For other file names the constructor only opens an encoding
 * choice list; onListResult later reads the file, converts other single-byte encodings to Cp1251
 * byte values in place, and refreshes the book list. save, exportBook and exportNote build text in
 * a StringBuffer and map it back to bytes with toBytes.
 */
package main;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import app.storage.ChoiceList;
import app.storage.FileStore;
import app.storage.ListResultListener;
import app.storage.Settings;
import app.codec.gzip.inflate.Gzip;

/**
 * Book as Vector of NoteBook objects
 *  - can read GFKNT 2.0 files, optionally gzip-compressed
 *  - can import plain text in several encodings
 *  - can export notes as plain text in book codepage (Cp1251)
 *  - can save book as GFKNT 2.0
 */
public class Book extends Vector implements ListResultListener {
    /**
     * Filled by decodeBytes and consumed from charPos onward by readLine; parseBook sets it to
     * null once every notebook is built.
     */
    private char[] chars;       // chars of book
    private byte[] bytes;       // read chars
    /**
     * Only readLine advances this index, and nothing in this class resets it.
     */
    private int charPos;        // current position
    /**
     * For a text import it is the imported file's path, which onListResult reopens and
     * importPlainText uses as the new notebook's title.
     */
    String fileName;            // filename without .gz
    /**
     * Set by importPlainText and by character edits in NoteEditCanvas; save clears it only after a
     * successful write.
     */
    boolean modified = false;   // book modified
    /**
     * Openers that end a note body: '%+' starts a list notebook, a bare '%' starts a single-text
     * notebook and '%%' ends the file.
     */
    private static final String PREFIX_CHILD = "%+";
    private static final String PREFIX_NOTE = "%";
    private static final String PREFIX_END = "%%";
    // dialog options
    private static final String[] ENCODINGS = {"WINDOWS-1251", "OEM 866 (DOS)", "KOI-8", "ISO 8859-5", "UTF8"};
    // translate KOI8 letters to CP1251
    private static final int[] KOI8_TO_WIN_TABLE = {0xde, 0xc0, 0xc1, 0xd6, 0xc4, 0xc5, 0xd4, 0xc3,
            0xd5, 0xc8, 0xc9, 0xca, 0xcb, 0xcc, 0xcd, 0xce,
            0xcf, 0xdf, 0xd0, 0xd1, 0xd2, 0xd3, 0xc6, 0xc2,
            0xdc, 0xdb, 0xc7, 0xd8, 0xdd, 0xd9, 0xd7, 0xda};

    /**
     * Create an empty book
     */
    public Book() {
        initNewBook();
    }

     /**
     * Create a blank book
     */
    private void initNewBook() {
        // Uses the stored "path" setting, defaulting to "/a/", so a later save of a blank book
        // lands there as newname.knt.
        fileName = Settings.instance.getString("path", "/a/") + "newname.knt";
        // A fresh book starts with one empty list notebook to show.
        addElement(new NoteBook("", "", NoteBook.TYPE_LIST, true));
        Main.notes = this;
    }

    /**
     * Read book from disk and parse it, or ask for the encoding of a text file
     */
    public Book(String fileName) throws IOException {
        FileStore file;

        this.fileName = fileName;
        // Only names ending in .knt or .knt.gz are parsed here; any other file goes to the
        // encoding dialog and is read later in onListResult.
        if (fileName.endsWith(".knt") || fileName.endsWith(".knt.gz")) {
            file = FileStore.create(fileName);
            bytes = null;
            try {
                file.open();
                // The whole file is buffered at once because decodeBytes and readLine work on a
                // single array.
                bytes = new byte[(int) file.getFileSize()];
                file.input.readFully(bytes);
            } catch (IOException ex) {
                // A file that cannot be opened or read yields a blank book under the default name
                // instead of an exception.
                initNewBook();
                return;
            }
            if (fileName.endsWith(".gz")) {
                // gzip-compressed book
                bytes = Gzip.decompress(bytes);
                // Drops the 3-char suffix, e.g. "notes.knt.gz" becomes "notes.knt", so save later
                // writes uncompressed text there.
                this.fileName = this.fileName.substring(0, fileName.length() - 3);
            }
            file.closeAll();
            Main.notes = this;
            // Decoding must come first, because readLine reads only from chars.
            decodeBytes(bytes);
            parseBook();
        } else {
            //import dialog
           new ChoiceList(0, Main.display, this, "Import as", ENCODINGS, null, 0);
        }
    }

    // Parse decoded chars as GFKNT 2.0 book file
    private void parseBook() throws IOException {
        // Holds the notebook name from NN= until the NoteBook is built, then is reused for each
        // note's ND= title.
        String title = "New Book";
        // A note without an LV= line keeps the level of the note before it.
        int level = 0;
        int bookType;
        String line = readLine();
        String noteFlags, flags, defaultNoteName;
        // A file whose first line lacks the GFKNT 2.0 signature leaves the book with no notebooks.
        if (!line.startsWith("#!GFKNT 2.0")) {
            return;
        }
        // skip gfk prefix
        while (!(line = readLine()).startsWith(PREFIX_NOTE));
        while (true) {
            flags = "";
            defaultNoteName = "";
            bookType = NoteBook.TYPE_SINGLE;

            if (line.startsWith(PREFIX_CHILD))
                bookType = NoteBook.TYPE_LIST;
            line = readLine();
            while (true) {
                // The notebook header ends at '%-' for a list notebook or at '%:' for a single
                // one; NN=, EN= and FL= lines before that set the name, default note name and
                // flags.
                if ((line.startsWith("%-") && bookType == NoteBook.TYPE_LIST) || (line.startsWith("%:") && bookType == NoteBook.TYPE_SINGLE))
                   break;
              if (line.startsWith("NN="))
                    title = line.substring(3);
                if (line.startsWith("EN="))
                    defaultNoteName = line.substring(3);
                if (line.startsWith("FL=")) {
                    flags = line.substring(3);
                    // A flag string shorter than 24 chars is replaced by an empty one.
                    if (flags.length() < 24)
                        flags = "";
                }
                line = readLine();
            }
            NoteBook book = new NoteBook(title, flags, bookType, false);
            Main.currentBook = book;
            if (defaultNoteName.length() > 0)
                book.defaultNoteName = defaultNoteName;
            addElement(book);

            while (true) {
                title = "New Note";
                noteFlags = "";
                // In a single notebook the header already stopped on the '%:' that opens its body,
                // so no line is read; otherwise the line after the last terminator starts the note
                // header.
                if (line.compareTo("%:") != 0)
                    line = readLine(); // read note line
                // Note header lines up to '%:' set the title (ND=), the flags (NF=, again at least
                // 24 chars) and the level (LV=).
                while (!line.startsWith("%:")) {
                    // note header
                    if (line.startsWith("ND="))
                        title = line.substring(3);
                    if (line.startsWith("NF=")) {
                        noteFlags = line.substring(3);
                        if (noteFlags.length() < 24)
                            noteFlags = "";
                    }
                    if (line.startsWith("LV="))
                        level = Integer.parseInt(line.substring(3));
                    line = readLine();
                }
                StringBuffer text = new StringBuffer();
                while (true) {
                    line = readLine();
                    // Any line beginning with '%' ends the body.
                    if (line.startsWith(PREFIX_NOTE))
                        break;
                    // Each stored body line loses its first char, e.g. a 4-char line yields its
                    // last 3, and the lines are joined with '\n'.
                    text.append(line.substring(1)).append('\n');
                }
                book.addElement(new Note(title, level, noteFlags, text.toString()));
                // Only an exact '%+', '%' or '%%' ends this notebook; another '%' line such as
                // '%-' begins the next note of the same notebook.
                if ((line.compareTo(PREFIX_CHILD) == 0) || (line.compareTo(PREFIX_NOTE) == 0) || (line.compareTo(PREFIX_END) == 0))
                    break;
            }
            // '%%' ends the file, while '%+' or '%' loops back to read the next notebook header.
            if (line.startsWith(PREFIX_END))
                break;
        }
        chars = null; // discard
    }

    /**
     * Convert text lines to NoteBook
     */
    private void importPlainText(String text) {
        // import as single text book named after the file
        NoteBook imported = new NoteBook(fileName, "", NoteBook.TYPE_SINGLE, true);
        // The new notebook goes into whichever book Main.notes holds, and that book is marked
        // modified.
        Main.currentBook = imported;
        Main.notes.addElement(imported);
        Main.notes.modified = true;
        String line;
        // Non-null text is already-decoded UTF-8 content and is stored whole; null means the lines
        // come from chars through readLine.
        if (text != null) {
            // UTF8
            imported.getNote(0).text = text + "\n";
            return;
        }
        StringBuffer lines = new StringBuffer();
        // readLine returns null once charPos reaches the end, which stops the loop.
        while ((line = readLine()) != null) {
            lines.append(line + "\n");
        }
        // Like the UTF-8 path, this writes into note 0, which the new NoteBook must already hold;
        // every line, the last included, ends with '\n'.
        imported.getNote(0).text = lines.toString();
    }
    /**
     * Decode cp1251 bytes into Unicode chars
     * @param bytes cp1251 text
     */
    void decodeBytes(byte[] bytes) {
        chars = new char[bytes.length];
        for (int b = 0; b < bytes.length; ++b) {
            // Casting a byte straight to char sign-extends it, so high bytes need the branch
            // below.
            char sym = (char) bytes[b];
            // 0xA8 and 0xB8 get their own code points, and other high bytes go into the 0x400
            // block, e.g. 0xC0 gives 0x400 | (0x40 - 48) = 0x410 and 0xFF gives 0x44F.
            if (bytes[b] < 0) {
                if (bytes[b] == (byte) 0xa8)
                    sym = (char) 0x401; // ~yo
                else if (bytes[b] == (byte) 0xb8)
                    sym = (char) 0x451; // ~yo
                else
                    sym = (char) (0x400 | (bytes[b] & 0x7f) - 48);
            }
            chars[b] = sym;
        }
        bytes = null;
    }

    public String readLine() {
        // Returns null at the end of the text.
        if (charPos == chars.length)
            return null;
        char ch = (chars[charPos++]);
        if (ch < 0)
            return null; // broken file
        StringBuffer line = new StringBuffer();
        // Reads up to the next '\n', dropping '\0' and '\r' so the CRLF lines that save writes
        // come back without the '\r'.
        while ((ch != '\n') && (ch >= 0)) {
            if (ch != '\0' && ch != '\r')
                line.append(ch);
            // Stops at the array end so a final line without '\n' is still returned.
            if (charPos >= chars.length)
                break; // last line without line break
            ch = (chars[charPos++]);
        }
        return line.toString();
    }

    public NoteBook getBook(int index) {
        return (NoteBook) elementAt(index);
    }

    /**
     * Save book to disk as GFKNT 2.0
     */
    public void save() {
        // Saving always writes uncompressed text, so a .gz name is stripped first.
        if (fileName.endsWith(".gz"))
            fileName = fileName.substring(0, fileName.length() - 3);
        try {
            FileStore file = FileStore.create(fileName);
            // Any existing file is deleted and recreated, not overwritten in place.
            file.deleteFile();
            file.createOutput();
            // Output is the signature line, each notebook's own serialization in order, then the
            // '%%' terminator that parseBook stops at, all with CRLF endings.
            StringBuffer text = new StringBuffer("#!GFKNT 2.0\r\n");
            for (int i = 0; i < size(); ++i)
                getBook(i).write(text);
            text.append("%%\r\n");
            file.output.write(toBytes(text));
            file.closeAll();
            // Cleared only after the write and close succeed; on any exception the flag stays set
            // and an alert shows the message.
            modified = false;
            Alert alert = new Alert(Main.localizer.translate("File saved."));
            Main.display.setCurrent(alert);
        } catch (Exception ex) {
            Alert alert = new Alert("Save error", ex.getMessage(), null, AlertType.ERROR);
            Main.display.setCurrent(alert);
        }
    }

    /**
     * Convert StringBuffer to byte array in codepage 1251
     * @param sb text to convert
     * @return cp1251 bytes
     */
    public static byte[] toBytes(StringBuffer sb) {
        // One byte per char, so the length is preserved.
        byte[] bytes = new byte[sb.length()];
        for (int i = 0; i < sb.length(); ++i) {
            char c = sb.charAt(i);
            // Chars up to 0xFF pass through, 0x401 and 0x451 become 0xA8 and 0xB8, and any other
            // char loses 848, e.g. 0x410 - 848 = 0xC0, which decodeBytes maps back to 0x410.
            bytes[i] = (byte) (c > 0xff ? (c == 0x401 ? 0xa8 :
                    (c == 0x451 ? 0xb8 : c - 848)) : c);
        }
        return bytes;
    }

    public static String toCodePage(String text) {
        // Applies the same 848 offset as toBytes but keeps the result as a String of chars.
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            out.append((char) (c > 0xff ? (c == 0x401 ? -88 :
                    (c == 0x451 ? -72 : c - 848)) : c));
        }
        return out.toString();
    }
    /**
     * Export notes from note list to file as plain text within cp1251
     *
     * @param book   notes to export
     * @param name   filename
     */
    public void exportBook(NoteBook book, String name) {
        try {
            FileStore file = FileStore.create(name);
            file.deleteFile();
            file.createOutput();
            StringBuffer text = new StringBuffer();
            for (int noteIndex = 0; noteIndex < book.size(); ++noteIndex) {
                Note note = book.getNote(noteIndex);
                // List notebooks get a ===title=== line above each note; single notebooks write
                // the note text only.
                if (book.type == NoteBook.TYPE_LIST)
                    text.append("===" + note.title + "===\r\n");
                note.write(text, true, true);
            }
            file.output.write(toBytes(text));
            file.closeAll();
        } catch (IOException ex) {
        }
    }

    /**
     * Export a note to text file
     * @param note note to export
     * @param name filename
     */
    public void exportNote(Note note, String name) {
        try {
            FileStore file = FileStore.create(name);
            file.deleteFile();
            file.createOutput();
            StringBuffer text = new StringBuffer();
            note.write(text, true, true);
            file.output.write(toBytes(text));
            file.closeAll();
        } catch (IOException ex) {
        }
    }

    /**
     * Import the file as a text book in the chosen encoding.
     */
    public void onListResult(int option, int reply, int encoding, String result) {
        // Acts only on option 0, the id given to the import dialog in the constructor, and only
        // when an entry is selected.
        if(option == 0 && reply == ChoiceList.SELECT_ACTION) {
           String s = null;
           // Choices 0 to 3 are single-byte encodings read here into bytes; choice 4 (UTF-8) reads
           // the file itself below.
           if(encoding >= 0 && encoding <=3) {
                   FileStore file = FileStore.create(fileName);
           bytes = null;
           try {
                file.open();
                bytes = new byte[(int) file.getFileSize()];
                file.input.readFully(bytes);
                file.closeAll();
               } catch(IOException ex) {
                // A read error shows an alert and returns without importing or switching screens.
                Main.showAlert(ex.getMessage(), true);
                return;
               }
           } // of reading file
        // decode to string within cp1251
        switch(encoding) {
            case 0:
                // Windows-1251 needs no conversion.
                decodeBytes(bytes);
                importPlainText(null);
                break;
            case 1:
                // DOS (cp866)
                for (int i = 0; i < bytes.length; i++) {
                    // Converts in place to Cp1251 byte values: bytes 224..255 gain 16 and the rest
                    // of 128..223 gain 64, so e.g. 128 becomes 192 and then decodes to 0x410.
                    if (bytes[i] < 0) {
                        byte c = bytes[i];
                        if (bytes[i] > -33)        // 224..239 -> 240..255
                            bytes[i] = (byte) (c + 16);
                        else
                            bytes[i] = (byte) (c + 64);
                    }
                } // of convert alt to win
            decodeBytes(bytes);
            importPlainText(null);
            break;
        case 2:
            // KOI8
            for (int i = 0; i < bytes.length; i++) {
                byte c = bytes[i];
                // Both KOI8 ranges index the same 32-entry table: bytes 192..223 use c+64 (0..31)
                // and add 32, bytes 224..255 use c+32 (0..31) without adding; bytes below 192 stay
                // unchanged.
                if (c > -65 && c < -32)    // 192...223
                    bytes[i] = (byte) (KOI8_TO_WIN_TABLE[c + 64] + 32);
                else if (c > -33 && c < 0) // Uppercase russian
                    bytes[i] = (byte) (KOI8_TO_WIN_TABLE[c + 32]);
            } // of convert koi8 to win

            decodeBytes(bytes);
            importPlainText(null);
            break;
        case 3:
            // ISO 8859-5
            for (int i = 0; i < bytes.length; i++) {
               byte c = bytes[i];
               // Every high byte gains 16, e.g. 176 becomes 192.
               bytes[i] = (byte) (c < 0 ? c+16 : c);
            }
            decodeBytes(bytes);
            importPlainText(null);
            break;
       case 4:
           //UTF8
           FileStore file = FileStore.create(fileName);
           try {
             file.open();
             byte[] utf8 = new byte[(int) file.getFileSize()];
             file.input.readFully(utf8);
             // Decodes with the standard UTF-8 String constructor and passes the whole string to
             // importPlainText, bypassing decodeBytes and readLine.
             s = new String(utf8, "UTF-8");
           file.closeAll();
           } catch (IOException ex) {
             Main.showAlert(ex.getMessage(), true);
             return;
           }
           importPlainText(s);
           break;
        default: break;
        } // of decode options switch
        // After an import, or an unknown choice, this returns to the main menu and refreshes its
        // book list.
        Main.display.setCurrent(Main.mainMenu);
        Main.mainMenu.showBookList();
        } // of reply
    } // of onListResult()
}
