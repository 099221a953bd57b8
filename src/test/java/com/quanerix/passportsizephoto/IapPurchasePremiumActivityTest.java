/*
 * Tests PurchasePremiumActivity against the billing test doubles. Store details and a purchase to
 * deliver are queued before the activity opens, and the "fromActivity" extra is varied. The extra
 * decides how the activity ends. With "NoDialog" it finishes with RESULT_OK and no data. With any
 * other caller it returns an intent whose "value" tells purchase from refusal.
 * IapTestSupport.reset runs before and after each test, so queued details and purchases never leak
 * between tests.
 */
package com.quanerix.passportsizephoto;

import static com.quanerix.iaplibrary.IapTestSupport.click;
import static com.quanerix.iaplibrary.IapTestSupport.details;
import static com.quanerix.iaplibrary.IapTestSupport.idleFor;
import static com.quanerix.iaplibrary.IapTestSupport.purchase;
import static com.quanerix.iaplibrary.IapTestSupport.storeDetails;
import static com.quanerix.iaplibrary.IapTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.TestBilling;
import com.quanerix.iaplibrary.IapTestSupport;
import com.quanerix.passportsizephoto.ui.activities.PurchasePremiumActivity;
import com.quanerix.passportsizephoto.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PurchasePremiumActivity, opened from the import step ("NoDialog") or another caller. */
@RunWith(RobolectricTestRunner.class)
public class IapPurchasePremiumActivityTest {

    /**
     * Runs both before and after each test, so the state starts empty even if an earlier test
     * class left something behind.
     */
    @Before
    @After
    public void fresh() throws Exception {
        IapTestSupport.reset();
    }

    private static PurchasePremiumActivity open(String from) {
        // setup runs create through resume, so the store details queued beforehand are already
        // shown when the activity is returned.
        return Robolectric.buildActivity(PurchasePremiumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PurchasePremiumActivity.class).putExtra("fromActivity", from)).setup().get();
    }

    @Test
    public void buyingFromTheImportStepReturnsOk() throws Exception {
        storeDetails(details("premium_yearly", "subs", 29990000, 0, "", ""),
                details("premium_monthly", "subs", 4990000, 0, "", ""));
        TestBilling.addPurchaseToDeliver(purchase("premium_yearly", "tok-y"));
        PurchasePremiumActivity activity = open("NoDialog");
        // No weekly plan is offered here.
        assertEquals(View.GONE, activity.findViewById(R.id.iap_weekly_layout).getVisibility());
        // The label holds a newline, so the text is compared whole, not by prefix.
        assertEquals("Save\n50%", text(activity, R.id.iap_yearly_offer));

        click(activity.findViewById(R.id.iap_yearly_button));
        // The button shows "Purchased" as soon as the delivered purchase arrives, before the
        // activity closes.
        assertEquals("Purchased", text(activity, R.id.iap_yearly_button));
        // 2100 ms of looper time covers the pause the activity leaves before it finishes after a
        // purchase.
        idleFor(2100);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        // The purchase is also stored, so Utility.isPaid reports a paid user afterwards.
        assertTrue(Utility.isPaid(activity));
    }

    @Test
    public void buyingForAnotherCallerReturnsPurchase() throws Exception {
        storeDetails(details("premium_lifetime", "inapp", 49990000, 0, "", ""));
        TestBilling.addPurchaseToDeliver(purchase("premium_lifetime", "tok-l"));
        PurchasePremiumActivity activity = open("Share");
        click(activity.findViewById(R.id.iap_inapp_button));
        idleFor(2100);
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("purchase", data.getStringExtra("value"));
        // For any caller but "NoDialog", the result names the outcome in "value" and echoes the
        // caller in "from", so the caller can tell where the answer came from.
        assertEquals("Share", data.getStringExtra("from"));
    }

    @Test
    public void closeAndBackFollowTheCaller() {
        PurchasePremiumActivity importStep = open("NoDialog");
        click(importStep.findViewById(R.id.iap_close));
        assertTrue(importStep.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(importStep).getResultCode());
        assertNull(shadowOf(importStep).getResultIntent());

        PurchasePremiumActivity other = open("Share");
        click(other.findViewById(R.id.iap_close));
        // For another caller, close only hides the premium panel and leaves the activity open.
        assertEquals(View.GONE, other.findViewById(R.id.premiumViewContainer).getVisibility());
        assertFalse(other.isFinishing());
        other.onBackPressed();
        assertTrue(other.isFinishing());
        // Back after the panel is hidden finishes with "noThanks", which tells the caller the user
        // declined.
        assertEquals("noThanks", shadowOf(other).getResultIntent().getStringExtra("value"));

        PurchasePremiumActivity back = open("Share");
        back.onBackPressed();
        // When the panel is still showing, back hides it first instead of finishing, just as close
        // did.
        assertEquals(View.GONE, back.findViewById(R.id.premiumViewContainer).getVisibility());
        assertFalse(back.isFinishing());
    }
}
