package com.quanerix.passportsizephoto.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.quanerix.passportsizephoto.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Bitmap and file helpers shared by the edit, crop and share steps.
 */
public class ImageUtility {

    /** Flip codes taken by flipImage. */
    public static final int FLIP_VERTICAL = 1;
    public static final int FLIP_HORIZONTAL = 2;

    private static ImageUtility instance;

    private ImageUtility() {
    }

    public static ImageUtility getInstance() {
        if (instance == null) {
            instance = new ImageUtility();
        }
        return instance;
    }

    /** Screen width and height in pixels. */
    public int[] getScreenSize(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
    }

    /**
     * Built but not shown. The user can't cancel it, so the caller must show it and dismiss it in
     * code.
     */
    public KProgressHUD getProgressHud(Context context, String label) {
        return KProgressHUD.create(context)
                .setLabel(label)
                .setCancellable(false);
    }

    /**
     * Decodes the image at uri, turned upright by its EXIF orientation, and scales it to the largest
     * size that fits in width x height with its aspect ratio kept. Null if it can't be read.
     */
    public Bitmap setImageData(Uri uri, Context context, int width, int height) {
        // The stream is opened three times because each decode reads its stream to the end.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass allocates no pixels; it only fills outWidth and outHeight.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Decode no larger than needed: halve while the image stays at least twice the box.
            int sampleSize = 1;
            // Powers of two only. For example, 4000x3000 into a 1000x750 box gives 2, then 4
            // (1000x750), and stops before 8. Width and height must be positive.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            // New options so inJustDecodeBounds is off for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                // No readable EXIF: the image is taken as upright.
            }
            // rotateImage turns counter-clockwise, so -90 turns clockwise as EXIF ROTATE_90 asks,
            // and ROTATE_270 gets +90. Flipped orientations are left as decoded.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                bitmap = rotateImage(bitmap, -90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                bitmap = rotateImage(bitmap, 180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                bitmap = rotateImage(bitmap, 90);
            }
            // Sampling leaves the image up to twice the box; this brings it to an exact fit.
            return resizeBitmap(bitmap, width, height);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Scales the bitmap to the largest size that fits in maxWidth x maxHeight, keeping its aspect ratio. */
    public Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Smaller images are enlarged too. For example, 1000x750 into 600x600 takes min(0.6, 0.8)
        // = 0.6, giving 600x450. Each side is at least 1 px.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int newWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int newHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        if (newWidth == bitmap.getWidth() && newHeight == bitmap.getHeight()) {
            // Returns the same object when no scaling is needed, so the caller may not hold a
            // separate copy.
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /** Writes the bitmap to path at full quality; true when written. */
    public boolean saveBitmapToPath(Bitmap.CompressFormat format, Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            // Overwrites any file at path. False also when compress itself fails.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Opens the share chooser for the image at path (a file path or a content/file Uri string). */
    public void shareImage(Context context, String path) {
        Uri uri;
        // Uri strings are used as they are. Plain paths go through the FileProvider, whose
        // authority must match the manifest and which covers only its configured folders.
        if (path.startsWith("content:") || path.startsWith("file:")) {
            uri = Uri.parse(path);
        } else {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(path));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.edit_share_via));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that isn't an Activity needs a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** The highlighted icon of each adjustment, in the order of EffectsHelper.adjustEffectConfigs. */
    public ArrayList<Integer> getAdjustIconToggle() {
        // Read by the same index as EffectsHelper.adjustEffectConfigs, so both must keep the same
        // order.
        ArrayList<Integer> toggleIcons = new ArrayList<>();
        toggleIcons.add(R.drawable.ic_effect_brightness1);
        toggleIcons.add(R.drawable.ic_effect_contrast1);
        toggleIcons.add(R.drawable.ic_effect_saturation1);
        toggleIcons.add(R.drawable.ic_effect_exposure1);
        toggleIcons.add(R.drawable.ic_effect_hue1);
        toggleIcons.add(R.drawable.ic_effect_sharpen1);
        return toggleIcons;
    }

    /** Rotates by degrees counter-clockwise (90 turns the image to the left). */
    public Bitmap rotateImage(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        // Matrix turns clockwise for positive angles.
        matrix.postRotate(-degrees);
        // A quarter turn swaps width and height in the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Mirrors the bitmap: FLIP_HORIZONTAL swaps left and right, FLIP_VERTICAL top and bottom. */
    public Bitmap flipImage(Bitmap bitmap, int type) {
        Matrix matrix = new Matrix();
        if (type == FLIP_HORIZONTAL) {
            // createBitmap places the mirrored result back at the origin, so no translate is
            // needed.
            matrix.preScale(-1.0f, 1.0f);
        } else if (type == FLIP_VERTICAL) {
            matrix.preScale(1.0f, -1.0f);
        } else {
            // Unknown codes return the input bitmap itself.
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
