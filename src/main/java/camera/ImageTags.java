/*
 * Wraps a raw tag map as given, without copying it; empty shares an immutable empty map, so a put
 * on it throws UnsupportedOperationException.
 */
package camera;

import java.util.Collections;
import java.util.Map;

/**
 * Tags that a capture request attaches to its images.
 */
public class ImageTags {
    public static final ImageTags empty = new ImageTags(Collections.emptyMap());
    public final Map map;

    public ImageTags(Map map) {
        this.map = map;
    }
}
