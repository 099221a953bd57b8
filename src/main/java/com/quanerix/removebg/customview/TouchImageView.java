/*
 * All placement lives in one matrix. fitImage rebuilds it from scratch whenever the drawable, the
 * view size or setZoom changes, which drops any pan and re-centres the image. Pinch and drag
 * gestures apply small post-scale or post-translate steps to it, then fixTranslation clamps it and
 * setImageMatrix applies it. normalizedZoom is shared by fitImage and ScaleListener, so a refit
 * keeps the zoom the user reached.
 */
package com.quanerix.removebg.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows its image fitted into the view and lets it be zoomed with two fingers and moved; one
 * finger moves it only while pan is on. The zoom of setZoom is relative to the fitted size, while
 * getCurrentZoom and getTransForm give the matrix from image pixels to view pixels.
 */
public class TouchImageView extends AppCompatImageView {
    /**
     * Zoom limits relative to the fitted size: 1 is fitted, 8 is eight times that.
     */
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 8f;

    private final Matrix matrix = new Matrix();
    /**
     * A shared scratch array; each reader fills it from the matrix right before reading it.
     */
    private final float[] values = new float[9];
    /**
     * The zoom on top of the fit scale, always kept inside MIN_ZOOM..MAX_ZOOM by setZoom and
     * onScale.
     */
    private float normalizedZoom = 1f;
    private boolean pan;
    private ScaleGestureDetector scaleDetector;
    /**
     * The focus point from the last event; each move pans by the distance from this point.
     */
    private final PointF last = new PointF();

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // With the MATRIX scale type the view draws with the matrix set here instead of its own
        // scaling.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view size is known only from here on; before layout, getWidth is 0 and fitImage
        // returns early.
        fitImage();
    }

    public void setZoom(float zoom) {
        // Clamped, so setZoom(10) becomes 8 and setZoom(0.5) becomes 1; the image is then
        // re-centred.
        normalizedZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        fitImage();
    }

    public void setPan(boolean pan) {
        this.pan = pan;
    }

    public float getCurrentZoom() {
        matrix.getValues(values);
        // Gives the full image-to-view scale, fit included. A 1000 px wide image in a 500 px view
        // at zoom 2 gives 1.0. Reading X is enough because the scale is always equal on both axes.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Where the image's top-left corner lies in view pixels: view point = image point ×
     * getCurrentZoom() + this offset.
     */
    public PointF getTransForm() {
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    /**
     * Fits the image into the view at the current zoom, centred.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // The matrix can be null because the superclass constructor may call setImageDrawable (for
        // example from a src attribute) before this class's fields are set.
        if (matrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // For example, a 1000×500 image in a 400×400 view gives min(0.4, 0.8) = 0.4, so the
        // content is 400×200 at translate (0, 100).
        float fitScale = Math.min((float) getWidth() / drawableWidth, (float) getHeight() / drawableHeight);
        float scale = fitScale * normalizedZoom;
        matrix.setScale(scale, scale);
        // At zoom 2 the same image scales by 0.8 to 800×400, and the translate (−200, 0) keeps it
        // centred.
        matrix.postTranslate((getWidth() - drawableWidth * scale) / 2, (getHeight() - drawableHeight * scale) / 2);
        setImageMatrix(matrix);
    }

    /**
     * Keeps the image covering the view where it is larger than the view, centred where it is
     * smaller.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        matrix.getValues(values);
        float contentWidth = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float contentHeight = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        float dx = correction(values[Matrix.MTRANS_X], getWidth(), contentWidth);
        float dy = correction(values[Matrix.MTRANS_Y], getHeight(), contentHeight);
        // Both corrections are applied as one extra translation on top of the gesture's change.
        matrix.postTranslate(dx, dy);
    }

    /**
     * Returns how far to move along one axis. With viewSize 400 and content 800, the translate may
     * range from −400 to 0, so 30 gives −30, −450 gives 50, and −100 gives 0.
     */
    private float correction(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            // Content that fits is centred: view 400 and content 200 need a translate of 100, so
            // the result is 100 − trans.
            return (viewSize - contentSize) / 2 - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        if (trans < viewSize - contentSize) {
            return viewSize - contentSize - trans;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, so onScale can change the matrix before the pan
        // below adds its change.
        scaleDetector.onTouchEvent(event);
        PointF focus = focusOf(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            // Resetting the focus when a finger goes down or up stops a jump, because the mean
            // point moves when the pointer count changes.
            case MotionEvent.ACTION_POINTER_UP:
                last.set(focus);
                break;
            case MotionEvent.ACTION_MOVE:
                // With two or more fingers the moving focus pans the image along with the pinch; a
                // single finger pans only when pan is on.
                if (event.getPointerCount() > 1 || pan) {
                    matrix.postTranslate(focus.x - last.x, focus.y - last.y);
                    fixTranslation();
                    setImageMatrix(matrix);
                }
                last.set(focus);
                break;
            default:
                break;
        }
        // Consumes every event so that later moves of the same gesture keep arriving.
        return true;
    }

    /**
     * The mean position of the pointers that stay down.
     */
    private PointF focusOf(MotionEvent event) {
        // On ACTION_POINTER_UP the lifted pointer is still in the event. Skipping it makes the
        // focus match the fingers that stay, which keeps the next move from jumping.
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        // Falls back to the first pointer if no pointer remains to average.
        return count == 0 ? new PointF(event.getX(), event.getY()) : new PointF(sumX / count, sumY / count);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            // For example, zoom 7 with factor 1.5 gives 10.5, which is clamped to 8. The factor
            // then becomes 8/7, so the matrix grows by exactly the clamped amount.
            float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, normalizedZoom * factor));
            factor = zoom / normalizedZoom;
            normalizedZoom = zoom;
            // Scaling around the pinch focus keeps the image point under the fingers in place
            // until fixTranslation adjusts it.
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            fixTranslation();
            setImageMatrix(matrix);
            return true;
        }
    }
}
