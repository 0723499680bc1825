/*
 * Fixed 256 x 360 geometry shapes every BMP written; getBmpWith8 lays out the whole file in a
 * little-endian buffer and writes it in a single call.
 */
package com.fentavel.sdk.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BitmapUtils {
    private static final int WIDTH = 256;
    private static final int HEIGHT = 360;

    /**
     * Writes image, WIDTH x HEIGHT grey bytes with the top row first, to path as an 8-bit BMP:
     * file header, info header, a 256-entry grey palette, then the rows bottom-up, each padded to
     * a multiple of 4 bytes.
     */
    public void getBmpWith8(byte[] image, String path) throws IOException {
        // Rounds the row up to a multiple of 4: (256 + 3) & ~3 = 256, so there is no padding here;
        // a width of 250 would give 252 and 2 pad bytes per row.
        int rowSize = (WIDTH + 3) & ~3;
        // Pixel data starts after 14 header bytes, 40 info bytes and 1024 palette bytes, at offset
        // 1078.
        int offset = 14 + 40 + 256 * 4;
        // The total is 1078 + 256 * 360 = 93238 bytes; allocate zero-fills the buffer, so the
        // reserved fields and padding need no writes.
        ByteBuffer bmp = ByteBuffer.allocate(offset + rowSize * HEIGHT).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(offset);
        // A positive height marks bottom-up rows; then 1 plane, 8 bits per pixel, compression 0,
        // the image size, two zero resolutions and 256 colours used.
        bmp.putInt(40).putInt(WIDTH).putInt(HEIGHT).putShort((short) 1).putShort((short) 8)
                .putInt(0).putInt(rowSize * HEIGHT).putInt(0).putInt(0).putInt(256).putInt(0);
        for (int i = 0; i < 256; i++) {
            bmp.put((byte) i).put((byte) i).put((byte) i).put((byte) 0);
        }
        for (int y = HEIGHT - 1; y >= 0; y--) {
            // Row y starts at y * WIDTH, so image must hold at least WIDTH * HEIGHT bytes, or put
            // throws IndexOutOfBoundsException.
            bmp.put(image, y * WIDTH, WIDTH);
            bmp.position(bmp.position() + rowSize - WIDTH);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bmp.array());
        }
    }
}
