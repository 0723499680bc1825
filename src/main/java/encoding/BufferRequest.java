/*
 * Immutable request for an input buffer from the given MediaEncoder.
 */
package encoding;

public class BufferRequest {
    public final MediaEncoder encoder;

    public BufferRequest(MediaEncoder encoder) {
        this.encoder = encoder;
    }
}
