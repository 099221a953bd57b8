/*
 * Pure-Java bilinear resize of ARGB bitmaps. Each of the four channels is interpolated on its own
 * and without premultiplying, from the four nearest source pixels.
 */
package com.quanerix.removebg.ai;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageUtils {

    /**
     * Bilinear resize as TensorFlow's resize_bilinear does it (corners not aligned): the source
     * position of an output pixel is its index times in/out size.
     */
    public static Bitmap tfResizeBilinear(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        int inWidth = bitmap.getWidth();
        int inHeight = bitmap.getHeight();
        int[] in = new int[inWidth * inHeight];
        bitmap.getPixels(in, 0, inWidth, 0, 0, inWidth, inHeight);
        int[] out = new int[width * height];
        // For example, 257 → 514 gives a scale of 0.5, so output x = 3 samples at 1.5, halfway
        // between columns 1 and 2 (dx 0.5).
        float scaleX = (float) inWidth / width;
        float scaleY = (float) inHeight / height;

        for (int y = 0; y < height; y++) {
            float inY = y * scaleY;
            int y0 = (int) inY;
            // At the last row or column y1 equals y0, so the edge pixel is repeated instead of
            // reading past the array.
            int y1 = Math.min(y0 + 1, inHeight - 1);
            float dy = inY - y0;
            for (int x = 0; x < width; x++) {
                float inX = x * scaleX;
                int x0 = (int) inX;
                int x1 = Math.min(x0 + 1, inWidth - 1);
                float dx = inX - x0;

                int p00 = in[y0 * inWidth + x0];
                int p01 = in[y0 * inWidth + x1];
                int p10 = in[y1 * inWidth + x0];
                int p11 = in[y1 * inWidth + x1];

                out[y * width + x] = Color.argb(
                        lerp(Color.alpha(p00), Color.alpha(p01), Color.alpha(p10), Color.alpha(p11), dx, dy),
                        lerp(Color.red(p00), Color.red(p01), Color.red(p10), Color.red(p11), dx, dy),
                        lerp(Color.green(p00), Color.green(p01), Color.green(p10), Color.green(p11), dx, dy),
                        lerp(Color.blue(p00), Color.blue(p01), Color.blue(p10), Color.blue(p11), dx, dy));
            }
        }

        Bitmap resized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        resized.setPixels(out, 0, width, 0, 0, width, height);
        return resized;
    }

    /**
     * Interpolates across x on the top and bottom rows, then between those two results down y. For
     * c00 = 0, c01 = 255, dx = 0.5 and matching bottom values, the result is 127.5, which rounds
     * to 128.
     */
    private static int lerp(int c00, int c01, int c10, int c11, float dx, float dy) {
        float top = c00 + (c01 - c00) * dx;
        float bottom = c10 + (c11 - c10) * dx;
        return Math.round(top + (bottom - top) * dy);
    }
}
