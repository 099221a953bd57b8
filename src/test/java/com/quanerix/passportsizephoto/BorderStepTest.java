/*
 * Drives the border step of HomeActivity under Robolectric's native graphics, so real pixel values
 * can be read back from the bitmaps. openBorderStep starts the activity, writes a 420 x 540 test
 * photo through ShareTestSupport, and navigates the NavHostFragment to borderFragment with the
 * photo's FileProvider uri as "imgUri". openShareStep continues with Next to the finish step. The
 * helpers are package-visible static methods, so other tests in the package can reach either step
 * the same way.
 */
package com.quanerix.passportsizephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.quanerix.passportsizephoto.ui.activities.HomeActivity;
import com.quanerix.passportsizephoto.ui.fragments.BorderFragment;
import com.quanerix.passportsizephoto.ui.fragments.ShareFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The border step in HomeActivity, opened with "imgUri" as the crop step opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BorderStepTest {

    /** HomeActivity on the border step for a 420 x 540 px (35 x 45 mm) photo, or with no image. */
    static HomeActivity openBorderStep(boolean withPhoto) throws Exception {
        // setup() runs the lifecycle to resume, so the nav host fragment exists before navigating.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Bundle bundle = new Bundle();
        if (withPhoto) {
            // Named like the PNG that the crop step writes.
            File photo = ShareTestSupport.makePhoto(RuntimeEnvironment.getApplication(), "CROP_123.png", 420, 540);
            // The authority is the package name plus ".fileProvider"; getUriForFile needs the file
            // to lie under one of that provider's roots.
            bundle.putString("imgUri", FileProvider.getUriForFile(home, home.getPackageName() + ".fileProvider", photo).toString());
        }
        // Without a photo the bundle stays empty, so the fragment gets no "imgUri" at all.
        host(home).getNavController().navigate(R.id.borderFragment, bundle);
        // Runs the fragment transaction and the image loading queued on the main looper before the
        // test looks at the views.
        ShareTestSupport.idle();
        return home;
    }

    /** The finish step, reached by Next on the border step. */
    static ShareFragment openShareStep() throws Exception {
        HomeActivity home = openBorderStep(true);
        ShareTestSupport.click(current(home).requireView().findViewById(R.id.llayoutBorderNext));
        return (ShareFragment) current(home);
    }

    static NavHostFragment host(HomeActivity home) {
        return (NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    static Fragment current(HomeActivity home) {
        // The nav host's child manager is expected to hold only the shown destination, so index 0
        // is taken as the current step.
        return host(home).getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void borderAndNextReachTheFinishStepWithTheBorderedPng() throws Exception {
        HomeActivity home = openBorderStep(true);
        Fragment border = current(home);
        assertTrue(border instanceof BorderFragment);

        // No border until a colour is picked: the preview is the photo as it came.
        Bitmap preview = ((BitmapDrawable) ((ImageView) border.requireView().findViewById(R.id.ivBorderImage)).getDrawable()).getBitmap();
        // x 5 falls inside the 12 px band a border would cover; blue there shows nothing is drawn
        // before a colour is picked.
        assertEquals(Color.BLUE, preview.getPixel(5, 270));
        ShareTestSupport.click(border.requireView().findViewById(R.id.viewBorderRed));
        ShareTestSupport.click(border.requireView().findViewById(R.id.llayoutBorderNext));

        Fragment share = current(home);
        assertTrue(share instanceof ShareFragment);
        assertTrue(home.findViewById(R.id.llayoutFinish).isEnabled());
        // The finish step receives the saved file's path as its "path" argument.
        Bitmap saved = BitmapFactory.decodeFile(share.requireArguments().getString("path"));
        // The border lies inside the edges, 12 px (1 mm) wide, so the photo keeps its size.
        int red = ContextCompat.getColor(home, R.color.border_red);
        assertEquals(420, saved.getWidth());
        assertEquals(540, saved.getHeight());
        // Both corners and column 11 are red while column 12 is blue, so the band covers x 0 to 11
        // exactly.
        assertEquals(red, saved.getPixel(0, 0));
        assertEquals(red, saved.getPixel(11, 270));
        assertEquals(red, saved.getPixel(419, 539));
        assertEquals(Color.BLUE, saved.getPixel(12, 270));
    }

    @Test
    public void nextWithoutAnImageStaysWithAMessage() throws Exception {
        HomeActivity home = openBorderStep(false);
        // With no "imgUri", Next neither navigates nor saves; it only shows the
        // something_went_wrong toast.
        ShareTestSupport.click(current(home).requireView().findViewById(R.id.llayoutBorderNext));

        assertTrue(current(home) instanceof BorderFragment);
        assertEquals(home.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}
