package com.quanerix.removebg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Draws the brush over the image: a circle of radius width where the brush works, offset pixels
 * above the finger at (centerx, centery), and a dot at the finger when they differ.
 */
public class BrushImageView extends AppCompatImageView {
    /**
     * How far, in pixels, the circle is drawn above the finger; at 0 the circle sits on the finger
     * and no dot is drawn.
     */
    public float offset;
    public float centerx;
    public float centery;
    public float width;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushImageView(Context context) {
        super(context);
        init();
    }

    public BrushImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrushImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);
        circlePaint.setColor(Color.RED);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // width is used as the radius, so the circle spans twice width.
        canvas.drawCircle(centerx, centery - offset, width, circlePaint);
        // The dot marks the finger only when the circle has moved away from it.
        if (offset != 0) {
            canvas.drawCircle(centerx, centery, 6, dotPaint);
        }
    }
}
