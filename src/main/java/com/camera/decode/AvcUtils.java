/*
 * Converts an NV12 frame to an ARGB_8888 Bitmap pixel by pixel with integer arithmetic, one UV
 * pair shared per 2x2 block.
 */
package com.camera.decode;

import android.graphics.Bitmap;

/**
 * Conversions of decoded video frames.
 */
public class AvcUtils {

    /**
     * An NV12 frame (width*height Y bytes, then interleaved U,V bytes at half resolution) as an
     * ARGB bitmap; null when the data is too short for the size.
     */
    public static Bitmap NV12ToBitmap(byte[] nv12, int width, int height) {
        if (nv12 == null || width <= 0 || height <= 0 || nv12.length < width * height * 3 / 2) {
            return null;
        }
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            // Each chroma row serves two image rows: rows 4 and 5 both read the UV row starting at
            // frameSize + 2 * width.
            int uvRow = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = (nv12[j * width + i] & 0xff) - 16;
                if (y < 0) {
                    y = 0;
                }
                // Clearing the low bit makes columns 2k and 2k+1 share the U at the even offset
                // and the V after it.
                int uvIndex = uvRow + (i & ~1);
                int u = (nv12[uvIndex] & 0xff) - 128;
                int v = (nv12[uvIndex + 1] & 0xff) - 128;
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                // Each channel is clamped to 0..262143 (18 bits), and its bits 10 to 17 become the
                // 8-bit value: r << 6 moves them to 16..23, g >> 2 to 8..15 and b >> 10 to 0..7.
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        if (value < 0) {
            return 0;
        }
        return value > 262143 ? 262143 : value;
    }
}
