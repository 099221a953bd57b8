// Stand-in for Play Billing 3.x com.android.billingclient.api.SkuDetails: product details read
// from the Play JSON form, as the real class does.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    /**
     * No check for an empty productId or type here; the real constructor throws
     * IllegalArgumentException for either.
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public long getIntroductoryPriceAmountMicros() {
        return json.optLong("introductoryPriceAmountMicros");
    }

    public String getIntroductoryPricePeriod() {
        return json.optString("introductoryPricePeriod");
    }

    public int getIntroductoryPriceCycles() {
        return json.optInt("introductoryPriceCycles");
    }

    public String getFreeTrialPeriod() {
        return json.optString("freeTrialPeriod");
    }
}
