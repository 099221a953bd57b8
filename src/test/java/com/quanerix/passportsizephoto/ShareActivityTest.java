/*
 * Tests ShareActivity, the stand-alone finish screen, which gets its photo as the "path" extra.
 * For an unpaid user it shows a banner and one in-house view, and its share, print, rating, done
 * and back buttons start the expected intents. A user with a stored subscription purchase gets no
 * banner, no in-house view and no interstitial. The in-house presenter is a static field on
 * SplashActivity that each test sets itself, so the @After hook clears it together with the ad
 * test state.
 */
package com.quanerix.passportsizephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.TestAds;
import com.quanerix.iaplibrary.BillingDbHelper;
import com.quanerix.iaplibrary.model.PurchaseModel;
import com.quanerix.inhouseads.InHousePresenterImpl;
import com.quanerix.passportsizephoto.ui.activities.HomeActivity;
import com.quanerix.passportsizephoto.ui.activities.ShareActivity;
import com.quanerix.passportsizephoto.ui.activities.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** ShareActivity, the finish screen started with "path". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    @After
    public void clearPresenterAndAds() {
        // The static presenter would otherwise stay set for later test classes that expect none.
        SplashActivity.inHousePresenterInterface = null;
        TestAds.reset();
    }

    /**
     * Package-private and static, so other tests in this package can open the screen the same way.
     */
    static ShareActivity open(File photo) {
        return Robolectric.buildActivity(ShareActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("path", photo.getPath())).setup().get();
    }

    @Test
    public void unpaidUserRunsTheFinishJobsWithBannerAndInHouseView() throws Exception {
        SplashActivity.inHousePresenterInterface = new InHousePresenterImpl(RuntimeEnvironment.getApplication());
        File photo = ShareTestSupport.makePhoto(RuntimeEnvironment.getApplication(), "final.png", 420, 540);
        ShareActivity activity = open(photo);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // The in-house view is added into moreApps only when a presenter is set and the user has
        // not paid.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.moreApps)).getChildCount());

        ShareTestSupport.click(activity.findViewById(R.id.share));
        // Share starts a chooser; the real send intent is nested in it under EXTRA_INTENT.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("final.png"));

        ShareTestSupport.click(activity.findViewById(R.id.print));
        // Row 3 of the paper list is Letter, the first of the inch sizes after the metric ones
        // above it.
        ShareTestSupport.click(ShareTestSupport.paperRow(3));
        Intent print = shadow.getNextStartedActivity();
        assertEquals("Letter (8.5x11 inch)", print.getStringExtra("documentation"));
        assertEquals(photo.getPath(), print.getStringExtra("printPath"));

        ShareTestSupport.click(activity.findViewById(R.id.good));
        // After the "good" level, rateClick opens a mail for feedback instead of the store page.
        ShareTestSupport.click(activity.findViewById(R.id.rateClick));
        ShadowActivity.IntentForResult mail = shadow.getNextStartedActivityForResult();
        Intent sendTo = mail.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.feedback_str), sendTo.getStringExtra(Intent.EXTRA_TEXT));
        shadow.receiveResult(mail.intent, Activity.RESULT_OK, null);
        // Answering the feedback mail hides the help-and-feedback panel.
        assertEquals(View.GONE, activity.findViewById(R.id.lay_helpAndFeedback).getVisibility());

        ShareTestSupport.click(activity.findViewById(R.id.fabDone));
        // Done goes back to HomeActivity; back only finishes this screen.
        assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        ShareTestSupport.click(activity.findViewById(R.id.fabBack));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPaidUserGetsNoBannerInHouseViewOrInterstitial() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BillingDbHelper billingDb = BillingDbHelper.getInstance(context);
        // A row for the weekly subscription marked true makes the user count as paid.
        billingDb.getPurchaseDao().insert(new PurchaseModel(context.getString(R.string.weekly_subs), "paid", "subs", true));
        // The purchase map is cleared after the insert. In the finally block, the "subs" rows and
        // the map are cleared again, so this paid state ends with the test.
        billingDb.clearPurchaseMap();
        try {
            SplashActivity.inHousePresenterInterface = new InHousePresenterImpl(context);
            // An ad is loaded in advance, so the false check below means share skipped it, not
            // that no ad was ready.
            TestAds.loadNextAd();
            ShareActivity activity = open(ShareTestSupport.makePhoto(context, "final.png", 420, 540));
            assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
            assertEquals(0, ((ViewGroup) activity.findViewById(R.id.moreApps)).getChildCount());
            ShareTestSupport.click(activity.findViewById(R.id.share));
            assertFalse(TestAds.isAdShowing());
        } finally {
            billingDb.getPurchaseDao().deleteAll("subs");
            billingDb.clearPurchaseMap();
        }
    }
}
