/*
 * Stand-in for the Siemens file API: hands on to MicroEmulator's JSR-75.
 * Not part of the MIDlet.
 */
package com.siemens.mp.io.file;

import java.util.Enumeration;

public class FileSystemRegistry {
    public static Enumeration listRoots() {
        return javax.microedition.io.file.FileSystemRegistry.listRoots();
    }
}
