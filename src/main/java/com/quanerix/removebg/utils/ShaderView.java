/*
 * Draws a round preview disc in the top-left or top-right corner: a checkered background, a fill
 * from a caller-supplied shader paint, a brush outline (square or circle) and a ring image on top.
 * initVariables builds the background disc, the ring bitmap and the outline paint once, at
 * construction. updateShaderView stores the paint, brush size, side, shape and rotation, then
 * redraws. onDraw paints nothing until it is visible and a paint has been set, and it turns the
 * whole view about the disc's centre.
 */
package com.quanerix.removebg.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.quanerix.removebg.R;

public class ShaderView extends AppCompatImageView {
    private Context context;
    Bitmap bgCircleBit = null;
    private int screenWidth;
    /**
     * bitmappx is the disc's 150dp diameter in pixels and canvaspx is 75dp, its radius and centre
     * coordinate; at density 3 they are 450 and 225.
     */
    int canvaspx, bitmappx;
    private Paint shaderPaint = null;
    private Paint bPaint = null;
    /**
     * Only updateShaderView and setShaderVisiblity change this flag, and onDraw skips all drawing
     * while it is false.
     */
    private boolean needToDraw = false;
    private boolean onLeft = false;
    private boolean isRectEnable = false;
    private int brushSize;
    private Bitmap circleOutlineBit;
    private float rotation;

    public ShaderView(Context context) {
        super(context);
        initVariables(context);
    }

    public ShaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initVariables(context);

    }

    public ShaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVariables(context);
    }

    /**
     * The context must be an Activity, because it is cast to one to read the window's display
     * width, which places the right-hand disc.
     */
    public void initVariables(Context context) {
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // Truncation to int can drop a fraction: at density 2.625, 150dp gives 393 and 75dp gives
        // 196.
        bitmappx = (int) dpToPx(context, 150);
        canvaspx = (int) dpToPx(context, 75);
        bgCircleBit = getBgCircleBit(context, R.drawable.tbg1);


        bPaint = new Paint();
        bPaint.setAntiAlias(true);
        bPaint.setColor(ContextCompat.getColor(context, R.color.graydark));
        bPaint.setAntiAlias(true);
        bPaint.setStyle(Paint.Style.STROKE);
        bPaint.setStrokeJoin(Paint.Join.MITER);
        // The outline stroke is 1.5dp wide, for example 3px at density 2.
        bPaint.setStrokeWidth((float) (dpToPx(getContext(), 1) * 1.5));
        circleOutlineBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle1);
        // Scaled to the disc's diameter so it overlays the background disc at the same offset.
        circleOutlineBit = Bitmap.createScaledBitmap(circleOutlineBit, bitmappx, bitmappx, true);
    }

    /**
     * Multiplies by the display density, so 150dp at density 3 gives 450px.
     */
    public float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return valueInDp * metrics.density;
    }

    public static Bitmap getTiledBitmap(Context context, int resId, int width, int height) {
        Rect rect = new Rect(0, 0, width, height);

        // Create a Paint object for filling shapes
        Paint paint = new Paint();

        // Load the tile bitmap resource
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps the tile at its raw pixel size, so the repeat pattern is not enlarged by the
        // density scaling of resources.
        options.inScaled = false;

        Bitmap tileBitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);

        // Create a new Bitmap with desired dimensions
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Create a Canvas to draw shapes and fill with the tile bitmap
        Canvas outputCanvas = new Canvas(outputBitmap);

        // Set the tile bitmap as the shader for the paint
        BitmapShader shader = new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(shader);

        // Fill the output bitmap with the tile shader
        outputCanvas.drawRect(rect, paint);

        return outputBitmap;
    }


    public Bitmap getBgCircleBit(Context context, int resId) {
        int wid = (int) dpToPx(context, 150);
        int hei = (int) dpToPx(context, 150);
        // The tiled square is cut to a circle using the circle drawable, scaled to the same size,
        // as the mask.
        Bitmap source = getTiledBitmap(context, resId, wid, hei);
        Bitmap layer = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle);
        Bitmap finalimage = Bitmap.createScaledBitmap(layer, wid, hei, true);
        return bitmapMasking(source, finalimage);
    }

    public Bitmap bitmapMasking(Bitmap firstImage, Bitmap secondImage)/*firstImage is actual image and secondImage is mask*/ {
        Bitmap result = Bitmap.createBitmap(firstImage.getWidth(), firstImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the already drawn image only where the mask has alpha and scales it by that
        // alpha, so pixels outside the mask's circle become transparent.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(firstImage, 0, 0, null);
        mCanvas.drawBitmap(secondImage, 0, 0, mPaint);
        mPaint.setXfermode(null);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needToDraw && shaderPaint != null) {
            if (onLeft) {
                canvas.drawBitmap(bgCircleBit, 0, 0, null);
                // A circle of radius canvaspx centred at (canvaspx, canvaspx) exactly fills the
                // disc with the caller's shader paint.
                canvas.drawCircle(canvaspx, canvaspx, canvaspx, shaderPaint);
                if (isRectEnable) {
                    // brushSize is the square's half side here and the circle's radius below, in
                    // pixels.
                    canvas.drawRect(canvaspx - brushSize, canvaspx - brushSize, canvaspx + brushSize, canvaspx + brushSize, bPaint);
                } else {
                    canvas.drawCircle(canvaspx, canvaspx, brushSize, bPaint);
                }
                canvas.drawBitmap(circleOutlineBit, 0, 0, null);
                // The pivot is the disc's centre, so the rotation angle turns the preview about
                // its own middle.
                this.setPivotX(bitmappx / 2);
                this.setPivotY(bitmappx / 2);
                this.setRotation(rotation);
            } else {
                // The right-hand disc sits at x = screenWidth - bitmappx; with a width of 1080 and
                // bitmappx 450 it starts at 630, and its centre is at 855.
                canvas.drawBitmap(bgCircleBit, screenWidth - bitmappx, 0, null);
                canvas.drawCircle(screenWidth - canvaspx, canvaspx, canvaspx, shaderPaint);
                if (isRectEnable) {
                    canvas.drawRect(screenWidth - canvaspx - brushSize, canvaspx - brushSize, screenWidth - canvaspx + brushSize, canvaspx + brushSize, bPaint);
                } else {
                    canvas.drawCircle(screenWidth - canvaspx, canvaspx, brushSize, bPaint);
                }
                canvas.drawBitmap(circleOutlineBit, screenWidth - bitmappx, 0, null);
                // Pivot at the right-hand disc's centre, 630 + 225 = 855 in the same example.
                this.setPivotX(screenWidth - bitmappx + bitmappx / 2);
                this.setPivotY(bitmappx / 2);
                this.setRotation(rotation);
            }
        }
    }

    /**
     * Every argument replaces the stored state, and invalidate schedules onDraw. Passing a null
     * paint keeps the preview hidden even when visibile is true.
     */
    public void updateShaderView(Paint whichPaint, int brushSize, boolean visibile, boolean onLeft, boolean isRectEnable, float rotationAngle) {
        this.needToDraw = visibile;
        this.onLeft = onLeft;
        this.isRectEnable = isRectEnable;
        this.shaderPaint = whichPaint;
        this.brushSize = brushSize;
        this.rotation = rotationAngle;
        invalidate();
    }

    /**
     * Changes only visibility, so the last paint, size, side, shape and rotation stay in effect
     * when the preview is shown again.
     */
    public void setShaderVisiblity(boolean visibility) {
        this.needToDraw = visibility;
        invalidate();
    }


}
