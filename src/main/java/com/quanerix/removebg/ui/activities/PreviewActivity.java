/*
 * Loads a picked image, runs a segmentation model on it off the main thread to cut the subject out
 * of its background, and shows the cut-out in a zoomable view where the user erases parts or
 * paints them back with a brush. Touches on touchImageView become Paths in bitmap coordinates.
 * They are drawn live onto bitmapMaster through canvasMaster and stored with their width and erase
 * or restore flag, so undo and redo can rebuild the picture from lastEditedBitmap. Restore strokes
 * paint through a BitmapShader of the saved original photo, and a ShaderView shows a magnified
 * copy of the area under the finger. The edited bitmap is then written to a file and opened in
 * ChangeColorActivity, whose returned path is passed back to this activity's caller. onCreate must
 * run initView before setImageData and initBrushEraserViews, because both use the views it finds.
 */
package com.quanerix.removebg.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.quanerix.removebg.R;
import com.quanerix.removebg.ai.BitmapUtils;
import com.quanerix.removebg.ai.DeeplabInterface;
import com.quanerix.removebg.ai.DeeplabModel;
import com.quanerix.removebg.ai.ImageUtils;
import com.quanerix.removebg.customview.BrushImageView;
import com.quanerix.removebg.customview.TouchImageView;
import com.quanerix.removebg.utils.ImageUtility;
import com.quanerix.removebg.utils.ShaderView;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Edit state lives in fields shared by the touch listener, the seek bar listeners and the async
 * callbacks; segmentImage and checkBitmapTransaprency run on an Rx io thread and write cropped and
 * bitmapWithTransaparency, which the main thread reads in the subscribe callback.
 */
