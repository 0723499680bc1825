/*
 * Empty type that MediaEncoder tracks by identity in pendingBuffers, since it keeps Object's
 * equals.
 */
package encoding;

public class EncoderBuffer {
}
