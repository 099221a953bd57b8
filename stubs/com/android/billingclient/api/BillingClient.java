// Stand-in for Play Billing 3.x com.android.billingclient.api.BillingClient. There is no Play
// Store here: the client connects at once and answers from TestBilling, where only a test's own
// calls register product details and purchases. Without them it finds no products and no
// purchases, and a billing flow answers BILLING_UNAVAILABLE, so everything stays unpaid.
// Callbacks are posted to the main looper, as the real client delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here; the real builder keeps it, and its build rejects a null
     * context.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing, and build never checks whether it was called. The real build throws
         * when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    /**
     * ITEM_UNAVAILABLE, 4 in the real interface, has no constant in this stub.
     */
    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        handler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails skuDetails = TestBilling.skuDetails.get(sku);
            if (skuDetails != null && skuDetails.getType().equals(params.getSkuType())) {
                found.add(skuDetails);
            }
        }
        final int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(code), found));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> owned = TestBilling.ownedPurchases.get(skuType);
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK),
                owned == null ? Collections.<Purchase>emptyList() : new ArrayList<>(owned));
    }

    /**
     * Delivers the purchase a test registered for this product to the PurchasesUpdatedListener and
     * keeps it as owned; with none registered the flow answers BILLING_UNAVAILABLE.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params.getSkuDetails();
        final Purchase purchase = TestBilling.purchasesToDeliver.remove(skuDetails.getSku());
        if (!ready || purchase == null) {
            return new BillingResult(ready ? BillingResponseCode.BILLING_UNAVAILABLE : BillingResponseCode.SERVICE_DISCONNECTED);
        }
        TestBilling.addOwnedPurchase(skuDetails.getType(), purchase);
        handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                Collections.singletonList(purchase)));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = TestBilling.findOwned(params.getPurchaseToken());
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        final int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        handler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        Purchase purchase = TestBilling.findOwned(params.getPurchaseToken());
        if (purchase != null) {
            for (List<Purchase> owned : TestBilling.ownedPurchases.values()) {
                owned.remove(purchase);
            }
        }
        final int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        handler.post(() -> listener.onConsumeResponse(new BillingResult(code), params.getPurchaseToken()));
    }
}
