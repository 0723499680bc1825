/*
 * A Runnable keyed by kind in which only kind 10 acts; it requires the delegate's extra to be an
 * EncoderSetup and its target an EncoderSession, and any other kind does nothing.
 */
package app.delegate;

import recording.EncoderSetup;

/**
 * Kind 10 sets the video encoder up again for the delegate's EncoderSetup.
 */
public class RetryTask implements Runnable {
    public final MultiTypeDelegate delegate;
    public final int kind;

    public RetryTask(MultiTypeDelegate delegate, int kind) {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 10) {
            ((EncoderSetup) delegate.extra).setUp((EncoderSession) delegate.target);
        }
    }
}
