/*
 * A book is a Vector of Note objects with a name, flag bits, a type (TYPE_LIST or TYPE_SINGLE) and
 * the default title for new notes; write serializes it together with its notes.
 */
package main;

import java.util.Vector;

public class NoteBook extends Vector {

    String name;
    BitString flags;
    int type;

    String defaultNoteName;

    public static int TYPE_LIST = 0;
    public static int TYPE_SINGLE = 1;


    /**
     * An empty name becomes New Book, and an empty flag string keeps the default bits. With
     * firstNote, the book becomes Main.currentBook before its first note is built, because the
     * Note constructor reads that book's name for %N.
     */
    public NoteBook(String bookName, String flagsStr, int bookType, boolean firstNote) {
        if (bookName.length() == 0) bookName = "New Book";
        flags = new BitString("100001000000000000000000");
        this.type = bookType;
        defaultNoteName = "New Note";
        this.name = bookName;
        if (flagsStr.length() > 0) flags = new BitString(flagsStr);
        if (firstNote) {
            Main.currentBook = this;
            addElement(new Note(defaultNoteName, 0, "", ""));
        }
    }

    public Note getNote(int i) {
        return (Note) elementAt(i);
    }


    /**
     * The header marker is %+ for a list book and % for a single book; a single book writes only
     * note 0, without a note header.
     */
    public void write(StringBuffer buff) {
        if (this.type == TYPE_LIST) buff.append("%+\r\n");
        else buff.append("%\r\n");
        buff.append("NN=" + name + "\r\n");
        buff.append("FL=" + flags.toBitString() + "\r\n");
        buff.append("EN=" + defaultNoteName + "\r\n");
        if (this.type == TYPE_LIST) {
            for (int i = 0; i < size(); i++) {
                Note note = getNote(i);
                note.write(buff, false, false);
            }
        } else {
            Note note = getNote(0);
            note.write(buff, true, false);
        }
    }
}
