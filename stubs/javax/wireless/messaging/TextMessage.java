/*
 * Stand-in for the phone's WMA (JSR-120) text message, for MicroEmulator,
 * which serves no SMS API. Not part of the MIDlet.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