public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Full decoded picked image; it feeds the model, is saved as the original photo, and is
     * recycled once analysis succeeds.
     */
    Bitmap bmp;
    /**
     * Factor applied to the magnifier shader in updateShader; it stays at 1 here, so the magnifier
     * shows bitmap pixels unscaled.
     */
    float scale = 1;
    private RelativeLayout parentL;
    private RelativeLayout editParentLayout, editChildLayout;
    private TouchImageView touchImageView;
    BitmapShader shader;
    private ImageView ivPreviewBack, ivSelectOption;
    /**
     * A quarter of the brush size: initViews sets (70 - 20) / 4 = 12 at start, later updateBrush
     * uses 70 / 4 = 17; updateShader passes radious * 2.5 to the magnifier.
     */
    int radious;
    private TextView tvTitle, tvErase, tvRestore;
    private ImageView ivUndo, ivRedo;
    /**
     * Cut-out with transparent borders trimmed; only whether it is null matters, because
     * imageAnalysis recycles it right after the check.
     */
    Bitmap bitmapWithTransaparency;
    /**
     * The bitmap shown and edited; canvasMaster draws into it and the save button writes it to a
     * file.
     */
    private Bitmap bitmapMaster;
    KProgressHUD kProgressHUD;
    ProgressBar progressBar;
    int editParentHeight;
    int editParentWidth;
    /**
     * Original photo decoded back from originalPath; it backs shader, which restore strokes paint
     * with.
     */
    Bitmap editOriginalBitmap;
    private Bitmap resizedBitmap;
    /**
     * Model cut-out at full image size, or null when the model returned no mask.
     */
    Bitmap cropped;
    private int bmpWidth, bmpHeight;
    private BrushImageView brushImageView;
    String remBgPath = "", originalPath = "";
    File dir;
    private Canvas canvasMaster;
    //Eraser and brush stuff.............
    private boolean isImageResized;
    /**
     * initialDrawingCount counts move events since touch down, and at 20 isMultipleTouchErasing is
     * set so a second finger no longer switches to zoom; offset is the seek bar value in pixels
     * subtracted from touch y before drawing.
     */
    private int initialDrawingCount, initialDrawingCountLimit = 20, offset = 0;
    private RelativeLayout ivShader;
    private Path drawingPath;
    /**
     * Baseline that updateCanvas draws before replaying strokes; strokes pushed off the undo list
     * are baked into it.
     */
    private Bitmap lastEditedBitmap;
    private Point mainViewSize;
    private BitmapShader magnifyShader;
    private Paint shaderPaint;
    /**
     * isTouchOnBitmap records whether any point of the current stroke fell inside the bitmap;
     * strokes without such a point are not recorded.
     */
    private boolean isTouchOnBitmap, isMultipleTouchErasing;
    /**
     * Index i of paths, brushSizes and restoreStrokes describes one stroke, and the redo lists
     * mirror them, so every add or remove must touch all three together.
     */
    private ArrayList<Path> paths = new ArrayList<>(), redoPaths = new ArrayList<>();
    private Vector<Integer> brushSizes = new Vector<>(), redoBrushSizes = new Vector<>();
    private Vector<Boolean> restoreStrokes = new Vector<>(), redoRestoreStrokes = new Vector<>();
    private SeekBar seekBarBrushSize;
    private SeekBar seekBarBrushOffset;
    private int undoLimit = 10, screenWidth;
    private float brushSize = 70; //Seek bar progress is brushSize - 20
    /**
     * NONE when no finger is down, BRUSH while a one-finger stroke draws, ZOOM once a second
     * finger hands the gesture to touchImageView.
     */
    private int MODE = NONE;
    private static final int NONE = 0;
    private static final int BRUSH = 1;
    private static final int ZOOM = 2;
    private float currentx, currenty;
    /**
     * Brush width divided by zoom at stroke start, fixed for the whole stroke, so the line matches
     * the on-screen brush; e.g. 70 at zoom 2 gives 35 bitmap pixels.
     */
    private int updatedBrushSize;
    private ShaderView shaderView = null;
    /**
     * Which side of the screen the magnifier sits on; updateShader flips it when the finger comes
     * near it.
     */
    private boolean onLeft = true, isRectBrushEnable = false;
    private ActivityResultLauncher<Intent> changeBgColorResultLauncher;
    private ActivityResultRegistry mPreRegistry;
    public Uri imageUri;
    File fileToBeSaved;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so view inflation passes through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        mPreRegistry = getActivityResultRegistry();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        // Views must be found before the image is analysed and the brush is set up, since both use
        // them.
        initView();

        imageUri = getIntent().getData();
        Log.e("uri", imageUri + "");


        // App-specific pictures folder where the original, the cut-out and the temporary save are
        // written.
        dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        initProgressBar();
        // Starts loading the segmentation model on a background AsyncTask.
        initModel();
        setImageData(imageUri);

        initBrushEraserViews();
        // Registers the result handler for the colour screen opened by the save button.
        initLauncher();
    }

    private void initLauncher() {
        // Registers under the key "changeBg"; only a RESULT_OK with data forwards the returned
        // imgPath.
        changeBgColorResultLauncher = mPreRegistry.register("changeBg", new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                final Intent data = result.getData();
                if (data != null) {
                    moveBackToEditFrag(data.getStringExtra("imgPath"));
                }
            }
        });
    }

    private void moveBackToEditFrag(String imgPath) {
        // Wraps the file in a content URI from the app's FileProvider, authority package name plus
        // ".fileProvider", so the caller can open it; the raw path travels too as "imgPath" before
        // this activity finishes.
        Uri frontImageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(imgPath));
        Intent i = new Intent();
        i.setData(frontImageUri);
        i.putExtra("imgPath", imgPath);
        setResult(RESULT_OK, i);
        finish();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tvTitle);
        ivPreviewBack = findViewById(R.id.ivPreviewBack);
        ivSelectOption = findViewById(R.id.ivSelectOption);
        ivShader = findViewById(R.id.ivShader);
        // The magnifier view is built in code and stretched to fill the ivShader container.
        shaderView = new ShaderView(this);
        shaderView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ivShader.addView(shaderView);

        editParentLayout = findViewById(R.id.editParentLayout);
        parentL = findViewById(R.id.parentL);
        editChildLayout = findViewById(R.id.editChildLayout);
        touchImageView = findViewById(R.id.drawingImageView);
        brushImageView = findViewById(R.id.brushContainingView);

        tvErase = findViewById(R.id.tvErase);
        tvRestore = findViewById(R.id.tvRestore);

        ivUndo = findViewById(R.id.ivUndo);
        ivRedo = findViewById(R.id.ivRedo);

        seekBarBrushSize = findViewById(R.id.seekBarBrushSize);
        seekBarBrushOffset = findViewById(R.id.seekBarBrushAlpha);

        ivPreviewBack.setOnClickListener(this);
        ivSelectOption.setOnClickListener(this);
        tvErase.setOnClickListener(this);
        tvRestore.setOnClickListener(this);
        ivUndo.setOnClickListener(this);
        ivRedo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // The erase and restore buttons only swap colours; the chosen mode is read back later from
        // which label has white text.
        if (view.getId() == R.id.ivPreviewBack) {
            onBackPressed();
        } else if (view.getId() == R.id.ivSelectOption) {
            // Saves the current edited bitmap in the background, then opens the colour screen.
            new ImageSaveTempAsync(bitmapMaster).execute();
        } else if (view.getId() == R.id.tvErase) {
            tvErase.setBackgroundResource(R.drawable.blue_button_gradient);
            tvErase.setTextColor(ContextCompat.getColor(PreviewActivity.this, R.color.colorWhite));
            tvRestore.setBackgroundResource(R.drawable.gray_button_gradient);
            tvRestore.setTextColor(ContextCompat.getColor(PreviewActivity.this, R.color.colorBlack));

        } else if (view.getId() == R.id.tvRestore) {
            tvErase.setBackgroundResource(R.drawable.gray_button_gradient);
            tvErase.setTextColor(ContextCompat.getColor(PreviewActivity.this, R.color.colorBlack));
            tvRestore.setBackgroundResource(R.drawable.blue_button_gradient);
            tvRestore.setTextColor(ContextCompat.getColor(PreviewActivity.this, R.color.colorWhite));

        } else if (view.getId() == R.id.ivUndo) {
            undo();
        } else if (view.getId() == R.id.ivRedo) {
            redo();
        }
    }

    //Brush and Eraser Stuff..................................................................................................................................................
    private void initBrushEraserViews() {
        drawingPath = new Path();
        Display display = getWindowManager().getDefaultDisplay();
        mainViewSize = new Point();
        // Stores the display size in pixels in mainViewSize.
        display.getSize(mainViewSize);
        initViews();
    }

    private void initViews() {
        touchImageView.setOnTouchListener(new OnTouchListner());
        // Progress 0 to 150 maps to brushSize 20 to 170 through the +20 in
        // OnWidthSeekbarChangeListner, so the start value 70 sets progress 50.
        seekBarBrushSize.setMax(150);
        seekBarBrushSize.setProgress((int) (brushSize - 20));
        radious = (int) ((brushSize - 20) / 2 / 2);
        seekBarBrushSize.setOnSeekBarChangeListener(new OnWidthSeekbarChangeListner());
        // Offset range is 0 to 350 pixels, starting at 0.
        seekBarBrushOffset.setMax(350);
        seekBarBrushOffset.setProgress(offset);
        seekBarBrushOffset.setOnSeekBarChangeListener(new OnOffsetSeekbarChangeListner());
    }

    /**
     * Clears the whole history and disables both buttons; setBitMap calls it because strokes from
     * an earlier bitmap no longer apply.
     */
    public void resetPathArrays() {
        ivUndo.setEnabled(false);
        ivRedo.setEnabled(false);
        paths.clear();
        brushSizes.clear();
        restoreStrokes.clear();
        redoPaths.clear();
        redoBrushSizes.clear();
        redoRestoreStrokes.clear();
    }

    /**
     * Called when a new stroke starts, since redo would replay strokes over a picture that has
     * since changed.
     */
    public void resetRedoPathArrays() {
        ivRedo.setEnabled(false);
        redoPaths.clear();
        redoBrushSizes.clear();
        redoRestoreStrokes.clear();
    }

    /**
     * Moves the newest stroke from each list onto the redo lists and rebuilds the canvas; e.g.
     * with 3 strokes, the baseline plus the first 2 are redrawn, and the button disables when the
     * last one leaves.
     */
    public void undo() {
        int listSize = paths.size();
        if (listSize != 0) {
            if (listSize == 1) {
                ivUndo.setEnabled(false);
            }
            redoPaths.add(paths.remove(listSize - 1));
            redoBrushSizes.add(brushSizes.remove(listSize - 1));
            redoRestoreStrokes.add(restoreStrokes.remove(listSize - 1));
            if (!ivRedo.isEnabled()) {
                ivRedo.setEnabled(true);
            }
            updateCanvas();
        }
    }

    /**
     * Mirror of undo: moves the newest redo stroke back onto the history lists and replays all
     * strokes again.
     */
    public void redo() {
        int listSize = redoPaths.size();
        if (listSize != 0) {
            if (listSize == 1) {
                ivRedo.setEnabled(false);
            }
            paths.add(redoPaths.remove(listSize - 1));
            brushSizes.add(redoBrushSizes.remove(listSize - 1));
            restoreStrokes.add(redoRestoreStrokes.remove(listSize - 1));
            if (!ivUndo.isEnabled()) {
                ivUndo.setEnabled(true);
            }
            updateCanvas();
        }
    }

    /**
     * Recycles the previous bitmaps, then builds a fresh edit state from a mutable copy of bit.
     * lastEditedBitmap becomes the ARGB_8888 undo baseline, and bitmapMaster is a separate
     * ARGB_8888 bitmap drawn into by canvasMaster, so strokes never touch the baseline directly.
     */
    public void setBitMap(Bitmap bit) {
        isImageResized = false;
        if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
            resizedBitmap.recycle();
            resizedBitmap = null;
        }

        if (bitmapMaster != null && !bitmapMaster.isRecycled()) {
            bitmapMaster.recycle();
            bitmapMaster = null;
        }

        if (lastEditedBitmap != null && !lastEditedBitmap.isRecycled()) {
            lastEditedBitmap.recycle();
            lastEditedBitmap = null;
        }

        canvasMaster = null;

        resizedBitmap = bit.copy(bit.getConfig(), true);
        initEditView(resizedBitmap);
        // Centres the brush preview in the child layout at its current size.
        updateBrush((float) (editChildLayout.getWidth() / 2), (float) (editChildLayout.getHeight() / 2));
        lastEditedBitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmapMaster = Bitmap.createBitmap(lastEditedBitmap.getWidth(), lastEditedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvasMaster = new Canvas(bitmapMaster);
        canvasMaster.drawBitmap(lastEditedBitmap, 0, 0, null);
        touchImageView.setImageBitmap(bitmapMaster);
        // Resets zoom to 1, clears stroke history and turns panning off for the new image.
        touchImageView.setZoom(1.0f);
        resetPathArrays();
        touchImageView.setPan(false);
        brushImageView.invalidate();
    }

    /**
     * Places the brush preview at the finger and sizes it from brushSize; e.g. 70 gives a preview
     * width of 35 and radious 17.
     */
    public void updateBrush(float x, float y) {
        brushImageView.offset = offset;
        brushImageView.centerx = x;
        brushImageView.centery = y;
        brushImageView.width = brushSize / 2;
        radious = (int) ((brushSize / 2) / 2);
        brushImageView.invalidate();

    }

    /**
     * Starts a stroke in bitmap coordinates: subtract offset from y, subtract the view
     * translation, divide by zoom. E.g. touch (300, 500), offset 100, translation (50, 20), zoom 2
     * gives ((300 - 50) / 2, (500 - 100 - 20) / 2) = (125, 190).
     */
    private void moveTopoint(float x, float y) {
        float zoom = getImageViewZoom();
        y = y - offset;
        // Any new stroke discards the redo history.
        if (redoPaths.size() > 0) {
            resetRedoPathArrays();
        }
        PointF transform = getImageViewTranslation();
        x = (float) (x - transform.x) / zoom;
        y = (float) (y - transform.y) / zoom;
        drawingPath.moveTo((int) x, (int) y);
        updatedBrushSize = (int) (brushSize / zoom);

    }

    public float getImageViewZoom() {
        return touchImageView.getCurrentZoom();
    }

    public PointF getImageViewTranslation() {
        return touchImageView.getTransForm();
    }

    /**
     * Extends the stroke with the same coordinate mapping as moveTopoint, and counts move events
     * toward the 20 that lock out multi-finger zoom.
     */
    private void lineTopoint(Bitmap sourceBitmap, float x, float y) {
        if (initialDrawingCount < initialDrawingCountLimit) {
            initialDrawingCount++;
            if (initialDrawingCount == initialDrawingCountLimit)
                isMultipleTouchErasing = true;
        }

        float zoom = getImageViewZoom();
        y = y - offset;
        PointF transform = getImageViewTranslation();
        x = (int) ((x - transform.x) / zoom);
        y = (int) ((y - transform.y) / zoom);

        // A point counts as on the bitmap only when strictly inside its bounds, so a stroke
        // running along the edge at 0 is not kept.
        if (!isTouchOnBitmap)
            if (x > 0 && x < sourceBitmap.getWidth() && y > 0 && y < sourceBitmap.getHeight())
                isTouchOnBitmap = true;

        drawingPath.lineTo((int) x, (int) y);
    }

    /**
     * At 10 stored strokes, the oldest is first baked into lastEditedBitmap and then dropped, so
     * replaying the remaining strokes still gives the same picture.
     */
    private void addDrawingPathToArrayList() {
        if (paths.size() >= undoLimit) {
            updateLastEditedBitmapForUndoLimit();
            paths.remove(0);
            brushSizes.remove(0);
            restoreStrokes.remove(0);
        }
        // The first stroke in an empty history enables undo.
        if (paths.size() == 0) {
            ivUndo.setEnabled(true);
            ivRedo.setEnabled(false);
        }
        brushSizes.add(updatedBrushSize);
        // The touch listener restores while Restore is the highlighted choice, and erases otherwise.
        restoreStrokes.add(tvRestore.getCurrentTextColor() == ContextCompat.getColor(PreviewActivity.this, R.color.colorWhite));
        paths.add(drawingPath);
        // A new Path is needed so that later touches do not extend the stroke just stored.
        drawingPath = new Path();
    }

    /**
     * With SRC mode and a transparent colour, the stroke writes fully transparent pixels, erasing
     * whatever was under it; the whole accumulated path is drawn again on every move.
     */
    private void eraseOnTouchMove() {
        Paint drawPaint = new Paint();
        drawPaint.setStrokeWidth(updatedBrushSize);
        drawPaint.setColor(Color.TRANSPARENT);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setDither(true);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        canvasMaster.drawPath(drawingPath, drawPaint);
        touchImageView.invalidate();
    }

    /**
     * Paints the original photo back along the stroke through shader, which samples
     * editOriginalBitmap at the same bitmap coordinates as the path; before the shader exists a
     * transparent colour with SRC_OVER is used.
     */
    private void restoreOnTouchMove() {

        Paint drawPaint = new Paint();
        drawPaint.setStrokeWidth(updatedBrushSize);
        if (shader != null) {
            drawPaint.setShader(shader);
        } else {
            drawPaint.setColor(Color.TRANSPARENT);
        }

        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvasMaster.drawPath(drawingPath, drawPaint);
        touchImageView.invalidate();
    }

    /**
     * Draws only the oldest stroke, index 0, onto the baseline with the same paint rules as
     * updateCanvas, just before addDrawingPathToArrayList removes it from the lists.
     */
    public void updateLastEditedBitmapForUndoLimit() {
        Canvas canvasForEditing = new Canvas(lastEditedBitmap);
        for (int i = 0; i < 1; i++) {
            final int brushSizeOfPath = brushSizes.get(i);

            Paint drawPaint = new Paint();
            drawPaint.setColor(Color.TRANSPARENT);
            drawPaint.setStyle(Paint.Style.STROKE);
            drawPaint.setAntiAlias(true);
            drawPaint.setStrokeJoin(Paint.Join.ROUND);
            drawPaint.setStrokeCap(Paint.Cap.ROUND);
            drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            // A restore stroke draws the original photo, opaque, over the picture, as it did on
            // screen.
            if (restoreStrokes.get(i)) {
                drawPaint.setAlpha(255);
                drawPaint.setShader(shader);
                drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            }
            drawPaint.setStrokeWidth(brushSizeOfPath);
            canvasForEditing.drawPath(paths.get(i), drawPaint);
        }
    }

    /**
     * Moves the preview centre by the change in offset; e.g. going from 40 to 100 adds 60 to
     * centery.
     */
    public void updateBrushOffset() {
        float differece = offset - brushImageView.offset;
        brushImageView.centery += differece;
        brushImageView.offset = offset;
        brushImageView.invalidate();
    }

    /**
     * Clears bitmapMaster, draws the baseline, then replays every stored stroke in order; order
     * matters because restoring after erasing differs from erasing after restoring.
     */
    public void updateCanvas() {
        canvasMaster.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvasMaster.drawBitmap(lastEditedBitmap, 0, 0, null);
        for (int i = 0; i < paths.size(); i++) {
            final int brushSizeOfPath = brushSizes.get(i);

            Paint editingPaint = new Paint();
            editingPaint.setColor(Color.TRANSPARENT);
            editingPaint.setStyle(Paint.Style.STROKE);
            editingPaint.setAntiAlias(true);
            editingPaint.setStrokeJoin(Paint.Join.ROUND);
            editingPaint.setStrokeCap(Paint.Cap.ROUND);
            editingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            if (restoreStrokes.get(i)) {
                editingPaint.setAlpha(255);
                editingPaint.setShader(shader);
                editingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            }
            editingPaint.setStrokeWidth(brushSizeOfPath);

            canvasMaster.drawPath(paths.get(i), editingPaint);
        }
        touchImageView.invalidate();
    }

    public void updateBrushWidth() {
        brushImageView.width = brushSize / 2;
        radious = (int) ((brushSize / 2) / 2);
        brushImageView.invalidate();
    }

    private void initProgressBar() {
        // Progress overlay shown during analysis and saving.
        kProgressHUD = ImageUtility.getInstance().getProgressHud(this);
    }

    private void initModel() {
        new InitializeModelAsyncTask().execute();
    }

    @SuppressLint("CheckResult")
    private void setImageData(Uri imageUri) {
        // Dimensions are kept because segmentImage scales the model output back to exactly this
        // size.
        bmp = ImageUtility.getInstance().setImageData(imageUri, this, 0, 0);
        bmpHeight = bmp.getHeight();
        bmpWidth = bmp.getWidth();
        imageAnalysis();
    }

    @SuppressLint("CheckResult")
    private void imageAnalysis() {
        // The overlay stays up until setCroppedBitmap finishes or an error or empty result
        // dismisses it.
        kProgressHUD.show();
        // The callable's boolean result is ignored; the callback reads the fields written by
        // segmentImage and checkBitmapTransaprency.
        Observable.fromCallable(() -> {
            segmentImage();
            checkBitmapTransaprency();
            return false;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
            // A null trimmed bitmap, including the case where the model found no mask, means
            // nothing usable was cut out, so the user is told and the screen closes.
            if (bitmapWithTransaparency == null) {
                if (kProgressHUD.isShowing()) {
                    kProgressHUD.dismiss();
                }
                Toast.makeText(this, getString(R.string.select_another), Toast.LENGTH_SHORT).show();
                if (bitmapWithTransaparency != null && !bitmapWithTransaparency.isRecycled()) {
                    bitmapWithTransaparency.recycle();
                    bitmapWithTransaparency = null;
                }
                onBackPressed();
                return;
            } else {
                if (bitmapWithTransaparency != null && !bitmapWithTransaparency.isRecycled()) {
                    bitmapWithTransaparency.recycle();
                    bitmapWithTransaparency = null;
                }
                // Timestamped names keep each saved original and cut-out from overwriting earlier
                // files.
                String fileName = "o_image" + System.currentTimeMillis() + ".png";
                originalPath = ImageUtility.getInstance().saveBitmapToFile(dir, fileName, bmp, Bitmap.CompressFormat.PNG, 100);

                String fileName1 = "r_image" + System.currentTimeMillis() + ".png";
                remBgPath = ImageUtility.getInstance().saveBitmapToFile(dir, fileName1, cropped, Bitmap.CompressFormat.PNG, 100);

            }
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
            // The full bitmap is already saved to originalPath, so it is recycled before the
            // editor is set up from cropped.
            setCroppedBitmap(cropped, remBgPath, originalPath);
        }, error -> {
            if (kProgressHUD.isShowing()) {
                kProgressHUD.dismiss();
            }
            handleError(error);
        });
    }

    /**
     * Sets up the editor with the cut-out first, then decodes the saved original and builds the
     * restore shader from it, and only then hides the overlay.
     */
    private void setCroppedBitmap(Bitmap bitm, String remBgPath, String originalPath) {
        setBitMap(bitm);
        if (editOriginalBitmap != null && !editOriginalBitmap.isRecycled()) {
            editOriginalBitmap.recycle();
            editOriginalBitmap = null;
        }
        brushImageView.setVisibility(View.VISIBLE);
        editOriginalBitmap = BitmapFactory.decodeFile(originalPath);
        shader = new BitmapShader(editOriginalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (kProgressHUD.isShowing()) {
            kProgressHUD.dismiss();
        }
    }

    private void handleError(Throwable error) {
        Toast.makeText(this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Leaves the field untouched when cropped is null, so on the first analysis it stays null and
     * imageAnalysis rejects the image.
     */
    private void checkBitmapTransaprency() {
        if (cropped != null) {
            bitmapWithTransaparency = ImageUtility.getInstance().cropBitmapTransparency(cropped);
        }
    }

    /**
     * Scales the image so its longer side equals the model input size. With input 512 and a 2000 x
     * 1000 image, the ratio is 0.256, giving 512 x 256. The centred padX, padY region of the mask
     * is clipped out, here padY = (512 - 256) / 2 = 128. It is then blurred, scaled back to 2000 x
     * 1000 and applied as a mask to bmp, and each intermediate bitmap is recycled as soon as the
     * next step has used it.
     */
    private void segmentImage() {
        DeeplabInterface model = DeeplabModel.getInstance();
        float ratio = (float) model.getInputSize() / Math.max(bmpWidth, bmpHeight);
        int resizedWidth = Math.round(bmpWidth * ratio);
        int resizedHeight = Math.round(bmpHeight * ratio);
        Bitmap modelInput = ImageUtils.tfResizeBilinear(bmp, resizedWidth, resizedHeight);
        final Bitmap mask = model.segment(modelInput);

        if (modelInput != null && !modelInput.isRecycled()) {
            modelInput.recycle();
            modelInput = null;
        }
        if (mask != null) {
            int padX = (mask.getWidth() - resizedWidth) / 2;
            int padY = (mask.getHeight() - resizedHeight) / 2;
            final Bitmap clippedBitmap = BitmapUtils.createClippedBitmap(mask, padX, padY, resizedWidth, resizedHeight);
            if (mask != null && !mask.isRecycled()) {
                mask.recycle();
            }
            final Bitmap bmpWithBlur = ImageUtility.getInstance().blur(clippedBitmap, this);
            if (clippedBitmap != null && !clippedBitmap.isRecycled()) {
                clippedBitmap.recycle();
            }

            final Bitmap scaled = BitmapUtils.scaleBitmap(bmpWithBlur, bmpWidth, bmpHeight);

            if (bmpWithBlur != null && !bmpWithBlur.isRecycled()) {
                bmpWithBlur.recycle();
            }
            // The previous cut-out is released before it is replaced.
            if (cropped != null && !cropped.isRecycled()) {
                cropped.recycle();
                cropped = null;
            }

            cropped = ImageUtility.getInstance().cropBitmapWithMask(bmp, scaled);
            if (scaled != null && !scaled.isRecycled()) {
                scaled.recycle();
            }

        } else {
            cropped = null;
        }

    }

    /**
     * Waits for one layout pass, removing the listener at once so it runs a single time, then fits
     * the bitmap's aspect ratio inside the child layout and centres it. E.g. a 1080 x 1500 area
     * and a 2000 x 1000 bitmap give 1080 x 540; a 1000 x 2000 bitmap would need height 2160, so it
     * becomes 750 x 1500.
     */
    private void initEditView(Bitmap resizedBitmap) {
        ViewTreeObserver viewTreeObserver = editChildLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                editChildLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                editParentHeight = editChildLayout.getHeight();
                editParentWidth = editChildLayout.getWidth();

                if (resizedBitmap != null) {
                    float aspectRatio = resizedBitmap.getWidth() / (float) resizedBitmap.getHeight();

                    int finalHeight = (int) ((float) editParentWidth / aspectRatio);
                    int finalWidth = editParentWidth;

                    if (finalHeight > editParentHeight) {
                        finalWidth = (int) ((float) editParentHeight * aspectRatio);
                        finalHeight = editParentHeight;
                    }

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editChildLayout.getLayoutParams();
                    params.width = finalWidth;
                    params.height = finalHeight;
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    editChildLayout.setLayoutParams(params);
                    editChildLayout.invalidate();
                }
            }
        });
    }

    /**
     * Loads the model singleton in the background, passing the activity as context.
     */
    private class InitializeModelAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return DeeplabModel.getInstance().initialize(PreviewActivity.this);
        }
    }

    /**
     * Recycles the cut-out and original bitmaps, then calls the ImageUtility helpers that delete
     * the app's external files and colour-screen copies.
     */
    @Override
    protected void onDestroy() {
        remBgPath = "";
        originalPath = "";

        if (cropped != null && !cropped.isRecycled()) {
            cropped.recycle();
            cropped = null;
        }

        if (editOriginalBitmap != null && !editOriginalBitmap.isRecycled()) {
            editOriginalBitmap.recycle();
            editOriginalBitmap = null;
        }

        ImageUtility.getInstance().deleteExternalFileContent(this);
        ImageUtility.getInstance().deleteColorScreenCopies(this);
        super.onDestroy();
    }

    /**
     * Keeps the bitmap passed at click time and shows the progress overlay around the save.
     */
    private class ImageSaveTempAsync extends AsyncTask<Void, Void, Void> {
        private Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            kProgressHUD.show();
        }

        ImageSaveTempAsync(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (bitmap != null) {
                saveImageTemp(bitmap);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            kProgressHUD.dismiss();
        }
    }

    /**
     * Writes the bitmap as a timestamped PNG in dir, then opens the colour screen with its path
     * under "tempPath".
     */
    private void saveImageTemp(Bitmap bitmap) {
        String fileName = "temp_bmp_123" + System.currentTimeMillis() + ".png";
        String bmpPath = ImageUtility.getInstance().saveBitmapToFile(dir, fileName, bitmap, Bitmap.CompressFormat.PNG, 100);
        moveToChangeBgColorActivity(bmpPath);
    }

    private void moveToChangeBgColorActivity(String imgPath) {
        Intent intent = new Intent(this, ChangeColorActivity.class);
        intent.putExtra("tempPath", imgPath);
        changeBgColorResultLauncher.launch(intent);
    }

    private class OnTouchListner implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();

                // A second finger before 20 move events abandons the partial stroke, redraws the
                // canvas from history and hands the gesture to zoom; after 20 moves, extra fingers
                // are ignored and drawing continues.
                if (event.getPointerCount() != 1 && !isMultipleTouchErasing) {
                    if (initialDrawingCount > 0) {
                        updateCanvas();
                        drawingPath.reset();
                        initialDrawingCount = 0;
                    }
                    touchImageView.onTouchEvent(event);
                    MODE = ZOOM;
                } else if (action == MotionEvent.ACTION_DOWN) {
                    isTouchOnBitmap = false;
                    touchImageView.onTouchEvent(event);
                    MODE = BRUSH;
                    initialDrawingCount = 0;
                    isMultipleTouchErasing = false;
                    moveTopoint(event.getX(), event.getY());
                    updateBrush(event.getX(), event.getY());
                    updateShader(event.getX(), event.getY(), event.getRawX(), event.getRawY(), true);
                }else if (action == MotionEvent.ACTION_MOVE) {
                    if (MODE == BRUSH) { //Drawing happens only in BRUSH mode, not while zooming with several fingers
                        currentx = event.getX();
                        currenty = event.getY();

                        updateBrush(currentx, currenty);
                        lineTopoint(bitmapMaster, currentx, currenty);
                        // Erase or restore is chosen by which label currently has white text, as
                        // set in onClick.
                        if (tvErase.getCurrentTextColor() == ContextCompat.getColor(PreviewActivity.this, R.color.colorWhite)) {
                            eraseOnTouchMove();
                        } else if (tvRestore.getCurrentTextColor() == ContextCompat.getColor(PreviewActivity.this, R.color.colorWhite)) {
                            restoreOnTouchMove();
                        }
                    }

                    updateShader(event.getX(), event.getY(), event.getRawX(), event.getRawY(), true);
                    canvasMaster.getWidth();
                    canvasMaster.getHeight();

                }else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                    updateShader(event.getX(), event.getY(), event.getRawX(), event.getRawY(), false);
                    if (MODE == BRUSH && isTouchOnBitmap) {
                        addDrawingPathToArrayList();
                    }
                    isMultipleTouchErasing = false;
                    initialDrawingCount = 0;
                    MODE = NONE;
                }


            // An up event taken by the zoom branch above still ends the gesture here.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
                MODE = NONE;

            // Consuming every event keeps the rest of the gesture coming to this listener.
            return true;
        }
    }

    private class OnWidthSeekbarChangeListner implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Adds 20 so the smallest brush is 20, not 0.
            brushSize = progress + 20;
            updateBrushWidth();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    private class OnOffsetSeekbarChangeListner implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Offset is the progress value in pixels; updateBrushOffset shifts the preview by the
            // change.
            offset = progress;
            updateBrushOffset();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Renders bitmapMaster into a new bitmap bm1 on every call and wraps it in a shader. The
     * matrix moves the touch point to 75 dp from the top and 75 dp from the chosen side, e.g.
     * finger x 400 on the left side at 3x density moves by -(400 - 225). The magnifier size passed
     * on is radious * 2.5, e.g. 17 gives 42.
     */
    private void updateShader(float x, float y, float rawX, float rawY, boolean isDown) {
        y = y - offset;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        Bitmap bm1 = Bitmap.createBitmap(bitmapMaster.getWidth(), bitmapMaster.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm1);
        Matrix matrix1 = new Matrix();
        matrix1.setRotate(-touchImageView.getRotation(), bitmapMaster.getWidth() / 2, bitmapMaster.getHeight() / 2);
        if (bitmapMaster != null) {
            c.drawBitmap(bitmapMaster, matrix1, paint);
        }
        c.drawBitmap(bitmapMaster, 0, 0, paint);
        if (shaderView != null) {
            Paint drawPaint = new Paint();
            // Only touches in the top 300 dp band can flip sides: within 180 dp of the left edge
            // the magnifier moves right, within 180 dp of the right edge it moves left.
            if (rawY < dpToPx(this, 300)) {
                if (rawX < dpToPx(this, 180)) {//When the touch comes near the left edge of the magnifier box, the magnifier is shown on the right
                    onLeft = false;
                }
                if (rawX > screenWidth - dpToPx(this, 180)) {//When the touch comes near the right edge of the magnifier box, the magnifier is shown on the left
                    onLeft = true;
                }
            }

            Shader mShader = new BitmapShader(bm1, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            drawPaint.setShader(mShader);

            final Matrix matrix = new Matrix();
            matrix.postScale(1 * scale, 1 * scale, x, y);

            if (onLeft)
                matrix.postTranslate(-(x - (int) dpToPx(this, 75)), -(y - (int) dpToPx(this, 75)));
            else
                matrix.postTranslate(-(x - (screenWidth - (int) dpToPx(this, 75))), -(y - (int) dpToPx(this, 75)));
            mShader.setLocalMatrix(matrix);

            shaderView.updateShaderView(drawPaint, (int) (radious * 2.5), isDown, onLeft, isRectBrushEnable, touchImageView.getRotation());
        }
    }

    /**
     * Multiplies by densityDpi / 160; e.g. at 480 dpi, 75 dp becomes 225 pixels.
     */
    public float dpToPx(Context context, float valueInDp) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return valueInDp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
}
