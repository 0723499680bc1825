/*
 * Pairs a recording's output with a stats snapshot; dispatched when a recording starts and
 * finishes.
 */
package recording;

public class RecordingEvent {
    public final RecordingOutput output;
    public final RecordingStats stats;

    public RecordingEvent(RecordingOutput output, RecordingStats stats) {
        this.output = output;
        this.stats = stats;
    }
}
