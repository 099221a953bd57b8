/*
 * Runs HomeActivity under Robolectric with native graphics and navigates to the edit destination,
 * passing a 120 x 80 quadrant PNG as "camPath". The tests then drive the fragment's views by
 * clicks and synthetic touches. After each action the main looper is idled so posted work
 * finishes. The bitmap in the AdjustImageView is then checked by sampling pixels at fractional
 * positions for the red top-left block. The tests cover fitting, rotating and flipping, tilt,
 * adjust effects and how they are removed and combined, tab panels, the background round trip
 * through PreviewActivity, the saved PNG handed to crop, and back handling. tearDown resets the
 * static effect values so one test's sliders don't carry into the next.
 */
package com.quanerix.passportsizephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.quanerix.passportsizephoto.ui.activities.HomeActivity;
import com.quanerix.passportsizephoto.ui.fragments.CropFragment;
import com.quanerix.passportsizephoto.ui.fragments.EditFragment;
import com.quanerix.passportsizephoto.utils.AdjustImageView;
import com.quanerix.passportsizephoto.utils.EffectsHelper;
import com.quanerix.removebg.ui.activities.PreviewActivity;
import com.vashisthg.startpointseekbar.StartPointSeekBar;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/** Drives the edit step inside HomeActivity on images the tests draw. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditStepTest {

    /**
     * Red and blue channels differ by 180 and 140 between the two colours, well past isColor's
     * tolerance of 30, so a sample clearly belongs to one or the other.
     */
    private static final int RED = Color.rgb(220, 40, 40);
    private static final int BLUE = Color.rgb(40, 60, 200);

    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    private NavController navController;
    /**
     * The edit fragment's view; after leaving the step and coming back it has to be looked up
     * again, as the crop test does.
     */
    private View root;

    @Before
    public void setUp() throws Exception {
        ShareTestSupport.clearFileProviderRoots();
        // ButterKnife's click debounce is a static flag that a test ending right after a click
        // leaves off.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is private, so setAccessible is needed before setting it back to true; without
        // that this test's first click could be swallowed.
        enabled.setBoolean(null, true);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        navController = navHost().getNavController();
        Bundle args = new Bundle();
        // The image path goes in as a file URI string under the "camPath" argument of the edit
        // destination.
        args.putString("camPath", writePng(quadrantImage(120, 80), "edit_src.png").toString());
        navController.navigate(R.id.editFragment, args);
        // Idling lets the step load and lay out the picture before root and the shown bitmap are
        // read.
        idle();
        root = editFragment().requireView();
    }

    @After
    public void tearDown() {
        // The adjust configs are static and the tests compare against their values and defaults,
        // so they are reset after every test.
        EffectsHelper.resetAllAdjustEffects();
    }

    /** Top-left quadrant red, the rest blue. */
    private static Bitmap quadrantImage(int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(BLUE);
        Paint paint = new Paint();
        paint.setColor(RED);
        // For 120 x 80 the red block covers x 0 to 60 and y 0 to 40, exactly a quarter.
        canvas.drawRect(0, 0, w / 2f, h / 2f, paint);
        return bmp;
    }

    private Uri writePng(Bitmap bmp, String name) throws Exception {
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private File savedFile() {
        // The fixed file the edit step writes before opening the background or crop step; tests
        // decode it to see exactly what was handed on.
        return new File(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "RemoveBgImage"), "REM_BG_123.png");
    }

    private static Bitmap decode(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private String providerUri(File file) {
        // Uses the same authority as the app's provider, so these strings can be compared with
        // URIs found in intents and fragment arguments.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file).toString();
    }

    private NavHostFragment navHost() {
        return (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private EditFragment editFragment() {
        // The primary navigation fragment of the host's child manager is the destination currently
        // shown.
        return (EditFragment) navHost().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void idle() {
        // Advances the paused main looper by 500 ms, running posted and delayed tasks that fall
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // the test here.
        assertTrue(root.findViewById(id).performClick());
        idle();
    }

    private Bitmap shown() {
        return ((AdjustImageView) root.findViewById(R.id.ivEditImage)).getBitmap();
    }

    /** True when the pixel at the fractions (fx, fy) of the shown image is nearest the colour. */
    private static boolean isColor(Bitmap bmp, float fx, float fy, int color) {
        // Fraction times size is truncated to a pixel index; fx 0.8 on a width of 120 gives x 96.
        int p = bmp.getPixel((int) (fx * bmp.getWidth()), (int) (fy * bmp.getHeight()));
        // Green is ignored: red and blue alone separate RED from BLUE.
        return Math.abs(Color.red(p) - Color.red(color)) < 30 && Math.abs(Color.blue(p) - Color.blue(color)) < 30;
    }

    /** Taps the effect at the position in the effect list, which opens its slider. */
    private void chooseEffect(int position) {
        RecyclerView rv = root.findViewById(R.id.rvAdjustOptions);
        // findViewHolderForAdapterPosition returns null for an item that isn't laid out, so the
        // list is scrolled there first.
        rv.scrollToPosition(position);
        idle();
        assertTrue(rv.findViewHolderForAdapterPosition(position).itemView.performClick());
        idle();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Events land at the view's vertical middle; an x past the right edge, as drag with
        // fraction 2 produces, pins the slider at its far end.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, float fraction) {
        float x = fraction * view.getWidth();
        touch(view, MotionEvent.ACTION_DOWN, x);
        // Down and up at the same x with no moves between: the slider jumps to that point and the
        // release is handled like the end of a drag.
        touch(view, MotionEvent.ACTION_UP, x);
        idle();
    }

    @Test
    public void imageIsFittedIntoTheImageArea() {
        Bitmap bmp = shown();
        View top = root.findViewById(R.id.rLMainTop);
        View sub = root.findViewById(R.id.rLMainSub);
        // Fitting keeps the aspect ratio, so at least one side matches the image area and the
        // ratio stays 1.5 within 0.05.
        assertTrue(bmp.getWidth() == top.getWidth() || bmp.getHeight() == top.getHeight());
        assertEquals(120f / 80f, bmp.getWidth() / (float) bmp.getHeight(), 0.05f);
        // The inner layout is sized to the shown bitmap, not to the whole area.
        assertEquals(bmp.getWidth(), sub.getWidth());
        assertEquals(bmp.getHeight(), sub.getHeight());
    }

    @Test
    public void rotateLeftAndRightTurnTheImage() {
        Bitmap before = shown();
        click(R.id.llayoutRotate);
        click(R.id.llayoutRotateLeft);
        Bitmap left = shown();
        // A quarter turn swaps width and height.
        assertEquals(before.getWidth(), left.getHeight());
        assertEquals(before.getHeight(), left.getWidth());
        // Turned to the left, the top-left corner goes to the bottom-left.
        assertTrue(isColor(left, 0.2f, 0.8f, RED));
        assertTrue(isColor(left, 0.2f, 0.2f, BLUE));

        click(R.id.llayoutRotateRight);
        // One left turn and two right turns leave a net turn of one to the right.
        click(R.id.llayoutRotateRight);
        // Back past the start: turned right once, the top-left corner is at the top-right.
        Bitmap right = shown();
        assertEquals(before.getHeight(), right.getWidth());
        assertTrue(isColor(right, 0.8f, 0.2f, RED));
        assertTrue(isColor(right, 0.2f, 0.2f, BLUE));
    }

    @Test
    public void flipsMirrorTheImage() {
        click(R.id.llayoutRotate);
        click(R.id.llayoutFlipHorizontal);
        // After the horizontal flip the red block is top-right; the vertical flip then moves it to
        // bottom-right.
        assertTrue(isColor(shown(), 0.8f, 0.2f, RED));
        assertTrue(isColor(shown(), 0.2f, 0.2f, BLUE));
        click(R.id.llayoutFlipVertical);
        assertTrue(isColor(shown(), 0.8f, 0.8f, RED));
        assertTrue(isColor(shown(), 0.8f, 0.2f, BLUE));
    }

    @Test
    public void tiltSeekBarTurnsTheImageAndShowsGuidesWhileDragging() {
        click(R.id.llayoutAlign);
        SeekBar sbTilt = root.findViewById(R.id.sbTilt);
        View guides = root.findViewById(R.id.iv_guideLineView);
        // The slider starts at 45, which the test treats as no tilt; the far end is 90.
        assertEquals(45, sbTilt.getProgress());
        // Before: the boundary between red and blue is the vertical centre line.
        assertTrue(isColor(shown(), 0.6f, 0.1f, BLUE));

        // Pressing at twice the width pins the slider at 90; the guides must already show while
        // the finger is down.
        touch(sbTilt, MotionEvent.ACTION_DOWN, sbTilt.getWidth() * 2f);
        assertEquals(View.VISIBLE, guides.getVisibility());
        touch(sbTilt, MotionEvent.ACTION_UP, sbTilt.getWidth() * 2f);
        idle();
        assertEquals(90, sbTilt.getProgress());
        assertEquals(View.GONE, guides.getVisibility());
        // Turned 45 degrees clockwise, the boundary's top end moves right of the centre.
        Bitmap tilted = shown();
        assertTrue(isColor(tilted, 0.6f, 0.1f, RED));

        // The tilted image is the new working image: a flip starts from it.
        click(R.id.llayoutRotate);
        click(R.id.llayoutFlipHorizontal);
        // Mirroring the tilted picture mirrors its slanted boundary too, so red now shows left of
        // centre at x 0.4.
        assertTrue(isColor(shown(), 0.4f, 0.1f, RED));
        assertTrue(isColor(shown(), 0.1f, 0.1f, BLUE));
    }

    @Test
    public void eachEffectSliderChangesTheImageAndRemoveEffectUndoesIt() {
        click(R.id.llayoutEffect);
        RecyclerView rv = root.findViewById(R.id.rvAdjustOptions);
        StartPointSeekBar slider = root.findViewById(R.id.sBarEffect);
        Bitmap original = shown();
        // The list has one item per config, and item i must select config i.
        assertEquals(EffectsHelper.adjustEffectConfigs.length, rv.getAdapter().getItemCount());
        for (int i = 0; i < EffectsHelper.adjustEffectConfigs.length; i++) {
            rv.scrollToPosition(i);
            idle();
            assertTrue(rv.findViewHolderForAdapterPosition(i).itemView.performClick());
            idle();
            assertEquals(View.VISIBLE, root.findViewById(R.id.llayoutAdjustSeekbar).getVisibility());
            assertEquals(EffectsHelper.adjustEffectConfigs[i], editFragment().mCurrentAdjustEffect);
            // Dragging past the end sets the effect to its max, which must visibly change the
            // picture.
            drag(slider, 2f);
            assertEquals(EffectsHelper.adjustEffectConfigs[i].max, editFragment().mCurrentAdjustEffect.value, 0f);
            Bitmap changed = shown();
            assertFalse("effect " + i, pixelsEqual(original, changed));
            if (i == 0) {
                // Brightness at its top turns every pixel white.
                assertEquals(Color.WHITE, changed.getPixel(5, 5));
            }
            click(R.id.ivRemoveEffect);
            // Removing the effect puts the slider at its default and restores the original pixels
            // exactly.
            assertEquals(EffectsHelper.adjustEffectConfigs[i].defaultValue, slider.getProgress(), 0f);
            assertTrue("effect " + i, pixelsEqual(original, shown()));
        }
    }

    @Test
    public void effectsAreCombinedFromTheBaseImage() {
        click(R.id.llayoutEffect);
        RecyclerView rv = root.findViewById(R.id.rvAdjustOptions);
        StartPointSeekBar slider = root.findViewById(R.id.sBarEffect);
        // The item at position 2 is taken to its minimum by a press at the left edge.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        drag(slider, 0f);
        // Saturation 0 leaves grey.
        int p = shown().getPixel(5, 5);
        assertEquals(Color.red(p), Color.green(p), 2);
        assertEquals(Color.green(p), Color.blue(p), 2);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Position 0 raised to 0.75 of the slider while saturation stays at 0: each render starts
        // from the base image with every current value.
        drag(slider, 0.75f);
        int q = shown().getPixel(5, 5);
        // Both settings apply at once: still grey, and brighter.
        assertEquals(Color.red(q), Color.blue(q), 2);
        assertTrue(Color.red(q) > Color.red(p) + 50);
    }

    @Test
    public void anEffectBakedOnATabChangeIsAppliedOnceAndATurnAfterItStays() {
        click(R.id.llayoutEffect);
        StartPointSeekBar slider = root.findViewById(R.id.sBarEffect);
        // Brightness at 0.3 of its slider darkens; (5, 5) lies in the red block.
        chooseEffect(0);
        drag(slider, 0.3f);
        int darkened = shown().getPixel(5, 5);
        // The tab change bakes the current effect into the working image, and the left turn is
        // then applied on top of it.
        click(R.id.llayoutRotate);
        click(R.id.llayoutRotateLeft);
        Bitmap turned = shown();
        click(R.id.llayoutAlign);
        click(R.id.llayoutRotate);

        // Sharpen leaves flat areas as they are, and moving it applies the effects again:
        // brightness once.
        click(R.id.llayoutEffect);
        // The item at position 5 is the one the comments call sharpen.
        chooseEffect(5);
        drag(slider, 2f);
        Bitmap now = shown();
        assertEquals(turned.getWidth(), now.getWidth());
        // After the left turn the original top-left corner is at the bottom-left, so this samples
        // the same darkened red; equal within 2 shows brightness was not applied again.
        int p = now.getPixel(5, now.getHeight() - 6);
        assertEquals(Color.red(darkened), Color.red(p), 2);
        assertEquals(Color.blue(darkened), Color.blue(p), 2);
    }

    private static boolean pixelsEqual(Bitmap a, Bitmap b) {
        // True only when both sizes match and every ARGB value is identical.
        return a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight() && Arrays.equals(pixels(a), pixels(b));
    }

    private static int[] pixels(Bitmap bmp) {
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        // The stride equals the width, so rows are packed with no gaps.
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return px;
    }

    @Test
    public void optionTabsShowOnePanelAtATime() {
        int[] tabs = {R.id.llayoutRotate, R.id.llayoutAlign, R.id.llayoutEffect};
        int[] panels = {R.id.llayoutRotateOption, R.id.llayoutAlignOption, R.id.llayoutAdjustOption};
        int[] labels = {R.id.tvRotate, R.id.tvAlign, R.id.tvEffect};
        // The options area stays hidden until a tab is chosen.
        assertEquals(View.GONE, root.findViewById(R.id.rLayoutEditOptions).getVisibility());
        for (int i = 0; i < tabs.length; i++) {
            click(tabs[i]);
            assertEquals(View.VISIBLE, root.findViewById(R.id.rLayoutEditOptions).getVisibility());
            for (int j = 0; j < panels.length; j++) {
                assertEquals(i == j ? View.VISIBLE : View.GONE, root.findViewById(panels[j]).getVisibility());
                int textColor = ((android.widget.TextView) root.findViewById(labels[j])).getCurrentTextColor();
                // The chosen tab's label is white and the others are black.
                assertEquals(i == j ? Color.WHITE : Color.BLACK, textColor);
            }
        }
        // An open effect slider closes when another tab is chosen.
        ((RecyclerView) root.findViewById(R.id.rvAdjustOptions)).findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.llayoutAdjustSeekbar).getVisibility());
        click(R.id.llayoutEffect);
        assertEquals(View.GONE, root.findViewById(R.id.llayoutAdjustSeekbar).getVisibility());
    }

    @Test
    public void changeBackgroundOpensPreviewAndItsResultReplacesTheImage() throws Exception {
        click(R.id.llayoutRotate);
        click(R.id.llayoutRotateLeft);
        click(R.id.llayoutChangeBg);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), started.getComponent().getClassName());
        // The background step gets a content URI for the saved PNG, not a file path.
        assertEquals(providerUri(savedFile()), started.getData().toString());
        Bitmap sent = decode(savedFile());
        // What was shown, rotation included, is what goes to the background step.
        assertEquals(shown().getWidth(), sent.getWidth());
        assertEquals(shown().getHeight(), sent.getHeight());

        // A cancelled result keeps the image.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        idle();
        // Still turned left: red at the bottom-left.
        assertTrue(isColor(shown(), 0.2f, 0.8f, RED));

        // An effect set before the next change of background is in the picture that comes back.
        click(R.id.llayoutEffect);
        chooseEffect(0);
        drag(root.findViewById(R.id.sBarEffect), 0.75f);
        click(R.id.llayoutChangeBg);
        started = shadowOf(activity).getNextStartedActivity();
        Bitmap green = Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        Intent result = new Intent();
        // A 50 x 100 all-green PNG passed back as a file URI in the result's data.
        result.setData(writePng(green, "edit_bg.png"));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        idle();
        Bitmap replaced = shown();
        // A ratio of 0.5 shows that the shown image takes the returned file's shape.
        assertEquals(0.5f, replaced.getWidth() / (float) replaced.getHeight(), 0.05f);
        assertEquals(Color.GREEN, replaced.getPixel(replaced.getWidth() / 2, replaced.getHeight() / 2));
        // Moving sharpen, which leaves flat areas as they are, does not brighten it a second time.
        chooseEffect(5);
        drag(root.findViewById(R.id.sBarEffect), 2f);
        assertEquals(Color.GREEN, shown().getPixel(replaced.getWidth() / 2, replaced.getHeight() / 2));
    }

    @Test
    public void nextSavesThePngAndOpensCropWithItsUri() throws Exception {
        click(R.id.llayoutRotate);
        click(R.id.llayoutFlipVertical);
        Bitmap expected = shown();
        // The crop step runs ML Kit, whose start-up provider Robolectric doesn't run here.
        MlKitContext.initializeIfNeeded(activity.getApplicationContext());
        click(R.id.llayoutEditNext);
        assertEquals(R.id.cropFragment, navController.getCurrentDestination().getId());
        Fragment crop = navHost().getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(crop instanceof CropFragment && crop.isResumed());
        String imgUri = crop.requireArguments().getString("imgUri");
        assertNotNull(imgUri);
        assertEquals(providerUri(savedFile()), imgUri);
        Bitmap png = decode(savedFile());
        // PNG is lossless, so the saved file must match the shown picture pixel for pixel, flip
        // included.
        assertTrue(pixelsEqual(expected, png));

        // Back from crop shows the saved picture, flip included.
        activity.onBackPressed();
        idle();
        // Going back from crop opens a confirm dialog; its yes button returns to the edit step.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick());
        idle();
        // Root is looked up again because the edit view was rebuilt on return.
        root = editFragment().requireView();
        assertTrue(isColor(shown(), 0.2f, 0.8f, RED));
    }

    @Test
    public void backClosesAnOpenSliderFirstThenLeavesTheStep() {
        click(R.id.llayoutEffect);
        ((RecyclerView) root.findViewById(R.id.rvAdjustOptions)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The first back only closes the open slider and stays on the edit step; the second back
        // leaves it.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, root.findViewById(R.id.llayoutAdjustSeekbar).getVisibility());
        assertEquals(R.id.editFragment, navController.getCurrentDestination().getId());
        activity.onBackPressed();
        idle();
        assertNotEquals(R.id.editFragment, navController.getCurrentDestination().getId());
    }
}
