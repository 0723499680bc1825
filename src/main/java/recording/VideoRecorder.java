/*
 * Holds the mutable state of one video recorder that the encoder setup callbacks read and change:
 * the current encoder and sessions, the surface, the recorder state, and the pending, in-progress
 * and current recordings. The session fields are guarded by lock. The other fields have no lock of
 * their own, and the setup callback is posted to sequentialExecutor. A pending recording becomes
 * the one in progress through activatePending. beginRecording then announces it and starts the
 * encoder, and finishRecording stores an error code and announces the end.
 */
package recording;

import android.view.Surface;

import app.delegate.EncoderSession;

import encoding.MediaEncoder;

import executors.SerialExecutor;

import java.util.concurrent.Future;

public class VideoRecorder {
    /**
     * Static and mutable, so a change affects every recorder; the retry test lowers it to 1.
     */
    public static long retryDelayMs = 1000;
    public final Object lock = new Object();
    public Future encoderReleaseFuture;
    public MediaEncoder videoEncoder;
    /**
     * Compared by identity with activeSession in onSessionChanged, so only a release of the active
     * session clears the encoder.
     */
    public EncoderSession releasedSession;
    public EncoderSession activeSession;
    public Surface activeSurface;
    /**
     * The encoder's input surface; the tests expect the session's surface here after setup and
     * null after a release.
     */
    public Surface surface;
    public SerialExecutor sequentialExecutor;
    /**
     * Published encoder info; because LiveValue's field is volatile, readers see the latest post.
     */
    public final LiveValue videoInfo = new LiveValue();
    /**
     * Starts in CONFIGURING because there is no encoder yet, which is what resetState also picks
     * for a null encoder.
     */
    public RecorderState state = RecorderState.CONFIGURING;
    public SourceState sourceState = SourceState.ACTIVE;
    /**
     * pendingRecording waits for an encoder, inProgress is the recording activatePending promoted,
     * and currentRecording is the one startRecording last ran.
     */
    public ActiveRecording inProgress;
    public ActiveRecording pendingRecording;
    public ActiveRecording currentRecording;
    public boolean statsDirty;
    /**
     * -1 until setStreamId is called.
     */
    public int streamId = -1;

    public static void releaseVideoEncoder(MediaEncoder encoder) {
        encoder.release();
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Once the active session is released the recorder has no encoder. A persistent recording
     * keeps its state until the next session restarts it; an idle recorder waits for a new encoder.
     */
    public void onSessionChanged(boolean persistent) {
        synchronized (lock) {
            // Identity check: a release of an older session that arrives after a newer one became
            // active leaves the newer encoder in place.
            if (releasedSession == activeSession) {
                activeSession = null;
                videoEncoder = null;
                // Example: persistent=false with IDLING gives CONFIGURING; persistent=false with
                // RECORDING, or any persistent recording, leaves the state unchanged.
                if (!persistent && state == RecorderState.IDLING) {
                    setState(RecorderState.CONFIGURING);
                }
            }
        }
    }

    public boolean isPersistentRecording() {
        // Read once into a local, so the null check and the flag read see the same recording.
        ActiveRecording recording = inProgress;
        return recording != null && recording.persistent;
    }

    public void setState(RecorderState state) {
        this.state = state;
    }

    public void resetState() {
        // Example: with no encoder the recorder goes to CONFIGURING; with one it goes to IDLING.
        setState(videoEncoder == null ? RecorderState.CONFIGURING : RecorderState.IDLING);
    }

    /**
     * Makes the pending recording the one in progress, in the state the pending one maps to.
     */
    public ActiveRecording activatePending(RecorderState state) {
        ActiveRecording recording = pendingRecording;
        // Cleared here, so a second call promotes null rather than the same recording again.
        pendingRecording = null;
        inProgress = recording;
        // Example: PENDING_PAUSED gives PAUSED; any other state, including PENDING_RECORDING,
        // gives RECORDING. The state is set even when no recording was pending.
        setState(state == RecorderState.PENDING_PAUSED ? RecorderState.PAUSED : RecorderState.RECORDING);
        return recording;
    }

    /**
     * A new recording announces its start; a restarted one carries on with the new encoder.
     */
    public void startRecording(ActiveRecording recording, boolean restart) {
        currentRecording = recording;
        // A restart sends no event here, so the start event is not repeated for the new encoder.
        if (!restart) {
            recording.dispatch(new RecordingEvent(recording.output, buildStats()), true);
        }
    }

    public RecordingStats buildStats() {
        return new RecordingStats();
    }

    public void beginRecording(ActiveRecording recording, boolean paused) {
        startRecording(recording, false);
        // Requires videoEncoder to be set; a null encoder throws NullPointerException after the
        // start event has already been dispatched.
        videoEncoder.start();
        // A paused recording still starts the encoder first and then pauses it, so the encoder
        // ends up both started and paused, as the paused-setup test checks.
        if (paused) {
            videoEncoder.pause();
        }
    }

    public void finishRecording(ActiveRecording recording, int error) {
        // Stored before the dispatch, so the finish event's recording already carries the code.
        recording.error = error;
        recording.dispatch(new RecordingEvent(recording.output, buildStats()), true);
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }
}
