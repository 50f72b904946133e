/*
 * Stand-in for the Siemens file API: the members of JSR-75's FileConnection
 * that SiemensFileStore calls. Not part of the MIDlet.
 */
package com.siemens.mp.io.file;

public interface FileConnection extends javax.microedition.io.file.FileConnection {
}
