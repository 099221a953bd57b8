/*
 * Draws the image first and then lays a grid of thirds over it. The grid is two vertical and two
 * horizontal white lines, and their positions follow the view's current size on every draw.
 */
package com.quanerix.passportsizephoto.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Guide lines laid over the image while it is tilted: a grid of thirds, to line the photo up by.
 */
public class GuidelineImageView extends AppCompatImageView {

    /**
     * The loop runs i = 1 and 2, giving lines at one third and two thirds. On a 300-pixel-wide
     * view, for example, these fall at x = 100 and 200.
     */
    private static final int DIVISIONS = 3;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GuidelineImageView(Context context) {
        this(context, null);
    }

    public GuidelineImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuidelineImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setColor(Color.WHITE);
        // A stroke width equal to the display density makes each line one dp thick on any screen.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the lines sit on top of it.
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        for (int i = 1; i < DIVISIONS; i++) {
            float x = width * i / DIVISIONS;
            float y = height * i / DIVISIONS;
            canvas.drawLine(x, 0, x, height, linePaint);
            canvas.drawLine(0, y, width, y, linePaint);
        }
    }
}
