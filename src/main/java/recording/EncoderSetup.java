/*
 * Tries to give a recorder a video encoder for one format. setUp publishes the session as the
 * recorder's active one under the recorder's lock, asks the device codec list for a matching
 * encoder, fills the session with it, a new surface and a fresh release result, then hands the
 * encoder or an IOException to a kind-10 delegate on the recorder's sequential executor. The tests
 * show a failed lookup being retried until attempts reaches maxAttempts.
 */
package recording;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.view.Surface;

import app.delegate.EncoderSession;
import app.delegate.MultiTypeDelegate;

import encoding.MediaEncoder;

import futures.FutureUtil;

import java.io.IOException;
import java.util.concurrent.Future;

import pending.PendingResult;

/**
 * One attempt series at setting a recorder's video encoder up for a format.
 */
public class EncoderSetup {
    public final VideoRecorder recorder;
    public final MediaFormat format;
    /**
     * Setup tries made so far, counted against maxAttempts; the failing-setup test expects it to
     * end at 2 of 2.
     */
    public int attempts;
    public int maxAttempts;
    /**
     * Handle of the latest scheduled retry; the retry test waits on it until it stops changing.
     */
    public Future retryFuture;

    public EncoderSetup(VideoRecorder recorder, MediaFormat format, int maxAttempts) {
        this.recorder = recorder;
        this.format = format;
        this.maxAttempts = maxAttempts;
    }

    /**
     * Makes the session the recorder's active one and gives it an encoder of the device that
     * supports the format; the kind-10 callback gets the encoder, or the failure when there is none.
     */
    public void setUp(EncoderSession session) {
        // Taken under the recorder's lock because onSessionChanged compares activeSession with
        // releasedSession under the same lock.
        synchronized (recorder.lock) {
            recorder.activeSession = session;
        }
        PendingResult result = new PendingResult();
        // Null when no listed encoder supports the format; the tests register a shadow codec so
        // that this finds a name.
        String name = new MediaCodecList(MediaCodecList.REGULAR_CODECS).findEncoderForFormat(format);
        if (name == null) {
            // The failure goes to the same callback as a success rather than being thrown, so
            // setUp itself never throws for a missing encoder.
            result.completeExceptionally(new IOException("No encoder for " + format));
        } else {
            MediaEncoder encoder = new MediaEncoder();
            encoder.mediaFormat = format;
            encoder.info.name = name;
            session.encoder = encoder;
            // A new SurfaceTexture in non-single-buffer mode backs the surface; the tests expect
            // it to become the recorder's surface once the callback runs.
            session.surface = new Surface(new SurfaceTexture(false));
            session.state = EncoderState.READY;
            // A fresh, uncompleted result per session; the tests complete it with the encoder to
            // signal its release.
            session.releaseFuture = new PendingResult();
            result.complete(encoder);
        }
        // With a direct executor the callback has already run when setUp returns.
        FutureUtil.addCallback(result, new MultiTypeDelegate(10, session, this), recorder.sequentialExecutor);
    }
}
