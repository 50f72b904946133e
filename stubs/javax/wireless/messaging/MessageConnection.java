/*
 * Stand-in for the phone's WMA (JSR-120) message connection, for
 * MicroEmulator, which serves no SMS API. Not part of the MIDlet.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
