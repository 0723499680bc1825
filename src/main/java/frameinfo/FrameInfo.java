/*
 * Immutable frame metadata: its source, its tags and a timestamp, which MetaWrapper reads.
 */
package frameinfo;

import camera.ImageTags;

public class FrameInfo {
    public final Object source;
    public final ImageTags tags;
    public final long timestamp;

    public FrameInfo(Object source, ImageTags tags, long timestamp) {
        this.source = source;
        this.tags = tags;
        this.timestamp = timestamp;
    }
}
