package recording;

import camera.ImageQueue;

/**
 * The camera's image reader, handed in by the caller.
 */
public interface ImageSource extends ImageQueue {
}
