/*
 * Lifecycle of an encoder session; setUp moves a session to READY.
 */
package recording;

public enum EncoderState {
    CONFIGURING, READY, RELEASED
}
