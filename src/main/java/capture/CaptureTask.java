/*
 * Immutable description of one capture request: its id, plus a tag key and its values held as a
 * raw List.
 */
package capture;

import java.util.List;

public class CaptureTask {
    public final int requestId;
    public final String tagKey;
    public final List tagValues;

    public CaptureTask(int requestId, String tagKey, List tagValues) {
        this.requestId = requestId;
        this.tagKey = tagKey;
        this.tagValues = tagValues;
    }
}
