/*
 * A process-wide holder of bitmap helpers with no state of its own. One helper reads an image from
 * a content URI, optionally downsampled. Others save bitmaps, trim transparent borders, blur a
 * mask, apply a mask's alpha to an image, and delete working files by name prefix. Each pixel
 * operation copies the whole bitmap into int arrays with getPixels and writes a new ARGB_8888
 * bitmap, so it needs memory for several full-size arrays at once.
 */
package com.quanerix.removebg.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.quanerix.removebg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtility {
    private static final String TAG = "ImageUtility";
    /**
     * A radius of 2 means each blur pass averages a window of up to 5 pixels.
     */
    private static final int BLUR_RADIUS = 2;
    private static ImageUtility instance;

    private ImageUtility() {
    }

    public static synchronized ImageUtility getInstance() {
        if (instance == null) {
            instance = new ImageUtility();
        }
        return instance;
    }

    public KProgressHUD getProgressHud(Context context) {
        // A new HUD is built on each call and is not cancellable, so the caller must show it and
        // also dismiss it.
        return KProgressHUD.create(context)
                .setLabel(context.getString(R.string.please_wait_removebg))
                .setCancellable(false);
    }

    /**
     * Reads the image behind the uri. A width and height above 0 bound its size (it is scaled
     * down by a power of two until it fits); 0 keeps the full size.
     */
    public Bitmap setImageData(Uri uri, Context context, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (reqWidth > 0 && reqHeight > 0) {
                // The first pass reads only the image's size and decodes no pixels.
                options.inJustDecodeBounds = true;
                try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(inputStream, null, options);
                }
                int sampleSize = 1;
                // Stops at the largest power of two that keeps both sides at or above the request.
                // For a 4000×3000 image and a 1000×1000 request, 2 passes (2000, 1500) but 4 fails
                // (750 < 1000), so the image decodes at about 2000×1500.
                while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                    sampleSize *= 2;
                }
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
            }
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The stream is opened again because the size pass used up the first one.
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(inputStream, null, options);
            }
        } catch (IOException e) {
            Log.e(TAG, "image not read: " + uri, e);
            return null;
        }
    }

    /**
     * Returns the absolute path, or null when the file cannot be opened or written; callers must
     * check for null.
     */
    public String saveBitmapToFile(File dir, String fileName, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(format, quality, outputStream);
            outputStream.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "image not saved: " + file, e);
            return null;
        }
    }

    /**
     * Cuts the bitmap to the smallest rectangle holding all its visible pixels; null when every
     * pixel is fully transparent.
     */
    public Bitmap cropBitmapTransparency(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The minimums start past the end and the maximums start at −1, so the first visible pixel
        // sets all four; maxX still at −1 means no pixel was visible.
        int minX = width, minY = height, maxX = -1, maxY = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Any alpha above 0 counts as visible, even 1.
                if (Color.alpha(pixels[y * width + x]) != 0) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (maxX < 0) {
            return null;
        }
        // For example, visible pixels spanning x 10..19 and y 5..7 give a 10×3 bitmap cut from
        // (10, 5).
        return Bitmap.createBitmap(bitmap, minX, minY, maxX - minX + 1, maxY - minY + 1);
    }

    /**
     * Softens the edges of a mask with a box blur of BLUR_RADIUS pixels on each channel, done
     * once across and once down.
     */
    public Bitmap blur(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] across = new int[pixels.length];
        // A separable box blur: the horizontal pass writes into across, then the vertical pass
        // reads from it.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row pass: start is the first index of the row and the step is 1.
                across[y * width + x] = average(pixels, y * width, 1, x, width);
            }
        }
        int[] down = new int[pixels.length];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Column pass: start is column x and the step is width, so i walks down the
                // column.
                down[y * width + x] = average(across, x, width, y, height);
            }
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(down, 0, width, 0, 0, width, height);
        return blurred;
    }

    private int average(int[] pixels, int start, int step, int index, int count) {
        int a = 0, r = 0, g = 0, b = 0, n = 0;
        // The window is cut off at the edges, so edge pixels average fewer values: x = 0 averages
        // indices 0..2 with n = 3.
        for (int i = Math.max(0, index - BLUR_RADIUS); i <= Math.min(count - 1, index + BLUR_RADIUS); i++) {
            int pixel = pixels[start + i * step];
            a += Color.alpha(pixel);
            r += Color.red(pixel);
            g += Color.green(pixel);
            b += Color.blue(pixel);
            n++;
        }
        // n is at least 1 because index itself is always inside the window. Integer division
        // rounds each channel down.
        return Color.argb(a / n, r / n, g / n, b / n);
    }

    /**
     * Keeps the image where the mask is opaque: each pixel's alpha is multiplied by the mask's
     * alpha at the same place. Both bitmaps have the same size.
     */
    public Bitmap cropBitmapWithMask(Bitmap original, Bitmap mask) {
        if (original == null || mask == null) {
            return null;
        }
        int width = original.getWidth();
        int height = original.getHeight();
        int[] pixels = new int[width * height];
        // Sizes come from the original, so a smaller mask makes getPixels throw.
        int[] maskPixels = new int[width * height];
        original.getPixels(pixels, 0, width, 0, 0, width, height);
        mask.getPixels(maskPixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha 200 under mask alpha 128 gives 200·128/255 = 100 after integer division; a
            // mask alpha of 0 always gives 0.
            int alpha = Color.alpha(pixels[i]) * Color.alpha(maskPixels[i]) / 255;
            // The colour channels are copied unchanged; only the alpha byte is replaced.
            pixels[i] = (alpha << 24) | (pixels[i] & 0x00FFFFFF);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Removes the working copies PreviewActivity saves in the pictures folder: the original
     * ("o_image") and the cut-out ("r_image").
     */
    public void deleteExternalFileContent(Context context) {
        deleteFiles(context, "o_image", "r_image");
    }

    /**
     * Removes the copies handed to the colour screen ("temp_bmp_123").
     */
    public void deleteColorScreenCopies(Context context) {
        deleteFiles(context, "temp_bmp_123");
    }

    private void deleteFiles(Context context, String... prefixes) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is not available, and listFiles
        // returns null when it cannot list the folder; both cases do nothing.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            for (String prefix : prefixes) {
                // Only plain files directly inside the pictures folder are matched, so subfolders
                // such as RemoveBgImage and their contents stay. Failed deletions are ignored.
                if (file.isFile() && file.getName().startsWith(prefix)) {
                    file.delete();
                }
            }
        }
    }
}
