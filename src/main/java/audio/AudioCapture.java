/*
 * Public mutable state for one audio capture, shared by the code that drives it; readNext is its
 * only behaviour.
 */
package audio;

import app.delegate.MultiTypeDelegate;

import encoding.BufferSource;

import futures.FutureUtil;

import java.util.concurrent.Executor;

/**
 * The state of one audio capture: its streams, the buffer source it feeds and its callback.
 */
public class AudioCapture {
    public boolean started;
    public BufferSource bufferSource;
    public boolean retrying;
    public long retryStartNanos;
    public long retryIntervalNanos;
    public AudioInput micStream;
    /**
     * Created with the capture and starting paused, so it can take the microphone's place without
     * being built later.
     */
    public SilentStream silentStream = new SilentStream();
    public boolean muted;
    public byte[] silenceBuffer;
    public Executor executor;
    public Executor callbackExecutor;
    public MultiTypeDelegate callback;
    public long lastAmplitudeTime;
    public int audioFormat;
    /**
     * Read by TaskRunnable kind 19 at the moment it reports to the callback.
     */
    public double amplitude;

    /**
     * Asks the buffer source for its next buffer and feeds it through a kind-13 delegate.
     */
    public void readNext() {
        // addCallback hands the outcome to executor, so the kind-13 delegate runs there whether
        // the future is already done or completes later; bufferSource and executor must be set
        // first.
        FutureUtil.addCallback(bufferSource.acquireBuffer(), new MultiTypeDelegate(13, bufferSource, this), executor);
    }
}
