/*
 * Abstract file access with three back ends; create picks one from Settings.fileSystemType.
 * Settings must therefore be constructed first, or the default value 0 selects the MotoFS store.
 * Callers read and write through the public input and output streams that subclasses open, and
 * closeAll releases them.
 */
package app.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class FileStore {

    protected String path = "";
    public DataInputStream input;
    public DataOutputStream output;

    public FileStore(String path) {
        this.path = path;
    }

    public static FileStore create(String path) {
        if (Settings.fileSystemType == 1) {
            return new JsrFileStore(path);  //JSR-75
        } else if (Settings.fileSystemType == 2) {
            return new SiemensFileStore(path); //JSR-75 Siemens
        }
        return new MotoFsFileStore(path);   //MotoFS
    }

    public abstract void open() throws IOException;

    public abstract void connect(int mode) throws IOException;

    public abstract void createOutput() throws IOException;

    public abstract void deleteFile() throws IOException;

    public abstract void renameTo(String newName) throws IOException;

    public abstract void closeAll() throws IOException;

    public abstract boolean ensureDirectory() throws IOException;

    public abstract void reopenInput() throws IOException;

    public abstract long getFileSize() throws IOException;

    public abstract long getTotalSize();

    public abstract long getAvailableSize();

    public abstract String[] listRoots();

    public abstract String[] listDirectory(String path);

}
