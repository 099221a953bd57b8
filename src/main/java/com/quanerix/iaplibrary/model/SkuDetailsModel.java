/*
 * Carries one product's prices and periods between Play Billing's SkuDetails and the sku_details
 * table. Both constructors end in the field-by-field one, which replaces missing period strings
 * with "".
 */
package com.quanerix.iaplibrary.model;

import com.android.billingclient.api.SkuDetails;

/**
 * Stored product details; prices are in micros of the currency.
 */
public class SkuDetailsModel {
    private String sku;
    private String type;
    /**
     * Amount in millionths of the currency unit: 4.99 is held as 4990000.
     */
    private long price_amount_micros;
    private String price_currency_code;
    private long introductoryPriceAmountMicros;
    private String introductoryPricePeriod;
    private int introductoryPriceCycles;
    private String freeTrialPeriod;

    public SkuDetailsModel(SkuDetails skuDetails) {
        // Copies the Play fields one to one; any null period is handled by the next constructor.
        this(skuDetails.getSku(), skuDetails.getType(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(),
                skuDetails.getIntroductoryPriceAmountMicros(), skuDetails.getIntroductoryPricePeriod(),
                skuDetails.getIntroductoryPriceCycles(), skuDetails.getFreeTrialPeriod());
    }

    public SkuDetailsModel(String sku, String type, long price_amount_micros, String price_currency_code,
                           long introductoryPriceAmountMicros, String introductoryPricePeriod,
                           int introductoryPriceCycles, String freeTrialPeriod) {
        this.sku = sku;
        this.type = type;
        this.price_amount_micros = price_amount_micros;
        this.price_currency_code = price_currency_code;
        this.introductoryPriceAmountMicros = introductoryPriceAmountMicros;
        // Null periods become "", so callers can test isEmpty() without a null check; every other
        // field is kept as given.
        this.introductoryPricePeriod = introductoryPricePeriod == null ? "" : introductoryPricePeriod;
        this.introductoryPriceCycles = introductoryPriceCycles;
        this.freeTrialPeriod = freeTrialPeriod == null ? "" : freeTrialPeriod;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public long getPrice_amount_micros() {
        return price_amount_micros;
    }

    public String getPrice_currency_code() {
        return price_currency_code;
    }

    public long getIntroductoryPriceAmountMicros() {
        return introductoryPriceAmountMicros;
    }

    public String getIntroductoryPricePeriod() {
        return introductoryPricePeriod;
    }

    public int getIntroductoryPriceCycles() {
        return introductoryPriceCycles;
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }
}
