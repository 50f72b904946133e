/*
 * Stand-in for the Motorola phone book. The entries are read from the text
 * file that the system property "phonebook" names, one "type;name;number"
 * a line (type 6 is an e-mail address); with no file the book is empty.
 * Not part of the MIDlet.
 */
package com.motorola.phonebook;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class PhoneBookRecord {
    public int type;
    public String name;
    public String telNo;

    private static Vector lines() {
        Vector lines = new Vector();
        String file = System.getProperty("phonebook");
        if (file == null)
            return lines;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.indexOf(';') > 0)
                    lines.addElement(line);
            }
            reader.close();
        } catch (IOException e) {
            System.out.println("PhoneBookRecord:" + e.getMessage());
        }
        return lines;
    }

    public static int getNumberRecords(int category) {
        return lines().size();
    }

    public static int getAvailableRecords(int category) {
        return 0;
    }

    // index starts at 1
    public void getRecord(int index, int category) {
        String line = (String) lines().elementAt(index - 1);
        int first = line.indexOf(';');
        int second = line.indexOf(';', first + 1);
        type = Integer.parseInt(line.substring(0, first).trim());
        name = line.substring(first + 1, second);
        telNo = line.substring(second + 1);
    }
}
