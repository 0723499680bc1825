/*
 * Immutable capture spec holding the tags to attach to captured images.
 */
package camera;

public class CaptureSpec {
    public final ImageTags tags;

    public CaptureSpec(ImageTags tags) {
        this.tags = tags;
    }
}
