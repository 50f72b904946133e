/*
 * Persistent key-value settings, kept as strings in a Hashtable loaded through PersistentBase
 * under the name "Config". The constructor also detects which file API the device offers. It
 * publishes itself as Settings.instance and sets fileSystemType, which FileStore.create reads, so
 * it must run before any file store is made. The put methods change only memory until save writes
 * the whole table.
 */
package app.storage;

import java.util.Hashtable;

import app.core.PersistentBase;

public class Settings extends PersistentBase {

    public static Settings instance;
    public Hashtable values;
    public static int fileSystemType = 0; //0-MotoFS, 1-JSR75, 2-JSR75(Siemens)

    public Settings() {
        super("Config");
        Settings.instance = this;
        values = readTable();
        System.out.print("FileSystem: ");
        // Resetting before probing means a second construction starts again from MotoFS.
        Settings.fileSystemType = 0;
        try {
            // Class.forName throws rather than returning null, so reaching the body means the
            // class exists. The standard API is tried before the Siemens one.
            if (Class.forName("javax.microedition.io.file.FileConnection") != null) {
                Settings.fileSystemType = 1;
                System.out.println("JSR75");
                return;
            }
        } catch (ClassNotFoundException ignored) {
        }
        try {
            if (Class.forName("com.siemens.mp.io.file.FileConnection") != null) {
                Settings.fileSystemType = 2;
                System.out.println("JSR75(Siemens)");
                return;
            }
        } catch (ClassNotFoundException ignored) {
        }
        if (Settings.fileSystemType == 0) {
            System.out.println("MotoFS");
        }
    }

    public void save() {
        writeTable(values);
    }

    public String getString(String key, String aDefault) {
        String value = (String) values.get(key);
        if (value == null) return aDefault;
        return value;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public int getInt(String key, int aDefault) {
        String value = (String) values.get(key);
        if (value == null) return aDefault;
        // Values are decimal strings from putInt; a malformed stored value throws
        // NumberFormatException.
        return Integer.parseInt(value);
    }

    public void putInt(String key, int value) {
        values.put(key, String.valueOf(value));
    }

    public boolean getBoolean(String key, boolean aDefault) {
        String value = (String) values.get(key);
        if (value == null) return aDefault;
        // Only "1" reads as true; "0" or any other stored text reads as false.
        return value.compareTo("1") == 0;
    }

    public void putBoolean(String key, boolean value) {
        String zeroOrOne = "0";
        if (value) {
            zeroOrOne = "1";
        }
        values.put(key, zeroOrOne);
    }

}
