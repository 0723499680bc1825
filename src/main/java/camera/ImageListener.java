/*
 * Callback told when an ImageQueue has an image ready to acquire.
 */
package camera;

public interface ImageListener {
    void onImageAvailable(ImageQueue queue);
}
