package com.quanerix.iaplibrary;

import com.quanerix.iaplibrary.model.PurchaseModel;
import com.quanerix.iaplibrary.model.SkuDetailsModel;

import java.util.List;

/**
 * Billing operations of the library; product details and purchases are kept in the database of
 * BillingDbHelper.
 */
public interface Billing {

    /**
     * All SKUs in skuList are queried under the one skuType given.
     */
    void querySkuDetails(List<String> skuList, String skuType);

    void queryPurchases(String skuType);

    void launchPurchaseFlow(String sku, String skuType);

    void consumeInAppItem(String purchaseToken);

    /**
     * oldSku is the SKU being replaced by newSku. Both share the single skuType.
     */
    void launchUpgradePurchaseFlow(String oldSku, String newSku, String skuType);

    List<SkuDetailsModel> getAllSkuDetails();

    List<PurchaseModel> getAllPurchases();

    boolean isItemPurchased(String sku);

    void setBillingListener(BillingListener billingListener);

    void onDestroy();

    /**
     * Callbacks to the screen that started a purchase.
     */
    interface BillingListener {
        void onPurchase(PurchaseModel purchaseModel);

        void onPurchaseRequestResult(String result);
    }
}
