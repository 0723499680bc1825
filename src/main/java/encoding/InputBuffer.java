/*
 * One encoder input buffer whose end is decided once through an atomic flag: the first call to
 * submit or cancel wins, and every later call returns false.
 */
package encoding;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One encoder input buffer: filled, then either submitted or cancelled, once.
 */
public class InputBuffer {
    public final ByteBuffer buffer;
    public final AtomicBoolean terminated = new AtomicBoolean();
    public long timestampUs;
    public boolean submitted;

    public InputBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public void setTimestampUs(long timestampUs) {
        this.timestampUs = timestampUs;
    }

    public boolean submit() {
        submitted = terminated.compareAndSet(false, true);
        return submitted;
    }

    public boolean cancel() {
        return terminated.compareAndSet(false, true);
    }
}
