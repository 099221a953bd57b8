package com.quanerix.passportsizephoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The edit step's image view. setImageTilt turns the shown image about its centre and enlarges it
 * just enough that the turned image still covers the whole frame, so no empty corners show.
 * getBitmap renders what the view shows at the image's own size. A new image starts untilted.
 */
public class AdjustImageView extends AppCompatImageView {

    private float tiltAngle = 0f;
    private float tiltScale = 1f;

    public AdjustImageView(Context context) {
        super(context);
    }

    public AdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Cleared before the super call so a new image is never drawn with the previous image's
        // tilt.
        tiltAngle = 0f;
        tiltScale = 1f;
        super.setImageBitmap(bm);
    }

    /** Tilts by angle degrees (positive turns clockwise) an image of width x height. */
    public void setImageTilt(float angle, int width, int height) {
        // Only the size of the turn matters for the scale; the sign is used only by the rotation.
        double radians = Math.toRadians(Math.abs(angle));
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        tiltAngle = angle;
        // This is the turned image's bounding box over its own size, taking the larger ratio so
        // both sides stay covered. For example, 100x100 at 45° gives (70.7 + 70.7) / 100 = 1.414,
        // and 0° gives 1. Width and height must be non-zero.
        tiltScale = (float) Math.max((width * cos + height * sin) / width, (width * sin + height * cos) / height);
        invalidate();
    }

    /** What the view shows, tilt included, at the size of the shown image; null without one. */
    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Turned about the bitmap's centre, not the view's, because the result has the bitmap's
        // size. Parts turned past its edges are cut off.
        applyTilt(canvas, source.getWidth() / 2f, source.getHeight() / 2f);
        // Drawn at 0,0 without the view's image matrix, so only the tilt applies, not the view's
        // fit.
        canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private void applyTilt(Canvas canvas, float centerX, float centerY) {
        canvas.rotate(tiltAngle, centerX, centerY);
        canvas.scale(tiltScale, tiltScale, centerX, centerY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore keep the rotation and scale from carrying over to anything drawn on
        // this canvas afterwards.
        canvas.save();
        applyTilt(canvas, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
