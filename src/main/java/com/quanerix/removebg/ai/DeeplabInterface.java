/*
 * Segmenter contract: load with a Context, report the square input size, turn a bitmap into a
 * mask.
 */
package com.quanerix.removebg.ai;

import android.content.Context;
import android.graphics.Bitmap;

public interface DeeplabInterface {

    boolean initialize(Context context);

    int getInputSize();

    Bitmap segment(Bitmap bitmap);
}
