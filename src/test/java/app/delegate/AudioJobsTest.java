/*
 * Robolectric tests for the audio side of the delegate: resolving audio settings, and an
 * AudioCapture loop that asks a buffer source for input buffers, fills each from a fake microphone
 * and reports an amplitude to a callback. The constructor wires the capture with direct executors
 * and calls readNext once, so every test starts with one outstanding buffer request. feed
 * completes the newest request, which drives one read synchronously. The last test checks how a
 * buffer-completion delegate drops a pending encoder buffer and records error codes.
 */
package app.delegate;

import static org.junit.Assert.*;

import android.media.MediaCodec;
import android.util.Rational;
import audio.*;
import encoding.*;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import recording.AudioSpecSource;
import settings.SettingsBuilder;

@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {
    /**
     * Collects everything the capture callback receives, successes and failures, in order.
     */
    final List<Object> heard = new ArrayList<>();
    /**
     * Each buffer request the capture makes, newest last; completing one drives a read.
     */
    final List<CompletableFuture<InputBuffer>> asked = new ArrayList<>();
    final AudioCapture capture = new AudioCapture();
    /**
     * Number of mic start calls that throw before one succeeds.
     */
    int failures;
    /**
     * Bytes the fake mic reports per read; 0 simulates an empty read.
     */
    int size = 8;

    public AudioJobsTest() {
        capture.started = true;
        capture.audioFormat = 2;
        // Direct executors run every step inline, so assertions can follow feed immediately.
        capture.executor = Runnable::run;
        capture.callbackExecutor = Runnable::run;
        capture.callback = new MultiTypeDelegate(0) {
            @Override public void onSuccess(Object o) { heard.add(o); }
            @Override public void onFailure(Throwable t) { heard.add(t); }
        };
        capture.bufferSource = () -> { asked.add(new CompletableFuture<>()); return asked.get(asked.size() - 1); };
        capture.micStream = new AudioInput() {
            public void start() throws StreamFailure { if (failures-- > 0) throw new StreamFailure("busy"); }
            public ReadResult read(ByteBuffer b) {
                // Writes the sample 16384 at every even offset without moving the position, so the
                // amplitude comes out as 16384 / 32767.
                for (int i = 0; i < size; i += 2) b.putShort(b.position() + i, (short) 16384);
                // The timestamp is in nanoseconds; the tests expect 5000 microseconds on the
                // buffer.
                return new ReadResult(size, 5_000_000L);
            }
        };
        // Issues the first buffer request, so asked holds one future when each test begins.
        capture.readNext();
    }

    InputBuffer feed() {
        InputBuffer buffer = new InputBuffer(ByteBuffer.wrap(new byte[16]));
        // Prefilled with 7, so written or zeroed bytes can be told apart from untouched ones.
        Arrays.fill(buffer.buffer.array(), (byte) 7);
        asked.get(asked.size() - 1).complete(buffer);
        return buffer;
    }

    @Test
    public void resolvesAudioSettings() {
        // A ratio of 1/2 halves the capture rate against the 44100 encode rate, giving 22050;
        // without a ratio both rates are 44100.
        SettingsBuilder s = (SettingsBuilder) new MultiTypeDelegate(new AudioSpecSource(), new Rational(1, 2)).get();
        assertEquals(Arrays.asList(5, 2, 1, 22050, 44100), Arrays.asList(s.source, s.payload, s.channelCount, s.captureRate, s.encodeRate));
        s = (SettingsBuilder) new MultiTypeDelegate(new AudioSpecSource(), null).get();
        assertEquals(Arrays.asList(44100, 44100), Arrays.asList(s.captureRate, s.encodeRate));
        // The delegate rejects a null spec source in its constructor.
        assertThrows(NullPointerException.class, () -> new MultiTypeDelegate((AudioSpecSource) null, null));
    }

    @Test
    public void submitsMicChunkReportsAmplitudeAndAsksNext() {
        // One read of 8 bytes: limit 8, last sample 16384, a 5000 microsecond timestamp and
        // amplitude 16384/32767 reported; the loop then asks for the next buffer.
        InputBuffer b = feed();
        assertTrue(b.submitted);
        assertEquals(8, b.buffer.limit());
        assertEquals(16384, b.buffer.getShort(6));
        assertEquals(5000L, b.timestampUs);
        assertEquals(Collections.singletonList(16384 / 32767.0), heard);
        assertEquals(2, asked.size());
        // Once the capture stops, a completed buffer is terminated rather than submitted, and no
        // new request follows.
        capture.started = false;
        b = feed();
        assertTrue(b.terminated.get() && !b.submitted);
        assertEquals(2, asked.size());
    }

    @Test
    public void mutingZeroesTheChunk() {
        // Muting still submits the buffer but zeroes the 8 bytes read and reports an amplitude of
        // 0.0.
        capture.muted = true;
        InputBuffer b = feed();
        assertTrue(b.submitted);
        assertArrayEquals(new byte[8], Arrays.copyOf(b.buffer.array(), b.buffer.limit()));
        assertEquals(Collections.singletonList(0.0), heard);
    }

    @Test
    public void retryReadsSilenceUntilMicStarts() {
        // One failed mic start during the retry: the read comes from the silent stream, all 16
        // bytes are zero, and the retry start time is refreshed.
        capture.retrying = true;
        capture.retryStartNanos = 1;
        failures = 1;
        InputBuffer b = feed();
        assertTrue(capture.retrying && capture.retryStartNanos > 1);
        assertArrayEquals(new byte[16], b.buffer.array());
        // On the second feed the start succeeds, retrying ends, the silent stream is not paused,
        // and real mic data reaches the buffer.
        b = feed();
        assertFalse(capture.retrying || capture.silentStream.paused.get());
        assertEquals(16384, b.buffer.getShort(0));
    }

    @Test
    public void shortReadCancelsAndReadsOn() {
        // A zero-byte read terminates the buffer unsubmitted but still requests the next one.
        size = 0;
        InputBuffer b = feed();
        assertTrue(b.terminated.get() && !b.submitted);
        assertEquals(2, asked.size());
    }

    @Test
    public void failureReachesCallbackUnlessIllegalStateOrStale() {
        // An IllegalStateException from the buffer source is not reported to the callback.
        asked.get(0).completeExceptionally(new IllegalStateException());
        IOException lost = new IOException("lost");
        // A failure delivered through a delegate bound to a different buffer source is ignored as
        // stale.
        new MultiTypeDelegate(13, (BufferSource) CompletableFuture::new, capture).onFailure(lost);
        assertTrue(heard.isEmpty());
        // After a fresh readNext, an IOException on the current request reaches the callback
        // unchanged.
        capture.readNext();
        asked.get(1).completeExceptionally(lost);
        assertEquals(Collections.singletonList(lost), heard);
    }

    @Test
    public void dropsPendingBufferAndReportsErrorCodes() throws Exception {
        MediaEncoder encoder = new MediaEncoder();
        EncoderBuffer buffer = new EncoderBuffer();
        encoder.pendingBuffers.add(buffer);
        MultiTypeDelegate done = new MultiTypeDelegate(23, buffer, new BufferRequest(encoder));
        // Success and failure both remove the pending buffer; a plain IOException records code 0
        // together with its message.
        done.onSuccess(null);
        assertTrue(encoder.pendingBuffers.isEmpty());
        encoder.pendingBuffers.add(buffer);
        done.onFailure(new IOException("io"));
        assertTrue(encoder.pendingBuffers.isEmpty());
        assertEquals(0, encoder.errorCode);
        assertEquals("io", encoder.errorMessage);
        // CodecException is built through its non-public constructor, to check that codec failures
        // record code 1 and keep the exception itself.
        java.lang.reflect.Constructor<MediaCodec.CodecException> make =
                MediaCodec.CodecException.class.getDeclaredConstructor(int.class, int.class, String.class);
        make.setAccessible(true);
        MediaCodec.CodecException codec = make.newInstance(-1, 0, "codec");
        done.onFailure(codec);
        assertEquals(1, encoder.errorCode);
        assertSame(codec, encoder.error);
        assertEquals("codec", encoder.errorMessage);
    }
}
