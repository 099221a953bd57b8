/*
 * Drives PremiumActivity under Robolectric together with the TestBilling and TestAds classes. Each
 * test seeds product details or owned purchases through IapTestSupport, opens the activity with a
 * "fromActivity" extra, clicks its views, and checks the texts, the dialogs and the result it
 * finishes with. The result checks read the "value" and "from" extras of a RESULT_OK intent.
 * "from" echoes the caller's name in most cases, but the tests find it null once the watermark
 * dialog has been used.
 */
package com.quanerix.iaplibrary;

import static com.quanerix.iaplibrary.IapTestSupport.click;
import static com.quanerix.iaplibrary.IapTestSupport.details;
import static com.quanerix.iaplibrary.IapTestSupport.dialogText;
import static com.quanerix.iaplibrary.IapTestSupport.idleFor;
import static com.quanerix.iaplibrary.IapTestSupport.purchase;
import static com.quanerix.iaplibrary.IapTestSupport.storeDetails;
import static com.quanerix.iaplibrary.IapTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.TestBilling;
import com.google.android.gms.ads.TestAds;
import com.quanerix.iaplibrary.activity.PremiumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** PremiumActivity, started with "fromActivity", over the billing and ads stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class IapPremiumActivityTest {

    /**
     * Annotated for both ends, so each test starts from empty store and ads state, with no billing
     * instance or database, even when the test before it stopped partway, and leaves nothing for
     * the tests that follow.
     */
    @Before
    @After
    public void fresh() throws Exception {
        IapTestSupport.reset();
    }

    /**
     * setup() runs create, start and resume, so the views are laid out before a test reads them.
     * The tests store the product details before calling this because the texts are checked right
     * after opening.
     */
    private static PremiumActivity open(String from) {
        return Robolectric.buildActivity(PremiumActivity.class, new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class)
                .putExtra("fromActivity", from)).setup().get();
    }

    /**
     * Fails unless the activity is finishing with RESULT_OK and an intent whose "value" and "from"
     * extras match. Pass null for from when the caller's name is expected to be absent.
     */
    private static void assertResult(Activity activity, String value, String from) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(value, data.getStringExtra("value"));
        assertEquals(from, data.getStringExtra("from"));
    }

    @Test
    public void pricesAreBuiltFromStoredDetails() throws Exception {
        // Prices are given in micros: 1990000 shows as USD 1.99. The monthly entry has a P7D free
        // trial, and the yearly one has a 19990000 intro price for P1Y.
        storeDetails(details("premium_weekly", "subs", 1990000, 0, "", ""),
                details("premium_monthly", "subs", 4990000, 0, "", "P7D"),
                details("premium_yearly", "subs", 29990000, 19990000, "P1Y", ""),
                details("premium_lifetime", "inapp", 49990000, 0, "", ""));
        PremiumActivity activity = open("NoDialog");

        // With no trial and no intro price, the weekly card shows its plain price per week, a
        // "Start now" button, and no intro line.
        assertEquals("USD 1.99/week", text(activity, R.id.iap_weekly_price));
        assertEquals("Start now", text(activity, R.id.iap_weekly_button));
        assertEquals(View.GONE, activity.findViewById(R.id.iap_weekly_intro_price).getVisibility());
        assertEquals("USD 4.99/month", text(activity, R.id.iap_monthly_price));
        // The P7D trial period appears in the monthly button text as "7 days".
        assertEquals("Try free for 7 days trial", text(activity, R.id.iap_monthly_button));
        // Because yearly has an intro price, its full price is shown as what follows the intro
        // period.
        assertEquals("Then USD 29.99/year", text(activity, R.id.iap_yearly_price));
        assertEquals("Intro offer : USD 19.99/year for the first 1 year", text(activity, R.id.iap_yearly_intro_price));
        // The saving spreads the intro price over 12 months: 1.67 against 4.99 a month.
        assertEquals("Save\n67%", text(activity, R.id.iap_yearly_offer));
        assertEquals("Then USD 29.99/year (USD 1.67/month)", text(activity, R.id.iap_yearly_approx_price));
        // The in-app lifetime item shows its price with no period suffix.
        assertEquals("USD 49.99", text(activity, R.id.iap_inapp_price));
        assertEquals("Lifetime access", text(activity, R.id.iap_inapp_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iap_logo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iap_offer_layout).getVisibility());
    }

    /**
     * Without monthly details there is nothing to compare the yearly price against, so the saving
     * and per-month lines stay hidden. With no intro price the intro line is hidden too, and the
     * P1W trial labels the button.
     */
    @Test
    public void yearlyWithoutMonthlyDetailsShowsNoSaving() throws Exception {
        storeDetails(details("premium_yearly", "subs", 29990000, 0, "", "P1W"));
        PremiumActivity activity = open("NoDialog");
        assertEquals("1 week free trial", text(activity, R.id.iap_yearly_button));
        assertEquals(View.GONE, activity.findViewById(R.id.iap_yearly_offer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iap_yearly_approx_price).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iap_yearly_intro_price).getVisibility());
    }

    /**
     * The purchase queued with addPurchaseToDeliver is what the weekly button's purchase flow
     * returns.
     */
    @Test
    public void buyingStoresAcknowledgesAndReturnsTheResult() throws Exception {
        storeDetails(details("premium_weekly", "subs", 1990000, 0, "", ""));
        TestBilling.addPurchaseToDeliver(purchase("premium_weekly", "tok-w"));
        PremiumActivity activity = open("Share");
        // Nothing is owned or stored yet, so isPaid reads false before the click.
        assertFalse(PremiumActivity.isPaid(activity));

        click(activity.findViewById(R.id.iap_weekly_button));
        // The delivered purchase is stored under its token and acknowledged before the click's
        // idle ends.
        assertTrue(BillingDbHelper.getInstance(activity).getPurchaseDao().findByPurchaseToken("tok-w").isAcknowledged());
        assertEquals("Purchased", text(activity, R.id.iap_weekly_button));
        assertEquals(ContextCompat.getColor(activity, R.color.colorGreen), ((TextView) activity.findViewById(R.id.iap_weekly_button)).getCurrentTextColor());
        // The result is not set at once: the activity stays open until the looper has run for up
        // to 2100 ms.
        assertFalse(activity.isFinishing());
        idleFor(2100);
        assertResult(activity, "noThanks", "Share");
        assertTrue(PremiumActivity.isPaid(activity));
    }

    /**
     * No purchase is queued here, so the flow is refused with a dialog. The button keeps its
     * label, and the activity stays open even past the delay that follows a successful purchase.
     */
    @Test
    public void refusedPurchaseShowsDialogAndStaysUnpaid() throws Exception {
        storeDetails(details("premium_lifetime", "inapp", 49990000, 0, "", ""));
        PremiumActivity activity = open("Share");
        click(activity.findViewById(R.id.iap_inapp_button));
        assertEquals("Billing is not available on this device.", dialogText(android.R.id.message));
        assertEquals("Lifetime access", text(activity, R.id.iap_inapp_button));
        idleFor(2100);
        assertFalse(activity.isFinishing());
        assertFalse(PremiumActivity.isPaid(activity));
    }

    /**
     * Restore with nothing owned shows a dialog and stays open. Once an owned monthly subscription
     * exists, the same button marks that card "Restored" and finishes after the delay.
     */
    @Test
    public void restoreShowsDialogWhenNothingFoundElseReturns() throws Exception {
        storeDetails(details("premium_monthly", "subs", 4990000, 0, "", ""));
        PremiumActivity activity = open("Share");
        click(activity.findViewById(R.id.iap_restore));
        assertEquals("No purchase found.", dialogText(android.R.id.message));
        assertFalse(activity.isFinishing());

        // Added between the two clicks, so the second restore finds it without reopening the
        // activity.
        TestBilling.addOwnedPurchase("subs", purchase("premium_monthly", "tok-m"));
        click(activity.findViewById(R.id.iap_restore));
        assertEquals("Restored", text(activity, R.id.iap_monthly_button));
        idleFor(2100);
        assertResult(activity, "noThanks", "Share");
    }

    @Test
    public void closeAndBackFollowCallerAndPaidState() throws Exception {
        // For a caller other than Watermark, close returns noThanks at once.
        PremiumActivity other = open("Share");
        click(other.findViewById(R.id.iap_close));
        assertResult(other, "noThanks", "Share");

        PremiumActivity watermark = open("Watermark");
        // For Watermark while unpaid, back does not finish. It hides the premium view and shows a
        // dialog titled "Remove watermark".
        watermark.onBackPressed();
        assertFalse(watermark.isFinishing());
        assertEquals(View.GONE, watermark.findViewById(R.id.premiumViewContainer).getVisibility());
        assertEquals("Remove watermark", dialogText(R.id.headertext));

        // After an owned lifetime offer is fetched into the database, the same caller counts as
        // paid, and close returns directly without the dialog.
        TestBilling.addOwnedPurchase("inapp", purchase("premium_lifetime_offer", "tok-o"));
        storeDetails();
        PremiumActivity paid = open("Watermark");
        click(paid.findViewById(R.id.iap_close));
        assertResult(paid, "noThanks", "Watermark");
    }

    /**
     * Opens the activity for Watermark while unpaid and presses close, leaving the activity open
     * with the watermark dialog as the latest dialog.
     */
    private static PremiumActivity watermarkDialog() {
        PremiumActivity activity = open("Watermark");
        click(activity.findViewById(R.id.iap_close));
        return activity;
    }

    @Test
    public void watermarkDialogNoThanksOrEarnedReward() {
        PremiumActivity declined = watermarkDialog();
        // "Watch now" reads as well as "No thanks" beside it.
        assertEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.no_thanks)).getCurrentTextColor(),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.watch_ad)).getCurrentTextColor());
        // "No thanks" finishes with noThanks and no "from" extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.no_thanks).performClick();
        assertResult(declined, "noThanks", null);

        // Makes the next ad load succeed; without it, pressing "Watch now" ends in "Ad not
        // available", as the last test shows.
        TestAds.loadNextAd();
        PremiumActivity watched = watermarkDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_ad).performClick();
        assertTrue(TestAds.isAdShowing());
        // Showing the ad alone does not finish the activity; only earnReward returns watchAd.
        assertFalse(watched.isFinishing());
        TestAds.earnReward();
        assertResult(watched, "watchAd", null);
    }

    @Test
    public void watchAdWhileLoadingWaitsForTheLoad() {
        // Keeps the next load pending, so "Watch now" is pressed while the ad is still loading.
        TestAds.holdNextLoad();
        PremiumActivity loaded = watermarkDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_ad).performClick();
        assertEquals("Loading ad", dialogText(R.id.header_text));
        assertEquals("Cancel", dialogText(R.id.no));
        // Completing the pending load successfully replaces the loading dialog with the ad itself.
        TestAds.completePendingLoads(true);
        assertTrue(TestAds.isAdShowing());
        TestAds.earnReward();
        assertResult(loaded, "watchAd", null);

        TestAds.holdNextLoad();
        PremiumActivity failed = watermarkDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_ad).performClick();
        // A failed pending load switches the same dialog to "Ad not available", and its R.id.no
        // button then finishes with noThanks.
        TestAds.completePendingLoads(false);
        assertEquals("Ad not available", dialogText(R.id.header_text));
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertResult(failed, "noThanks", null);
    }

    @Test
    public void watchAdAfterAFailedLoadTellsFailedOrNoInternet() {
        // With no load prepared or held, the load fails. The message then depends on connectivity:
        // "Ad not available" while online, "No internet" once there is no active network.
        PremiumActivity online = watermarkDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_ad).performClick();
        assertEquals("Ad not available", dialogText(R.id.header_text));
        assertFalse(online.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is read as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        watermarkDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_ad).performClick();
        assertEquals("No internet", dialogText(R.id.header_text));
        assertFalse(TestAds.isAdShowing());
    }
}
