/*
 * Contract for a queue of camera images: acquire the latest or next frame, read its geometry,
 * format, capacity and surface, and set or clear a listener that runs on a given executor.
 */
package camera;

import android.view.Surface;

import imaging.ImageFrame;

import java.util.concurrent.Executor;

public interface ImageQueue {
    ImageFrame acquireLatestImage();

    ImageFrame acquireNextImage();

    void close();

    int getWidth();

    int getHeight();

    int getFormat();

    int getCapacity();

    Surface getSurface();

    void setListener(ImageListener listener, Executor executor);

    void clearListener();
}
