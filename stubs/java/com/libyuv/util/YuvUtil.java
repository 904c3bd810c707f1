// Replacement for the native com.libyuv.util.YuvUtil wrapper over libyuv's RGB565ToI420, in plain Java:
// BT.601 studio-swing Y, U and V (as libyuv), chroma averaged over 2x2 blocks.
package com.libyuv.util;

public class YuvUtil {

    /**
     * Converts RGB_565 pixels (little-endian 16-bit words, red in the top 5 bits, as Bitmap.copyPixelsToBuffer
     * gives them) into I420: the Y plane, then U, then V, each chroma plane (width+1)/2 by (height+1)/2.
     */
    public static void rgb565ToI420(byte[] rgb565, byte[] i420, int srcStride, int width, int height) {
        int halfWidth = (width + 1) / 2;
        int halfHeight = (height + 1) / 2;
        int uOffset = width * height;
        int vOffset = uOffset + halfWidth * halfHeight;
        int[] rgb = new int[3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                readPixel(rgb565, y * srcStride + x * 2, rgb);
                i420[y * width + x] = (byte) (((66 * rgb[0] + 129 * rgb[1] + 25 * rgb[2] + 128) >> 8) + 16);
            }
        }
        for (int cy = 0; cy < halfHeight; cy++) {
            for (int cx = 0; cx < halfWidth; cx++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int y = cy * 2; y < Math.min(cy * 2 + 2, height); y++) {
                    for (int x = cx * 2; x < Math.min(cx * 2 + 2, width); x++) {
                        readPixel(rgb565, y * srcStride + x * 2, rgb);
                        r += rgb[0];
                        g += rgb[1];
                        b += rgb[2];
                        n++;
                    }
                }
                r = (r + n / 2) / n;
                g = (g + n / 2) / n;
                b = (b + n / 2) / n;
                int i = cy * halfWidth + cx;
                i420[uOffset + i] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                i420[vOffset + i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            }
        }
    }

    private static void readPixel(byte[] rgb565, int offset, int[] rgb) {
        int p = (rgb565[offset] & 0xFF) | ((rgb565[offset + 1] & 0xFF) << 8);
        int r5 = p >> 11;
        int g6 = (p >> 5) & 0x3F;
        int b5 = p & 0x1F;
        rgb[0] = (r5 << 3) | (r5 >> 2);
        rgb[1] = (g6 << 2) | (g6 >> 4);
        rgb[2] = (b5 << 3) | (b5 >> 2);
    }
}
