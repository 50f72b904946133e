/*
 * Holds one note's title, indent level and flag bits, and writes the note in the text format shown
 * in the comment: a %- header with ND, LV and optional NF lines, then the body with each line
 * prefixed by a semicolon. The constructor expands % placeholders in the title through replaceAll.
 */
package main;

import java.util.Calendar;

public class Note {

    /*
        Example:
        %-
        ND=title text
        LV=5  - indent level
        NF=000000000000000000000000 - flags
        ;Line1
        ;Line2
        ..................
        ;LineN
    */


    String title;
    int indent;
    String text;

    BitString flags = new BitString("000000000000000000000000");

    public Note(String name, int level, String flagsStr, String text) {
        // Placeholders are %D for the current day/month/year (Calendar months count from zero,
        // hence the +1), %L for the level, %N for the current book's name and %F for the file
        // name. For example, "Item %L" at level 2 becomes "Item 2". Main.currentBook must be set
        // first.
        if (name.indexOf("%") >= 0) {
            Calendar now = Calendar.getInstance();
            name = replaceAll(name, "%D", now.get(Calendar.DAY_OF_MONTH)+"/"+ (1 + now.get(Calendar.MONTH))+"/"+ now.get(Calendar.YEAR));
            name = replaceAll(name, "%L", level);
            name = replaceAll(name, "%N", Main.currentBook.name);
            name = replaceAll(name, "%F", Main.notes.fileName);
        }
        this.title = name;
        this.indent = level;
        // An empty flag string keeps the all-clear default.
        if (flagsStr.length() > 0) flags = new BitString(flagsStr);
        this.text = text;
    }


    /**
     * single omits the note header and is used for a single-note book; noBorders omits the %:
     * marker and the semicolons.
     */
    public void write(StringBuffer buff, boolean single, boolean noBorders) {
        if (!single) {
            buff.append("%-\r\n");
            buff.append("ND=" + title + "\r\n");
            buff.append("LV=" + String.valueOf(indent) + "\r\n");
            if (flags.anySet()) {
                buff.append("NF=" + flags.toBitString() + "\r\n");
            }

        }
        if (!noBorders) {
            buff.append("%:\r\n");
        }
        int end = 0;
        int start = 0;

        // Splits on \n and ends each line with \r\n, so text "a\nb" gives ;a and ;b. A trailing
        // newline adds no empty line, and empty text writes no lines.
        while (start < text.length()) {
            if ((end = text.indexOf('\n', start)) < 0)
                end = text.length(); // last line without line break
            if (!noBorders) {
                buff.append(';');
            }
            buff.append(text.substring(start, end) + "\r\n");
            start = end + 1;
        }
    }

    /**
     * Replaces each non-overlapping occurrence from left to right, resuming the search after each
     * match so inserted text is never rescanned.
     */
    public static String replaceAll(String str, String old, String n) {
        int a = str.indexOf(old);
        if (a < 0) {
            return str;
        } else {
            StringBuffer result = new StringBuffer();
            int k = 0;
            while (a != -1) {
                result.append(str.substring(k, a)).append(n);
                k = a + old.length();
                a = str.indexOf(old, k);
            }
            result.append(str.substring(k));
            return result.toString();
        }
    }

    /**
     * Same substitution, inserting the number's decimal form.
     */
    public static String replaceAll(String str, String old, int n) {
        int a = str.indexOf(old);
        if (a < 0) {
            return str;
        }
        else {
            StringBuffer result = new StringBuffer();
            int k = 0;
            while (a != -1) {
                result.append(str.substring(k, a)).append(n);
                k = a + old.length();
                a = str.indexOf(old, k);
            }
            result.append(str.substring(k));
            return result.toString();
        }
    }
}
