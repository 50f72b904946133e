/*
 * Stand-in for the phone's WMA (JSR-120) message, for MicroEmulator,
 * which serves no SMS API. Not part of the MIDlet.
 */
package javax.wireless.messaging;

public interface Message {
}
