/*
 * Holds the consumer that receives each CaptureError; it is fixed at construction.
 */
package capture;

import java.util.function.Consumer;

public class CaptureCallbacks {
    public final Consumer<CaptureError> errorConsumer;

    public CaptureCallbacks(Consumer<CaptureError> errorConsumer) {
        this.errorConsumer = errorConsumer;
    }
}
