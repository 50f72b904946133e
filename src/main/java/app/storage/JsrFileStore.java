/*
 * A file store built on the standard JSR-75 FileConnection API. Each operation opens a connection
 * to path through connect and keeps it in one field. getFileSize, getTotalSize, getAvailableSize
 * and reopenInput query that field, so open, connect or createOutput must run before them. Streams
 * opened by open or createOutput stay in the inherited fields until closeAll releases them
 * together with the connection.
 */
package app.storage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class JsrFileStore extends FileStore {

    private FileConnection connection;

    public JsrFileStore(String path) {
        super(path);
    }

    public void open() throws IOException {
        connect(Connector.READ);
        input = connection.openDataInputStream();
    }

    public void connect(int mode) throws IOException {
        // This overwrites the connection field without closing what it held, so close the current
        // connection before connecting again.
        connection = (FileConnection) Connector.open("file://" + path, mode);
    }

    public void createOutput() throws IOException {
        connect(Connector.READ_WRITE);
        // Deleting and then creating yields an empty file, so earlier content is discarded rather
        // than overwritten in place.
        if (connection.exists()) {
            connection.delete();
        }
        connection.create();
        output = connection.openDataOutputStream();
    }

    public void deleteFile() throws IOException {
        connect(Connector.READ_WRITE);
        // A missing file is not an error; the connection is closed and cleared either way.
        if (connection.exists()) {
            connection.delete();
        }
        connection.close();
        connection = null;
    }

    public void renameTo(String newName) throws IOException {
        connect(Connector.READ_WRITE);
        // FileConnection.rename takes a new name within the same directory, not a full path.
        connection.rename(newName);
        connection.close();
        connection = null;
    }

    public void closeAll() throws IOException {
        if (output != null) {
            // Flushing before closing makes buffered bytes reach the file.
            output.flush();
            output.close();
            output = null;
        }
        if (input != null) {
            input.close();
            input = null;
        }
        // connection must be non-null here, so closeAll only follows a call that connected.
        connection.close();
        connection = null;
    }

    public boolean ensureDirectory() throws IOException {
        connect(Connector.READ_WRITE);
        if (connection != null) {
            if (!connection.exists()) {
                connection.mkdir();
            }
            // closeAll also closes any streams still held in input and output, not only the
            // directory connection.
            closeAll();
        }
        // This returns true whenever no exception is thrown; failures surface as IOException.
        return true;
    }

    public void reopenInput() throws IOException {
        if (input != null) {
            input.close();
            input = null;
        }
        // Opens a fresh stream at the start of the file on the existing connection, so the data
        // can be read a second time.
        input = connection.openDataInputStream();
    }

    public long getFileSize() throws IOException {
        return connection.fileSize();
    }

    public long getTotalSize() {
        return connection.totalSize();
    }

    public long getAvailableSize() {
        return connection.availableSize();
    }

    public String[] listRoots() {
        String[] result = null;
        try {
            Vector files = new Vector();
            Enumeration enumeration = FileSystemRegistry.listRoots();
            while (enumeration.hasMoreElements()) {
                files.addElement(enumeration.nextElement());
            }
            result = new String[files.size()];
            for (int i = 0; i < files.size(); i++) {
                result[i] = "/" + files.elementAt(i);
            }
        } catch (Exception ignored) {
        }
        // The result is null when listing fails and an empty array when there are no roots.
        return result;
    }

    public String[] listDirectory(String path) {
        String[] result = null;
        try {
            // This reuses the connection field and leaves it null afterwards, so a connection
            // opened earlier by open or createOutput is no longer held.
            connection = (FileConnection) Connector.open("file://" + path);
            if (connection != null) {
                Vector files = new Vector();
                Enumeration enumeration = connection.list();
                while (enumeration.hasMoreElements()) {
                    files.addElement(enumeration.nextElement());
                }
                connection.close();
                connection = null;
                result = new String[files.size()];
                for (int i = 0; i < files.size(); i++) {
                    result[i] = (String) files.elementAt(i);
                }
            }
        } catch (IOException e) {
            // On failure the message is printed and null is returned.
            System.out.println("JsrFileStore.listDirectory:" + e.getMessage());
        }
        return result;
    }
}
