// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo:android-image-cropper),
// which no registry serves. It shows a bitmap fitted into the view with a crop window over it; the
// window is dragged with a finger, keeps a fixed aspect ratio when one is set, and
// getCroppedImage() returns the bitmap's pixels inside it. Only the members this project calls.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private Bitmap bitmap;
    /** The crop window, in the bitmap's pixels. */
    private final Rect cropRect = new Rect();
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean autoZoomEnabled = true;
    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(Color.argb(119, 0, 0, 0));
    }

    /** Shows the bitmap with the crop window over the whole of it (cut to the ratio if fixed). */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            if (fixedAspectRatio) applyAspectRatio();
        }
        requestLayout();
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        if (fixedAspectRatio) applyAspectRatio();
        invalidate();
    }

    /** Fixes the window to x:y around its centre; a side that is not positive is ignored. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) return;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.fixedAspectRatio = true;
        applyAspectRatio();
        invalidate();
    }

    /**
     * This is stored but never read here, unlike the library, which zooms in and out as the crop
     * window changes size.
     */
    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        this.autoZoomEnabled = autoZoomEnabled;
    }

    /** Places the window on the given rectangle of the bitmap (kept inside it). */
    public void setCropRect(Rect rect) {
        if (bitmap == null || rect == null) return;
        cropRect.set(rect);
        if (!cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        if (fixedAspectRatio) applyAspectRatio();
        invalidate();
    }

    /** The pixels of the bitmap inside the crop window, or null when no bitmap is set. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || cropRect.isEmpty()) return null;
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    /**
     * Widens or heightens the window to the ratio so that it still covers what it covered, then
     * shrinks it to fit the bitmap and keeps its centre where the bitmap allows.
     */
    private void applyAspectRatio() {
        if (bitmap == null) return;
        float ratio = (float) aspectRatioX / aspectRatioY;
        float w = Math.max(cropRect.width(), 1);
        float h = Math.max(cropRect.height(), 1);
        if (w / h < ratio) w = h * ratio;
        else h = w / ratio;
        if (w > bitmap.getWidth()) {
            w = bitmap.getWidth();
            h = w / ratio;
        }
        if (h > bitmap.getHeight()) {
            h = bitmap.getHeight();
            w = h * ratio;
        }
        int width = Math.max(1, Math.round(w));
        int height = Math.max(1, Math.round(h));
        int left = clamp(Math.round(cropRect.exactCenterX() - width / 2f), bitmap.getWidth() - width);
        int top = clamp(Math.round(cropRect.exactCenterY() - height / 2f), bitmap.getHeight() - height);
        cropRect.set(left, top, left + width, top + height);
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }

    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float scale = scale();
        canvas.save();
        canvas.translate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        canvas.drawRect(0, 0, bw, cropRect.top, shadePaint);
        canvas.drawRect(0, cropRect.bottom, bw, bh, shadePaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, bw, cropRect.bottom, shadePaint);
        framePaint.setStrokeWidth(2 / scale);
        canvas.drawRect(cropRect, framePaint);
        canvas.restore();
    }

    /** Dragging anywhere on the view moves the crop window over the bitmap. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float scale = scale();
                int dx = Math.round((event.getX() - lastX) / scale);
                int dy = Math.round((event.getY() - lastY) / scale);
                if (dx != 0 || dy != 0) {
                    int left = clamp(cropRect.left + dx, bitmap.getWidth() - cropRect.width());
                    int top = clamp(cropRect.top + dy, bitmap.getHeight() - cropRect.height());
                    cropRect.offsetTo(left, top);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }
}
