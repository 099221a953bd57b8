package com.quanerix.iaplibrary;

import static com.quanerix.iaplibrary.IapTestSupport.purchase;
import static com.quanerix.iaplibrary.IapTestSupport.storeDetails;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.billingclient.api.TestBilling;
import com.quanerix.iaplibrary.activity.PremiumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PremiumActivity.isPaid over what BillingImpl fetched from the store at the app's start. */
@RunWith(RobolectricTestRunner.class)
public class IapBillingTest {

    /**
     * Runs before and after each test so state in singletons cannot carry between tests.
     */
    @Before
    @After
    public void fresh() throws Exception {
        IapTestSupport.reset();
    }

    @Test
    public void isPaidFollowsTheStoresPurchases() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With nothing owned in the store, isPaid is false.
        storeDetails();
        assertFalse(PremiumActivity.isPaid(app));

        // "inapp" holds one-time products, "subs" subscriptions.
        TestBilling.addOwnedPurchase("inapp", purchase("premium_lifetime_offer", "tok-o"));
        TestBilling.addOwnedPurchase("subs", purchase("premium_yearly", "tok-y"));
        storeDetails();
        assertTrue(PremiumActivity.isPaid(app));
        // Both were acknowledged at the start since the store had them unacknowledged.
        assertTrue(BillingDbHelper.getInstance(app).getPurchaseDao().findBySku("premium_yearly").isAcknowledged());

        // A purchase the store no longer has (refunded, expired) is dropped at the next start.
        TestBilling.reset();
        // Only the subscription remains owned.
        TestBilling.addOwnedPurchase("subs", purchase("premium_yearly", "tok-y"));
        storeDetails();
        // The lifetime offer is removed locally, yet the yearly subscription alone keeps isPaid
        // true.
        assertFalse(BillingDbHelper.getInstance(app).isItemPurchased("premium_lifetime_offer"));
        assertTrue(PremiumActivity.isPaid(app));
        TestBilling.reset();
        // With nothing owned, isPaid turns false again.
        storeDetails();
        assertFalse(PremiumActivity.isPaid(app));
    }
}
