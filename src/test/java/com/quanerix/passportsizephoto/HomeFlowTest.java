/*
 * Drives HomeActivity's import step under Robolectric from a cold start. startHome builds
 * SplashActivity, moves the main looper past its pause and builds HomeActivity from the intent it
 * started. Each test then clicks views by id and answers the picker, camera or permission request
 * through the activity's shadow. It checks which fragment the NavHostFragment shows, whether the
 * choice or the preview layout is visible, and which top tabs are coloured and enabled. Every
 * helper reads home, and some read splash, so startHome must run first. Test images go to the
 * app's external pictures folder and are shared through FileProvider.
 */
package com.quanerix.passportsizephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.quanerix.iaplibrary.BillingImpl;
import com.quanerix.passportsizephoto.R;
import com.quanerix.passportsizephoto.ui.activities.HomeActivity;
import com.quanerix.passportsizephoto.ui.activities.PurchasePremiumActivity;
import com.quanerix.passportsizephoto.ui.activities.SplashActivity;
import com.quanerix.passportsizephoto.ui.fragments.EditFragment;
import com.quanerix.passportsizephoto.ui.fragments.ImportPhotoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Runs the import step from the app's start: SplashActivity opens HomeActivity, an image that the
 * test makes is handed back as the picker's or camera's result, and next reaches the edit step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFlowTest {

    /**
     * Kept so a test can destroy the splash screen later and watch what its onDestroy releases.
     */
    private ActivityController<SplashActivity> splash;
    /**
     * Set by startHome; every view helper below reads from it.
     */
    private HomeActivity home;

    /**
     * FileProvider keeps its roots in a static cache, which would still point at the folders of the
     * test before; Robolectric gives each test new ones.
     */
    @Before
    public void clearFileProviderRoots() throws Exception {
        // Runs before every test so that getUriForFile in makeImage resolves against this test's
        // folders.
        ShareTestSupport.clearFileProviderRoots();
    }

    /** The start: SplashActivity, after its pause, opens HomeActivity and finishes. */
    private HomeActivity startHome() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Two seconds of simulated time lets the splash screen's delayed start of HomeActivity
        // run; without it getNextStartedActivity would return null.
        idle(Duration.ofSeconds(2));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // The recorded intent is replayed into a real HomeActivity, because Robolectric only
        // records starts and does not launch them.
        home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Runs work that onCreate through onResume posted, such as the first navigation to the
        // import fragment.
        idle(Duration.ZERO);
        return home;
    }

    private static void idle(Duration duration) {
        // idleFor moves the clock forward and runs tasks that fall due, and the idle after it
        // drains whatever those tasks posted for now.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment current() {
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        // The nav host's first child fragment is the destination currently shown, so tests compare
        // its class to tell the step apart.
        return host.getChildFragmentManager().getFragments().get(0);
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        idle(Duration.ZERO);
    }

    private boolean visible(int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int toggleColor() {
        // The colour a selected top tab's text takes; an unselected tab uses top_button_color_code
        // instead.
        return ContextCompat.getColor(home, R.color.top_button_toggle_color_code);
    }

    private int textColor(int id) {
        return ((TextView) home.findViewById(id)).getCurrentTextColor();
    }

    private void assertChoiceShown() {
        assertTrue(visible(R.id.chooseImageLayout));
        // The choice and preview layouts are checked together, so the assertion also fails if both
        // are visible at once.
        assertFalse(visible(R.id.rLayoutPreview));
    }

    /** Waits for Glide, which decodes off the main thread, to put the image in the preview. */
    private void assertPreviewShows() throws InterruptedException {
        assertFalse(visible(R.id.chooseImageLayout));
        assertTrue(visible(R.id.rLayoutPreview));
        android.widget.ImageView preview = home.findViewById(R.id.ivPreviewImage);
        // Up to 200 rounds of a 25 ms real sleep, so the background decode can finish, and 20 ms
        // of looper time, so its result is posted. That gives up to about 5 s of wall time before
        // the assertion below fails.
        for (int i = 0; i < 200 && preview.getDrawable() == null; i++) {
            Thread.sleep(25);
            idle(Duration.ofMillis(20));
        }
        assertNotNull(preview.getDrawable());
    }

    /** A 60x80 red photo in the app's pictures folder, as the FileProvider shares it. */
    private Uri makeImage(String name) throws Exception {
        File file = new File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        // getExternalFilesDir may point to a fresh folder, so it is created before the stream
        // opens.
        file.getParentFile().mkdirs();
        writeImage(new FileOutputStream(file));
        // The authority is the package name plus ".fileProvider". It has to match the provider the
        // app declares, or getUriForFile throws.
        return FileProvider.getUriForFile(home, home.getPackageName() + ".fileProvider", file);
    }

    private static void writeImage(OutputStream out) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        // One flat colour lets a reader of the image tell it from an empty one; PNG at quality 100
        // keeps it lossless.
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closed here because callers pass in a new stream without closing it themselves.
        out.close();
    }

    /** Hands data back to the last activity started for a result, as the picker would. */
    private void answer(String action, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Checking the action makes the test fail if the wrong picker was launched, rather than
        // feeding it a result meant for another.
        assertEquals(action, started.intent.getAction());
        // receiveResult routes the answer to the activity's onActivityResult with the original
        // request code, as a real picker's return would.
        shadowOf(home).receiveResult(started.intent, resultCode, data);
        idle(Duration.ZERO);
    }

    private void assertEditStepWith(Uri uri) {
        click(R.id.llayoutNext);
        // One second of looper time lets the navigation to the edit step and its fragment
        // transaction complete.
        idle(Duration.ofSeconds(1));
        assertTrue(current() instanceof EditFragment);
        // The edit step gets the chosen image's Uri as the string argument "camPath", so it must
        // equal the Uri the picker or camera handed back.
        assertEquals(uri.toString(), current().getArguments().getString("camPath"));
        // Reaching the edit step moves the highlight to the adjust tab and enables it.
        assertEquals(toggleColor(), textColor(R.id.tvAdjust));
        assertTrue(home.findViewById(R.id.llayoutAdjust).isEnabled());
    }

    @Test
    public void startOpensHomeOnImportStepAndEndsItsBilling() {
        startHome();
        // The splash screen leaves its presenter in a static field, and by now its flag for the
        // pending network call must be false.
        assertNotNull(SplashActivity.inHousePresenterInterface);
        assertFalse(SplashActivity.inHousePresenterInterface.getMoreNewtorkCallStatus());
        assertTrue(current() instanceof ImportPhotoFragment);
        assertChoiceShown();
        assertEquals(toggleColor(), textColor(R.id.tvImport));
        assertEquals(ContextCompat.getColor(home, R.color.top_button_color_code), textColor(R.id.tvAdjust));
        assertTrue(home.findViewById(R.id.llayoutImport).isEnabled());
        assertFalse(home.findViewById(R.id.llayoutAdjust).isEnabled());
        // Only the import tab is enabled at first: later tabs open only once an image leads there.
        assertFalse(home.findViewById(R.id.llayoutFinish).isEnabled());

        // Billing is shared while the start lives, and its onDestroy ends it.
        BillingImpl shared = BillingImpl.newBuilder(home).build();
        // While the splash activity lives, the builder hands back the same instance each time.
        assertSame(shared, BillingImpl.newBuilder(home).build());
        splash.destroy();
        // After the splash activity is destroyed, the builder makes a new instance, which shows
        // the shared one was released.
        assertNotSame(shared, BillingImpl.newBuilder(home).build());
    }

    @Test
    public void galleryPickIsPreviewedAndNextReachesEditStep() throws Exception {
        startHome();
        Uri image = makeImage("gallery.png");
        click(R.id.llayoutGallery);
        // ACTION_PICK is the gallery's action; the picked image comes back as the result intent's
        // data.
        answer(Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(image));
        assertPreviewShows();
        assertEditStepWith(image);
    }

    @Test
    public void filesPickIsPreviewedAndImportAgainReturnsToChoice() throws Exception {
        startHome();
        Uri image = makeImage("files.png");
        click(R.id.llayoutMyFiles);
        // The files button asks with ACTION_GET_CONTENT instead of ACTION_PICK, but the result
        // arrives the same way.
        answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(image));
        assertPreviewShows();
        click(R.id.llayoutImportAgain);
        assertChoiceShown();
        // A cancelled pick leaves the choice as it was.
        click(R.id.llayoutGallery);
        // A cancelled result carries null data and must not switch to the preview.
        answer(Intent.ACTION_PICK, Activity.RESULT_CANCELED, null);
        assertChoiceShown();
    }

    @Test
    public void cameraAsksPermissionFirstThenItsPhotoReachesEditStep() throws Exception {
        startHome();
        click(R.id.llayoutCamera);
        // The permission dialog comes first, not the camera.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // Robolectric records the request but does not answer it. The test grants the permission
        // first, so a check inside the callback passes, then delivers the callback itself.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(Duration.ZERO);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The app chooses where the camera writes its photo and passes that Uri as EXTRA_OUTPUT;
        // the preview and the edit step must use the same Uri.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app writes its photo where it was told and returns no data.
        writeImage(home.getContentResolver().openOutputStream(output));
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle(Duration.ZERO);
        assertPreviewShows();
        assertEditStepWith(output);
    }

    @Test
    public void earlierTabPopsBackAndLocksLaterOnesAndBackGoesThroughTheStep() throws Exception {
        startHome();
        Uri image = makeImage("tabs.png");
        click(R.id.llayoutGallery);
        answer(Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(image));
        assertEditStepWith(image);

        // The earlier tab pops back to the import step and disables the adjust tab again.
        click(R.id.llayoutImport);
        idle(Duration.ofSeconds(1));
        assertTrue(current() instanceof ImportPhotoFragment);
        assertEquals(toggleColor(), textColor(R.id.tvImport));
        assertFalse(home.findViewById(R.id.llayoutAdjust).isEnabled());
        // The import step kept its image.
        assertPreviewShows();

        // Back from the edit step goes through EditFragment.onBackPressed to the import step.
        assertEditStepWith(image);
        home.onBackPressed();
        // Back from the edit step is handled through a navigation pop, which needs looper time to
        // finish.
        idle(Duration.ofSeconds(1));
        assertTrue(current() instanceof ImportPhotoFragment);

        // On the import step, back first leaves the preview, then leaves the app.
        home.onBackPressed();
        idle(Duration.ZERO);
        assertChoiceShown();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // The second back press on the choice screen is not intercepted, so the activity finishes.
        assertTrue(home.isFinishing());
    }

    @Test
    public void purchaseOpensPremiumScreenAndPolicyOpensItsPage() {
        startHome();
        click(R.id.tvPurchase);
        Intent purchase = shadowOf(home).getNextStartedActivity();
        // The purchase link starts PurchasePremiumActivity by class name, not for a result.
        assertEquals(PurchasePremiumActivity.class.getName(), purchase.getComponent().getClassName());
        click(R.id.tvPrivacyPolicy);
        Intent policy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // The policy link is a plain ACTION_VIEW of the URL kept in the app's string resources.
        assertEquals(home.getString(R.string.privacy_policy_url), policy.getDataString());
    }
}
