/*
 * Tracks one recording: its output, the events dispatched to it, whether it persists, and its
 * error code.
 */
package recording;

import java.util.ArrayList;
import java.util.List;

/**
 * A recording, the events it has been sent and, once finished, its error code (-1 before).
 */
public class ActiveRecording {
    public final RecordingOutput output = new RecordingOutput();
    public final List<RecordingEvent> events = new ArrayList<>();
    public boolean persistent;
    public int error = -1;

    public void dispatch(RecordingEvent event, boolean always) {
        // Every event is appended, so events keeps the full dispatch order.
        events.add(event);
    }
}
