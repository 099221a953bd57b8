/*
 * Drives the app's own activities end to end under Robolectric. A splash leads to the home screen,
 * a generated PNG comes in as the gallery result through a FileProvider URI, and the
 * change-background button starts PreviewActivity, whose cut-out, brush, zoom and colour steps the
 * tests check. Each test first calls changeBackgroundOf, which fills the home, changeBg and
 * preview fields that the other helpers read. Each started intent is taken from its shadow and
 * answered by hand with receiveResult. idle and waitFor pump the paused main looper while
 * background work finishes.
 */
package com.quanerix.removebg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quanerix.passportsizephoto.ui.activities.HomeActivity;
import com.quanerix.passportsizephoto.ui.activities.SplashActivity;
import com.quanerix.passportsizephoto.utils.AdjustImageView;
import com.quanerix.removebg.customview.BrushImageView;
import com.quanerix.removebg.customview.TouchImageView;
import com.quanerix.removebg.ui.activities.ChangeColorActivity;
import com.quanerix.removebg.ui.activities.PreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Background removal as the edit step's change-background button starts it, on photos the tests
 * make: a red block on a white backdrop (the backdrop is cut away) and a plain photo (nothing to
 * cut out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class RemoveBgFlowTest {
    /**
     * Opaque blue, the colour that the swatch at adapter position 4 is expected to paint behind
     * the cut-out.
     */
    private static final int BLUE = Color.rgb(0, 0, 255);

    /**
     * These three fields are null until changeBackgroundOf has run, and every helper below that
     * reads them depends on it.
     */
    private HomeActivity home;
    /**
     * The home screen's request for PreviewActivity. It is kept so that the preview's result can
     * later be delivered to home against the same intent.
     */
    private ShadowActivity.IntentForResult changeBg;
    private PreviewActivity preview;

    @Before
    public void clearFileProviderRoots() throws Exception {
        // FileProvider keeps its roots in a static cache, which would still hold the last test's
        // folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection is needed. If it is absent, getDeclaredField throws
        // NoSuchFieldException and every test fails before it starts.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static void idle() {
        // First runs what falls due in the next 100 ms of looper time, then whatever is due now,
        // including messages posted while the first call ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 600 times, sleeping 20 ms of real time before each idle, so it waits about
        // 12 s of wall time and 60 s of looper time. The sleeps give background threads time to
        // post back.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Checks once more after the loop, so a condition that never held fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    /** A 200x150 photo: white, or with a red block at x 60..140, y 40..110 when person is set. */
    private static Bitmap photo(boolean person) {
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // The block covers x 60..139 and y 40..109, that is x from 0.3 to 0.7 and y from about
        // 0.27 to 0.73 of the picture; the fractions in the tests are read against these bounds.
        if (person) {
            for (int y = 40; y < 110; y++) {
                for (int x = 60; x < 140; x++) {
                    bitmap.setPixel(x, y, Color.RED);
                }
            }
        }
        return bitmap;
    }

    /** Imports the photo through the import step, goes on to the edit step and taps change background. */
    private void changeBackgroundOf(Bitmap photo) throws Exception {
        // Two seconds of looper time let the splash start home; the splash itself is only used for
        // the intent it started.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        // getUriForFile throws IllegalArgumentException unless the app's provider with authority
        // package name plus ".fileProvider" maps this external pictures folder.
        File file = new File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "removebg_test.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = FileProvider.getUriForFile(home, home.getPackageName() + ".fileProvider", file);
        home.findViewById(com.quanerix.passportsizephoto.R.id.llayoutGallery).performClick();
        idle();
        // The gallery tap starts an activity for a result. Sending the content URI back as the
        // result data plays the part of the user's choice.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        home.findViewById(com.quanerix.passportsizephoto.R.id.llayoutNext).performClick();
        idle();
        AdjustImageView editImage = home.findViewById(com.quanerix.passportsizephoto.R.id.ivEditImage);
        // The image reaches the edit view only after other work has run, so the test polls until
        // the view has a drawable.
        waitFor(() -> editImage.getDrawable() != null);

        home.findViewById(com.quanerix.passportsizephoto.R.id.llayoutChangeBg).performClick();
        idle();
        changeBg = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PreviewActivity.class.getName(), changeBg.intent.getComponent().getClassName());
        // Only the preview is built from the intent. Home gets no result until a test delivers
        // one.
        preview = Robolectric.buildActivity(PreviewActivity.class, changeBg.intent).setup().get();
    }

    /** Waits for an activity of the class to be started for a result, passing over others. */
    private ShadowActivity.IntentForResult nextStarted(Class<?> activity) throws InterruptedException {
        // A one-slot array, because the lambda may only capture effectively final locals yet must
        // record the match.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult next;
            // Each poll drains the queue, so intents for other activities started before the
            // wanted one are consumed and cannot be fetched again later.
            while (found[0] == null && (next = shadowOf(preview).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && activity.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private TouchImageView touchView() {
        return preview.findViewById(R.id.drawingImageView);
    }

    /** The picture being edited, waiting for the cut-out to be made and laid out first. */
    private Bitmap shownCutOut() throws InterruptedException {
        // Waits for the fit as well as the drawable, because the view can hold the picture before
        // its layout and zoom match it.
        waitFor(() -> touchView().getDrawable() != null && fitted(touchView()));
        return ((BitmapDrawable) touchView().getDrawable()).getBitmap();
    }

    /** The view has taken the picture's proportions and shows it whole. */
    private static boolean fitted(TouchImageView view) {
        // For example, a 200x150 picture at zoom 2 fits a 400x300 view; the 1.5 px margin absorbs
        // rounding of the view's integer size.
        float zoom = view.getCurrentZoom();
        return view.getWidth() > 0
                && Math.abs(view.getWidth() - view.getDrawable().getIntrinsicWidth() * zoom) < 1.5f
                && Math.abs(view.getHeight() - view.getDrawable().getIntrinsicHeight() * zoom) < 1.5f;
    }

    private static int alphaAt(Bitmap bitmap, float fx, float fy) {
        // Fractions become pixels by truncation: 0.5 of 200 gives x 100 and 0.5 of 150 gives y 75.
        // A fraction of 1 would be out of range, and getPixel would throw.
        return Color.alpha(bitmap.getPixel((int) (bitmap.getWidth() * fx), (int) (bitmap.getHeight() * fy)));
    }

    private static int colorAt(Bitmap bitmap, float fx, float fy) {
        // ORing in full alpha compares RGB alone. A fully transparent pixel, read as 0, therefore
        // comes out as opaque black.
        return bitmap.getPixel((int) (bitmap.getWidth() * fx), (int) (bitmap.getHeight() * fy)) | 0xFF000000;
    }

    private void click(int id) {
        preview.findViewById(id).performClick();
        idle();
    }

    private MotionEvent event(int action, float... xy) {
        // The arguments come in x, y pairs, one pair per pointer, with ids 0, 1 and so on; an odd
        // last value is dropped by the integer halving.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The zeros and ones that follow are meta state,
        // button state, x and y precision, device id, edge flags, source and flags.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A short one-finger stroke over the picture's point (fx, fy), the finger offset below it. */
    private void stroke(Bitmap picture, float fx, float fy, int offset) {
        float zoom = touchView().getCurrentZoom();
        PointF trans = touchView().getTransForm();
        // Picture fraction to view coordinates through zoom and translation. For example, zoom 2
        // and translation (5, 10) with fx 0.5 of 200 give x 205, and fy 0.5 of 150 gives y 160,
        // plus an offset of 60 makes 220.
        float x = trans.x + picture.getWidth() * fx * zoom;
        float y = trans.y + picture.getHeight() * fy * zoom + offset;
        touchView().dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        // Moves of one and two pixels keep the stroke close to the aimed point.
        touchView().dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + 1, y));
        touchView().dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + 2, y + 1));
        touchView().dispatchTouchEvent(event(MotionEvent.ACTION_UP, x + 2, y + 1));
        idle();
    }

    @Test
    public void cutOutShowsAndChosenColourComesBackToEditStep() throws Exception {
        changeBackgroundOf(photo(true));
        Bitmap cutOut = shownCutOut();
        // The backdrop around the red block is gone, the block stays where it was.
        assertEquals(0, alphaAt(cutOut, 0.05f, 0.05f));
        assertEquals(0, alphaAt(cutOut, 0.85f, 0.5f));
        assertEquals(0, alphaAt(cutOut, 0.5f, 0.15f));
        assertEquals(Color.RED, cutOut.getPixel(cutOut.getWidth() / 2, cutOut.getHeight() / 2));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.brushContainingView).getVisibility());

        click(R.id.ivSelectOption);
        ShadowActivity.IntentForResult toColor = nextStarted(ChangeColorActivity.class);
        // The chosen option hands the cut-out to the colour step as a file path in the tempPath
        // extra, and the file must decode as an image.
        assertNotNull(BitmapFactory.decodeFile(toColor.intent.getStringExtra("tempPath")));

        ChangeColorActivity color = Robolectric.buildActivity(ChangeColorActivity.class, toColor.intent).setup().get();
        idle();
        RecyclerView colors = color.findViewById(R.id.rvColors);
        assertEquals(15, colors.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns null when that position is not laid out, which
        // would fail here with NullPointerException.
        colors.findViewHolderForAdapterPosition(4).itemView.performClick();

        Bitmap shown = ((BitmapDrawable) ((ImageView) color.findViewById(R.id.ivColorImage)).getDrawable()).getBitmap();
        // The corner was transparent in the cut-out, so the blue backdrop shows there.
        assertEquals(BLUE, shown.getPixel(0, 0));
        color.findViewById(R.id.ivColorDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(color).getResultCode());
        Intent colorResult = shadowOf(color).getResultIntent();

        // The preview is expected to pass the colour step's result straight on and finish, keeping
        // the same imgPath extra.
        shadowOf(preview).receiveResult(toColor.intent, Activity.RESULT_OK, colorResult);
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        Intent previewResult = shadowOf(preview).getResultIntent();
        assertEquals(colorResult.getStringExtra("imgPath"), previewResult.getStringExtra("imgPath"));

        shadowOf(home).receiveResult(changeBg.intent, Activity.RESULT_OK, previewResult);
        idle();
        AdjustImageView editImage = home.findViewById(com.quanerix.passportsizephoto.R.id.ivEditImage);
        // Home loads the new image after this call returns, so the corner is polled until it turns
        // blue; colorAt ignores alpha.
        waitFor(() -> colorAt(editImage.getBitmap(), 0.05f, 0.05f) == BLUE);
        assertEquals(Color.RED, colorAt(editImage.getBitmap(), 0.5f, 0.5f));
    }

    @Test
    public void brushErasesRestoresAndUndoesWithItsSizeAndOffsetBars() throws Exception {
        changeBackgroundOf(photo(true));
        Bitmap picture = shownCutOut();
        BrushImageView brush = preview.findViewById(R.id.brushContainingView);
        View undo = preview.findViewById(R.id.ivUndo);
        View redo = preview.findViewById(R.id.ivRedo);

        ((SeekBar) preview.findViewById(R.id.seekBarBrushSize)).setProgress(30);
        // Progress 30 on the size bar is expected to give a brush width of 25. Progress 60 on
        // seekBarBrushAlpha is expected to set the offset, also to 60.
        assertEquals(25f, brush.width, 0f);
        ((SeekBar) preview.findViewById(R.id.seekBarBrushAlpha)).setProgress(60);
        assertEquals(60f, brush.offset, 0f);

        // Erase works offset pixels above the finger.
        assertFalse(undo.isEnabled());
        // The finger goes 60 view pixels below the aimed point, the same as the brush offset, so
        // the erase is expected at the aimed point itself.
        stroke(picture, 0.5f, 0.5f, 60);
        assertEquals(0, alphaAt(picture, 0.5f, 0.5f));
        // (100, 105) is still inside the block and stays opaque, so the erase stayed near the
        // aimed point.
        assertEquals(255, alphaAt(picture, 0.5f, 0.7f));
        assertTrue(undo.isEnabled());

        click(R.id.ivUndo);
        assertEquals(255, alphaAt(picture, 0.5f, 0.5f));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        click(R.id.ivRedo);
        assertEquals(0, alphaAt(picture, 0.5f, 0.5f));
        assertFalse(redo.isEnabled());

        // Restore brings back the original photo where the backdrop was cut away.
        click(R.id.tvRestore);
        // (20, 15) lies in the backdrop, which the cut-out made transparent.
        assertEquals(0, alphaAt(picture, 0.1f, 0.1f));
        stroke(picture, 0.1f, 0.1f, 60);
        // The restore brings back white from the original photo.
        assertEquals(Color.WHITE, picture.getPixel((int) (picture.getWidth() * 0.1f), (int) (picture.getHeight() * 0.1f)));
        // Undone and redone, the stroke still restores.
        click(R.id.ivUndo);
        assertEquals(0, alphaAt(picture, 0.1f, 0.1f));
        click(R.id.ivRedo);
        assertEquals(Color.WHITE, picture.getPixel((int) (picture.getWidth() * 0.1f), (int) (picture.getHeight() * 0.1f)));

        // Only the last ten strokes can be undone: older ones are kept in the picture.
        click(R.id.tvErase);
        // Ten erase strokes at y 52, inside the block, between x 70 and 130.
        float[] places = {0.35f, 0.4f, 0.45f, 0.55f, 0.6f, 0.65f, 0.38f, 0.42f, 0.58f, 0.62f};
        for (float fx : places) {
            stroke(picture, fx, 0.35f, 60);
        }
        for (int i = 0; i < 10; i++) {
            click(R.id.ivUndo);
        }
        // Twelve strokes were made in all, since undo and redo add none. After ten undos the
        // button is disabled, so the first two strokes, the centre erase and the corner restore,
        // stay in the picture.
        assertFalse(undo.isEnabled());
        assertEquals(0, alphaAt(picture, 0.5f, 0.5f));
        assertEquals(255, alphaAt(picture, 0.35f, 0.35f));
        // The restore stroke, kept in the picture in its turn, still restores.
        assertEquals(Color.WHITE, picture.getPixel((int) (picture.getWidth() * 0.1f), (int) (picture.getHeight() * 0.1f)));
    }

    @Test
    public void twoFingersZoomWithoutErasing() throws Exception {
        changeBackgroundOf(photo(true));
        Bitmap picture = shownCutOut();
        float zoom = touchView().getCurrentZoom();
        float cx = touchView().getWidth() / 2f;
        float cy = touchView().getHeight() / 2f;
        touchView().dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx - 50, cy));
        // Pointer index 1 in the action's index bits marks the second finger's down and up.
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touchView().dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | pointer1, cx - 50, cy, cx + 50, cy));
        for (int step = 1; step <= 5; step++) {
            // The fingers spread from 100 px apart to 400 px apart in five steps of 60, four times
            // the starting distance; the test only asks for more than 1.5 times the zoom.
            touchView().dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx - 50 - 30 * step, cy, cx + 50 + 30 * step, cy));
        }
        touchView().dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | pointer1, cx - 200, cy, cx + 200, cy));
        touchView().dispatchTouchEvent(event(MotionEvent.ACTION_UP, cx - 200, cy));
        idle();
        assertTrue(touchView().getCurrentZoom() > zoom * 1.5f);
        // No undo step and an opaque centre show that the two fingers drew nothing.
        assertFalse(preview.findViewById(R.id.ivUndo).isEnabled());
        assertEquals(255, alphaAt(picture, 0.5f, 0.5f));
    }

    @Test
    public void plainPhotoAsksForAnotherAndGoesBack() throws Exception {
        changeBackgroundOf(photo(false));
        // An all-white photo gives nothing to cut out. The preview is expected to show
        // select_another as a toast and finish with RESULT_CANCELED.
        waitFor(() -> preview.isFinishing());
        assertEquals(preview.getString(R.string.select_another), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
    }
}
