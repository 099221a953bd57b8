package com.quanerix.iaplibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.TestBilling;
import com.google.android.gms.ads.TestAds;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/** Shared steps of the iap tests: fresh billing state, product details and purchases in the stand-ins. */
public class IapTestSupport {

    /** Empty billing and ads stand-ins, no billing instance and no database left from a test before. */
    public static void reset() throws Exception {
        // Both billing and ads state are emptied first, so no product, purchase or ad left by an
        // earlier test can answer this one.
        TestBilling.reset();
        TestAds.reset();
        // The static instance outlives a test; clearing it makes the next build start from
        // nothing.
        Field billing = BillingImpl.class.getDeclaredField("billing");
        billing.setAccessible(true);
        billing.set(null, null);
        Field helper = BillingDbHelper.class.getDeclaredField("billingDbHelper");
        helper.setAccessible(true);
        // The database is closed before the reference is dropped, so its connection is not left
        // open into the next test.
        if (helper.get(null) != null) {
            ((BillingDbHelper) helper.get(null)).close();
        }
        helper.set(null, null);
    }

    public static SkuDetails details(String sku, String type, long micros, long introMicros, String introPeriod, String freeTrial) throws Exception {
        // Values are spliced into the JSON as they are, so they must hold no quote or backslash;
        // the currency is always USD with one intro cycle.
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price_amount_micros\":" + micros
                + ",\"price_currency_code\":\"USD\",\"introductoryPriceAmountMicros\":" + introMicros
                + ",\"introductoryPricePeriod\":\"" + introPeriod + "\",\"introductoryPriceCycles\":1,\"freeTrialPeriod\":\"" + freeTrial + "\"}");
    }

    public static Purchase purchase(String sku, String token) throws Exception {
        // Each purchase is built unacknowledged.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0,\"acknowledged\":false}", "sig");
    }

    /**
     * Registers the details in the store, then fetches them into the database the way the app's
     * start does: a BillingImpl built by an activity with the product ids, ended when it goes.
     */
    public static void storeDetails(SkuDetails... all) {
        for (SkuDetails details : all) {
            TestBilling.addSkuDetails(details);
        }
        ActivityController<Activity> splash = Robolectric.buildActivity(Activity.class).setup();
        BillingImpl billing = BillingImpl.newBuilder(splash.get())
                .withSubs(Arrays.asList("premium_weekly", "premium_monthly", "premium_yearly"))
                .withInApp(Arrays.asList("premium_lifetime", "premium_lifetime_offer")).build();
        // Runs the queued main-thread work before onDestroy, so what the build started can finish
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        billing.onDestroy();
        splash.destroy();
    }

    /** A click past the presenter's 1.5 s guard against double taps. */
    public static void click(View view) {
        // 1600 ms clears the 1500 ms guard with 100 ms to spare, whatever the time of the last
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
