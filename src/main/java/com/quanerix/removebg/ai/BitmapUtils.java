/*
 * Null-passing wrappers around Bitmap's crop and scale factories: a null bitmap gives null, and
 * any other input gives the platform call's result.
 */
package com.quanerix.removebg.ai;

import android.graphics.Bitmap;

public class BitmapUtils {

    public static Bitmap createClippedBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // The filter flag set to true makes the scaled pixels smoothed rather than picked from the
        // nearest pixel.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
