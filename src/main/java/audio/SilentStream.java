/*
 * An AudioInput that yields silence, used in place of the microphone; start only clears the paused
 * flag.
 */
package audio;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads zeros, stamped with the time of the read, in place of the microphone.
 */
public class SilentStream implements AudioInput {
    public final AtomicBoolean paused = new AtomicBoolean(true);

    @Override
    public void start() {
        paused.set(false);
    }

    @Override
    public ReadResult read(ByteBuffer buffer) {
        // Fills every remaining byte with zero, then restores the position, so the caller sees the
        // zeros as unread data; for example, a buffer at position 4 with limit 20 gets 16 zeros
        // and stays at 4.
        int size = buffer.remaining();
        int position = buffer.position();
        buffer.put(new byte[size]);
        buffer.position(position);
        return new ReadResult(size, System.nanoTime());
    }
}
