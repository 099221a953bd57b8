/*
 * Tests ShareFragment, the finish step that BorderStepTest.openShareStep reaches through the app's
 * own steps with a 35 x 45 mm border photo. It covers sharing through a chooser with an
 * interstitial, the paper dialog and the sheet PrintActivity lays out, the three rating levels and
 * the feedback that hides its panel, and the more-apps, done and back buttons. Clicks go through
 * ShareTestSupport.click, which drains the main looper after each one. The static in-house
 * presenter and the ad test state are reset after every test.
 */
package com.quanerix.passportsizephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.TestAds;
import com.quanerix.inhouseads.InHousePresenterImpl;
import com.quanerix.passportsizephoto.ui.activities.HomeActivity;
import com.quanerix.passportsizephoto.ui.activities.PrintActivity;
import com.quanerix.passportsizephoto.ui.activities.SplashActivity;
import com.quanerix.passportsizephoto.ui.fragments.BorderFragment;
import com.quanerix.passportsizephoto.ui.fragments.ShareFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The finish step (ShareFragment) reached from the border step. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareStepTest {

    @After
    public void clearPresenterAndAds() {
        SplashActivity.inHousePresenterInterface = null;
        TestAds.reset();
    }

    static View view(ShareFragment share, int id) {
        // requireView throws if the fragment has no view, so a step that has not opened fails here
        // loudly.
        return share.requireView().findViewById(id);
    }

    @Test
    public void shareSendsTheFileThroughAChooserAndShowsTheInterstitial() throws Exception {
        // An ad is queued first, so the share click has an interstitial to show.
        TestAds.loadNextAd();
        ShareFragment share = BorderStepTest.openShareStep();
        ShareTestSupport.click(view(share, R.id.share));

        Intent chooser = shadowOf(share.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the border step's output file, recognised by its file name.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("BORDER_123.png"));
        assertTrue(TestAds.isAdShowing());
    }

    @Test
    public void printListsPaperSizesAndOpensTheSheetOfCopies() throws Exception {
        ShareFragment share = BorderStepTest.openShareStep();
        ShareTestSupport.click(view(share, R.id.print));

        Dialog dialog = ShadowDialog.getLatestDialog();
        View a4 = ShareTestSupport.paperRow(0);
        // The dialog lists 7 paper sizes; A4 is row 0.
        assertEquals(7, ((RecyclerView) dialog.findViewById(R.id.rvPaperSize)).getAdapter().getItemCount());
        assertEquals("A4 (210x297 mm)", ((TextView) a4.findViewById(R.id.tvPaperSize)).getText().toString());
        ShareTestSupport.click(a4);

        // Picking a row dismisses the dialog before PrintActivity starts.
        assertFalse(dialog.isShowing());
        Intent print = shadowOf(share.requireActivity()).getNextStartedActivity();
        assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
        assertEquals("mm", print.getStringExtra("unit"));
        // The sheet is built from the very file the share step was opened with.
        assertEquals(share.requireArguments().getString("path"), print.getStringExtra("printPath"));
        // 35 x 45 mm copies on A4 (2520 x 3564 px at 12 px/mm): 6 across, 6 down, centred.
        Bitmap sheet = ShareTestSupport.sheetOf(Robolectric.buildActivity(PrintActivity.class, print).setup().get());
        // 210 mm x 12 = 2520 px wide, and 297 mm x 12 = 3564 px high.
        assertEquals(2520, sheet.getWidth());
        assertEquals(3564, sheet.getHeight());
        // A 35 mm copy is 420 px, and 2520 / 420 = 6 across with no margin. Row 162 + 270 runs
        // halfway down the first row of copies, away from their red first rows, so it crosses only
        // the 6 red first columns.
        assertEquals(6, ShareTestSupport.copiesAlong(sheet, true, 162 + 270));
        // A 45 mm copy is 540 px, and 3564 / 540 = 6 whole copies. Column 210 runs halfway across
        // the first column of copies and crosses each copy's red first row once.
        assertEquals(6, ShareTestSupport.copiesAlong(sheet, false, 210));
        assertEquals(Color.WHITE, sheet.getPixel(5, 161));
        // Six copies fill 3240 px, which leaves 324 px, or 162 above and 162 below: row 161 is
        // blank paper and row 162 is the first copy's red top row.
        assertEquals(Color.RED, sheet.getPixel(5, 162));
        // The host has no print feature: PrintManager logs that it got the job and stops.
        assertFalse(ShadowLog.getLogsForTag("PrintManager").isEmpty());
    }

    @Test
    public void ratingShowsItsTextsAndAnsweredFeedbackHidesThePanel() throws Exception {
        ShareFragment share = BorderStepTest.openShareStep();
        ShadowActivity home = shadowOf(share.requireActivity());
        assertEquals(View.VISIBLE, view(share, R.id.lay_helpAndFeedback).getVisibility());

        int[] levels = {R.id.bad, R.id.good, R.id.excellent};
        int[] titles = {R.string.rate_bad_title, R.string.rate_good_title, R.string.rate_excellent_title};
        int[] labels = {R.id.badText, R.id.goodText, R.id.excellentText};
        int[] colours = {R.color.box1, R.color.box2, R.color.box3};
        // After each level is clicked, only that level's label takes its box colour; the other two
        // turn black.
        for (int i = 0; i < 3; i++) {
            ShareTestSupport.click(view(share, levels[i]));
            assertEquals(View.VISIBLE, view(share, R.id.rateClick).getVisibility());
            assertEquals(share.getString(titles[i]), ((TextView) view(share, R.id.information1)).getText().toString());
            for (int j = 0; j < 3; j++) {
                int expected = ContextCompat.getColor(share.requireContext(), i == j ? colours[j] : R.color.black);
                assertEquals(expected, ((TextView) view(share, labels[j])).getCurrentTextColor());
            }
        }

        // Excellent opens the store page; bad sends a mail.
        ShareTestSupport.click(view(share, R.id.rateClick));
        Intent store = home.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + share.requireContext().getPackageName()));

        ShareTestSupport.click(view(share, R.id.bad));
        ShareTestSupport.click(view(share, R.id.rateClick));
        Intent mail = home.getNextStartedActivityForResult().intent;
        Intent sendTo = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromParts("mailto", share.getString(R.string.admin_email), null), sendTo.getData());

        // Even a cancelled mail counts as answered: the panel hides and the "helpAndFeedback"
        // preference is set, which keeps the panel hidden later.
        home.receiveResult(mail, Activity.RESULT_CANCELED, null);
        ShareTestSupport.idle();
        assertEquals(View.GONE, view(share, R.id.lay_helpAndFeedback).getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(share.requireContext()).getBoolean("helpAndFeedback", false));
    }

    @Test
    public void moreAppsDoneAndTheInHouseViewForUnpaidUsers() throws Exception {
        SplashActivity.inHousePresenterInterface = new InHousePresenterImpl(RuntimeEnvironment.getApplication());
        ShareFragment share = BorderStepTest.openShareStep();
        // With a presenter set and the user not paid, one in-house view is added.
        assertEquals(1, ((ViewGroup) view(share, R.id.moreApps)).getChildCount());

        ShareTestSupport.click(view(share, R.id.more_apps));
        Intent store = shadowOf(share.requireActivity()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/developer?id=" + share.getString(R.string.moreApp), store.getDataString());

        ShareTestSupport.click(view(share, R.id.fabDone));
        Intent done = shadowOf(share.requireActivity()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), done.getComponent().getClassName());
        // CLEAR_TOP brings back the existing HomeActivity and drops the screens above it instead
        // of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, done.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void backReturnsToTheBorderStep() throws Exception {
        ShareFragment share = BorderStepTest.openShareStep();
        HomeActivity home = (HomeActivity) share.requireActivity();
        // fabBack goes back through navigation to the border step, not out of the activity.
        ShareTestSupport.click(view(share, R.id.fabBack));
        assertTrue(BorderStepTest.current(home) instanceof BorderFragment);
    }
}
