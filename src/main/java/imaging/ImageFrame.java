/*
 * Contract for one camera image: its size and its tagging info.
 */
package imaging;

import imagemeta.MetaWrapper;

/**
 * One image from the camera.
 */
public interface ImageFrame {
    int getWidth();

    int getHeight();

    MetaWrapper imageInfo();
}
