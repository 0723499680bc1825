/*
 * An ImageFrame that wraps another but answers width, height and info from the Size and
 * MetaWrapper passed in, so it can report a size other than the inner image's.
 */
package imaging;

import android.util.Size;

import imagemeta.MetaWrapper;

/**
 * An image with its size and the info that tags it.
 */
public class TaggedImage implements ImageFrame {
    public final ImageFrame image;
    public final Size size;
    public final MetaWrapper info;

    public TaggedImage(ImageFrame image, Size size, MetaWrapper info) {
        this.image = image;
        this.size = size;
        this.info = info;
    }

    @Override
    public int getWidth() {
        return size.getWidth();
    }

    @Override
    public int getHeight() {
        return size.getHeight();
    }

    @Override
    public MetaWrapper imageInfo() {
        return info;
    }
}
