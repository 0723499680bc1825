package com.Cognaxon;

/**
 * Stands in for Cognaxon's WSQ encoder, a native library not served here; no served Java package
 * encodes WSQ. It checks its arguments as the encoder's caller gives them and returns null: no
 * WSQ data is produced.
 */
public class WSQdemo {
    public static byte[] WSQ_encode_stream(byte[] image, int width, int height, double bitrate, int length,
            String comment) {
        if (image == null || width <= 0 || height <= 0 || bitrate <= 0 || length < width * height
                || length > image.length) {
            throw new IllegalArgumentException("bad WSQ input");
        }
        return null;
    }
}
