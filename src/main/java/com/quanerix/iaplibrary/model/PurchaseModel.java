/*
 * Holds one purchase as kept in the purchase table, built either from a Play Billing Purchase or
 * from a database row.
 */
package com.quanerix.iaplibrary.model;

import com.android.billingclient.api.Purchase;

/**
 * A stored purchase; type is the Play product type ("inapp" or "subs").
 */
public class PurchaseModel {
    private String sku;
    private String purchaseToken;
    private String type;
    private boolean acknowledged;

    public PurchaseModel(Purchase purchase, String type) {
        // The Purchase supplies SKU, token and acknowledged flag; the caller supplies the type.
        this(purchase.getSku(), purchase.getPurchaseToken(), type, purchase.isAcknowledged());
    }

    public PurchaseModel(String sku, String purchaseToken, String type, boolean acknowledged) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.type = type;
        this.acknowledged = acknowledged;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getType() {
        return type;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
