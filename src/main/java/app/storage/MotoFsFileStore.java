package app.storage;

import com.motorola.io.FileConnection;
import com.motorola.io.FileSystemRegistry;

import java.io.IOException;

import javax.microedition.io.Connector;

/**
 * FileStore over the Motorola file API (MotoFS)
 */
public class MotoFsFileStore extends FileStore {

    private FileConnection connection;

    public MotoFsFileStore(String path) {
        super(path);
    }

    public void open() throws IOException {
        connect(Connector.READ);
        input = connection.openDataInputStream();
    }

    public void connect(int mode) throws IOException {
        connection = (FileConnection) Connector.open("file://" + path, mode);
    }

    public void createOutput() throws IOException {
        connect(Connector.READ_WRITE);
        if (connection.exists()) {
            connection.delete();
        }
        connection.create();
        output = connection.openDataOutputStream();
    }

    public void deleteFile() throws IOException {
        connect(Connector.READ_WRITE);
        if (connection.exists()) {
            connection.delete();
        }
        connection.close();
        connection = null;
    }

    public void renameTo(String newName) throws IOException {
        connect(Connector.READ_WRITE);
        connection.rename(newName);
        connection.close();
        connection = null;
    }

    public void closeAll() throws IOException {
        if (output != null) {
            output.flush();
            output.close();
            output = null;
        }
        if (input != null) {
            input.close();
            input = null;
        }
        connection.close();
        connection = null;
    }

    public boolean ensureDirectory() throws IOException {
        connect(Connector.READ_WRITE);
        if (connection != null) {
            if (!connection.exists()) {
                connection.mkdir();
            }
            closeAll();
        }
        return true;
    }

    public void reopenInput() throws IOException {
        if (input != null) {
            input.close();
            input = null;
        }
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
        String[] result = FileSystemRegistry.listRoots();
        for (int i = 0; i < result.length; i++) {
            result[i] = "/" + result[i];
        }
        return result;
    }

    public String[] listDirectory(String path) {
        String[] result = null;
        try {
            FileConnection fileConnection = (FileConnection) Connector.open("file://" + path);
            result = fileConnection.list();
            fileConnection.close();
        } catch (IOException ignored) {
        }
        return result;
    }
}
