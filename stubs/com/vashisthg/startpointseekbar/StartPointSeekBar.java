// Stand-in for the startpointseekbar library, which no registry serves: a slider over a float
// range whose highlighted part runs from a start point to the thumb, with only the members this
// project calls.
package com.vashisthg.startpointseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class StartPointSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onOnSeekBarValueChange(StartPointSeekBar bar, float value);

        void onStopTrackingTouch(StartPointSeekBar bar, float progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float absoluteMin = -100f;
    private float absoluteMax = 100f;
    private float startValue = 0f;
    private float value = 0f;
    private OnSeekBarChangeListener listener;

    public StartPointSeekBar(Context context) {
        this(context, null);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No custom layout attributes are read, so the range is -100 to 100 from 0 until
     * setAbsoluteMinMaxValue; the real view can take its range from them.
     */
    public StartPointSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** Sets the range and the point the highlighted part starts from. */
    public void setAbsoluteMinMaxValue(float min, float max, float start) {
        absoluteMin = min;
        absoluteMax = max;
        startValue = clamp(start);
        value = clamp(value);
        invalidate();
    }

    public void setProgress(float progress) {
        value = clamp(progress);
        invalidate();
    }

    public float getProgress() {
        return value;
    }

    private float clamp(float v) {
        return Math.max(absoluteMin, Math.min(absoluteMax, v));
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float valueToX(float v) {
        float left = getPaddingLeft() + thumbRadius();
        float right = getWidth() - getPaddingRight() - thumbRadius();
        return left + (v - absoluteMin) / (absoluteMax - absoluteMin) * (right - left);
    }

    private float xToValue(float x) {
        float left = getPaddingLeft() + thumbRadius();
        float right = getWidth() - getPaddingRight() - thumbRadius();
        if (right <= left) {
            return value;
        }
        return clamp(absoluteMin + (x - left) / (right - left) * (absoluteMax - absoluteMin));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(valueToX(absoluteMin), centerY, valueToX(absoluteMax), centerY, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawLine(valueToX(startValue), centerY, valueToX(value), centerY, paint);
        canvas.drawCircle(valueToX(value), centerY, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this, value);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void trackTouch(MotionEvent event) {
        value = xToValue(event.getX());
        invalidate();
        if (listener != null) {
            listener.onOnSeekBarValueChange(this, value);
        }
    }
}
