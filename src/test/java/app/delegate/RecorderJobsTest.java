/*
 * Robolectric tests for encoder setup and the kind-10 callback that applies its result to a
 * VideoRecorder. Setup runs on a direct serial executor, so callbacks finish before setUp returns,
 * and a shadow AVC encoder can be registered so that the codec lookup succeeds. The tests cover
 * starting a pending recording paused, a release followed by a new session restarting a persistent
 * recording, an inactive source finishing the recording, retries after a failed lookup, and a
 * success delivered while idling.
 */
package app.delegate;

import static org.junit.Assert.*;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import encoding.*;
import executors.SerialExecutor;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import pending.PendingResult;
import recording.*;

@RunWith(RobolectricTestRunner.class)
public class RecorderJobsTest {
    final MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 480);
    final VideoRecorder recorder = new VideoRecorder();
    /**
     * At most two attempts; the failing test expects attempts to end at 2.
     */
    final EncoderSetup setup = new EncoderSetup(recorder, format, 2);
    final ActiveRecording recording = new ActiveRecording();

    {
        // A direct executor under the serial one runs sequential work inline on the test thread.
        recorder.sequentialExecutor = new SerialExecutor(Runnable::run);
    }

    EncoderSession setUp(RecorderState state, boolean encoderOnDevice) {
        // Registers an encoder with surface input and baseline profile at AVCLevel31 for this
        // format, so findEncoderForFormat returns avc.enc.
        if (encoderOnDevice) {
            CodecProfileLevel level = new CodecProfileLevel();
            level.profile = CodecProfileLevel.AVCProfileBaseline;
            level.level = CodecProfileLevel.AVCLevel31;
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.enc").setIsEncoder(true)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                            .setIsEncoder(true).setColorFormats(new int[] {CodecCapabilities.COLOR_FormatSurface})
                            .setProfileLevels(new CodecProfileLevel[] {level}).build()).build());
        }
        // Puts the recorder in the given state with the shared recording pending, then runs setup
        // with a kind-10 session.
        recorder.state = state;
        recorder.pendingRecording = recording;
        EncoderSession session = new EncoderSession(10);
        setup.setUp(session);
        return session;
    }

    @Test
    public void setUpStartsPendingRecordingPaused() {
        EncoderSession session = setUp(RecorderState.PENDING_PAUSED, true);
        // PENDING_PAUSED leads to PAUSED: the session's encoder and surface are adopted, the
        // encoder info is posted, the encoder is started then paused, and one event is sent.
        assertSame(session.encoder, recorder.videoEncoder);
        assertEquals("avc.enc", ((EncoderInfo) recorder.videoInfo.value).name);
        assertSame(session.surface, recorder.surface);
        assertEquals(RecorderState.PAUSED, recorder.state);
        assertTrue(recorder.videoEncoder.started && recorder.videoEncoder.paused);
        assertEquals(1, recording.events.size());
    }

    @Test
    public void releaseThenNewSessionRestartsPersistentRecording() {
        recording.persistent = true;
        EncoderSession first = setUp(RecorderState.PENDING_RECORDING, true);
        MediaEncoder old = recorder.videoEncoder;
        recorder.encoderReleaseFuture = new CompletableFuture<>();
        ((PendingResult) first.releaseFuture).complete(old);
        assertTrue(old.released);
        assertSame(first, recorder.releasedSession);
        assertNull(recorder.surface);
        assertEquals(RecorderState.RECORDING, recorder.state);

        recorder.statsDirty = true;
        // A new session restarts the persistent recording: the encoder runs unpaused and the
        // recording now has two events.
        setup.setUp(new EncoderSession(10));
        assertTrue(recorder.videoEncoder.started && !recorder.videoEncoder.paused);
        assertEquals(2, recording.events.size());
    }

    @Test
    public void inactiveSourceFinishesPendingRecording() {
        // An inactive source makes setup finish the pending recording with error 4 and return the
        // recorder to IDLING.
        recorder.sourceState = SourceState.INACTIVE;
        setUp(RecorderState.PENDING_RECORDING, true);
        assertEquals(4, recording.error);
        assertEquals(RecorderState.IDLING, recorder.state);
    }

    @Test
    public void failedSetUpRetriesThenFails() throws Exception {
        // Static, so this lowers the delay for every later test in the same process.
        VideoRecorder.retryDelayMs = 1;
        setUp(RecorderState.PENDING_RECORDING, false);
        // Each retry replaces retryFuture, so the loop waits on futures until the field stops
        // changing and no further retry is scheduled.
        for (Future done = null; done != setup.retryFuture; ) {
            done = setup.retryFuture;
            done.get();
        }
        // After two attempts the recorder is in ERROR and the recording carries error 7.
        assertEquals(2, setup.attempts);
        assertEquals(RecorderState.ERROR, recorder.state);
        assertEquals(7, recording.error);
    }

    @Test
    public void configuredWhileIdlingThrows() {
        EncoderSession session = new EncoderSession(10);
        recorder.activeSession = session;
        recorder.state = RecorderState.IDLING;
        session.encoder = new MediaEncoder();
        session.releaseFuture = new PendingResult();
        // A success delivered while the recorder is IDLING with this session active raises an
        // AssertionError.
        assertThrows(AssertionError.class, () -> new MultiTypeDelegate(10, session, setup).onSuccess(session.encoder));
    }
}
