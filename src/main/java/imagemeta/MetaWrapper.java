/*
 * Gives access to a frame's info; getTimestamp reads the wrapped FrameInfo, so frameInfo must not
 * be null.
 */
package imagemeta;

import frameinfo.FrameInfo;

public class MetaWrapper {
    public final FrameInfo frameInfo;

    public MetaWrapper(FrameInfo frameInfo) {
        this.frameInfo = frameInfo;
    }

    public long getTimestamp() {
        return frameInfo.timestamp;
    }
}
