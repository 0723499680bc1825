/*
 * Immutable outcome of one read: the byte count and its timestamp.
 */
package audio;

public class ReadResult {
    public final int size;
    public final long timestamp;

    public ReadResult(int size, long timestamp) {
        this.size = size;
        this.timestamp = timestamp;
    }
}
