/*
 * Stand-in for the Motorola file API ("MotoFS"): the members that
 * MotoFsFileStore calls. Not part of the MIDlet.
 */
package com.motorola.io;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection {
    boolean exists();

    void create() throws IOException;

    void delete() throws IOException;

    void rename(String newName) throws IOException;

    void mkdir() throws IOException;

    long fileSize() throws IOException;

    long totalSize();

    long availableSize();

    String[] list() throws IOException;
}
