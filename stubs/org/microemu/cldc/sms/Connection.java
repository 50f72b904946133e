/*
 * Stand-in for the phone's radio: the "sms://" protocol that MicroEmulator's
 * Connector looks up by this name. send prints "SMS to <number>: <text>" on
 * standard output; an address without a number is refused, as the radio
 * does. Not part of the MIDlet.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        number = name.substring(name.indexOf("://") + 3);
        if (number.length() == 0)
            throw new IllegalArgumentException("No number in " + name);
        return this;
    }

    /**
     * Any type gives a text message in this stub, while JSR-120 gives a binary one for "binary".
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        System.out.println("SMS to " + number + ": " + ((Text) message).text);
    }

    public void close() throws IOException {
    }

    private static class Text implements TextMessage {
        String text;

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
