/*
 * Mutable holder for one encoder's session; only kind is fixed at construction, and the Object
 * fields are set later and cast by their users, such as RetryTask.
 */
package app.delegate;

/**
 * One encoder's session: the encoder, its state, its input surface and the future that completes
 * when the encoder may be released.
 */
public class EncoderSession {
    public final int kind;
    public Object encoder;
    public Object state;
    public Object surface;
    public Object releaseFuture;

    public EncoderSession(int kind) {
        this.kind = kind;
    }
}
