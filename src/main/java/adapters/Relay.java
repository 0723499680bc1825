/*
 * An ImageListener that dispatches on kind; every kind but 5 ignores the notice, and kind 5
 * reports target rather than the queue passed in, so the listener sees the queue the relay was
 * built for.
 */
package adapters;

import camera.ImageListener;
import camera.ImageQueue;

/**
 * Kind 5 tells the listener in extra that the queue in target has an image.
 */
public class Relay implements ImageListener {
    public final int kind;
    public final Object target;
    public final Object extra;

    public Relay(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void onImageAvailable(ImageQueue queue) {
        if (kind == 5) {
            ((ImageListener) extra).onImageAvailable((ImageQueue) target);
        }
    }
}
