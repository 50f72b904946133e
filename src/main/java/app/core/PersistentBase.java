package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Table of strings kept in the record store of the given name
 */
public class PersistentBase {

    private String name;

    public PersistentBase(String name) {
        this.name = name;
    }

    /**
     * Read the saved table, empty when nothing was saved
     */
    public Hashtable readTable() {
        Hashtable table = new Hashtable();
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0) {
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                int count = input.readInt();
                for (int i = 0; i < count; i++) {
                    table.put(input.readUTF(), input.readUTF());
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("readTable:" + e.getMessage());
        }
        return table;
    }

    public void writeTable(Hashtable table) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            output.writeInt(table.size());
            for (Enumeration keys = table.keys(); keys.hasMoreElements(); ) {
                String key = (String) keys.nextElement();
                output.writeUTF(key);
                output.writeUTF((String) table.get(key));
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("writeTable:" + e.getMessage());
        }
    }
}
