// Test hooks of the Play Billing stand-in (no such class in the real library): the store that
// BillingClient answers from. Empty unless a test registers something, so everything is unpaid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TestBilling {
    static final Map<String, SkuDetails> skuDetails = new HashMap<>();
    static final Map<String, List<Purchase>> ownedPurchases = new HashMap<>();
    static final Map<String, Purchase> purchasesToDeliver = new HashMap<>();

    private TestBilling() {
    }

    /** Product details that querySkuDetailsAsync answers for their sku and type. */
    public static void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    /** A purchase the user already owns: queryPurchases(skuType) returns it. */
    public static void addOwnedPurchase(String skuType, Purchase purchase) {
        List<Purchase> owned = ownedPurchases.get(skuType);
        if (owned == null) {
            owned = new ArrayList<>();
            ownedPurchases.put(skuType, owned);
        }
        owned.add(purchase);
    }

    /** The next billing flow for this purchase's sku succeeds and delivers it. */
    public static void addPurchaseToDeliver(Purchase purchase) {
        purchasesToDeliver.put(purchase.getSku(), purchase);
    }

    /** Forgets everything registered. */
    public static void reset() {
        skuDetails.clear();
        ownedPurchases.clear();
        purchasesToDeliver.clear();
    }

    static Purchase findOwned(String purchaseToken) {
        for (List<Purchase> owned : ownedPurchases.values()) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    return purchase;
                }
            }
        }
        return null;
    }
}
