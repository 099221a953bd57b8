/*
 * Wraps the Play Billing client so an app can load product details, buy, upgrade, acknowledge and
 * consume items while keeping a local database copy of sku details and purchases. Builder.build
 * makes one shared instance, whose constructor sets up the purchase callback and then connects.
 * When setup succeeds, the instance fetches details for the configured sku lists, refreshes stored
 * purchases of both types and acknowledges any stored purchase not yet acknowledged. The read
 * methods answer from the database through BillingDbHelper, not from the server. Context and
 * listener are held weakly, so most methods log and do nothing, or return null or false, once the
 * context is gone.
 */
package com.quanerix.iaplibrary;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.quanerix.iaplibrary.dao.PurchaseDao;
import com.quanerix.iaplibrary.dao.SkuDetailsDao;
import com.quanerix.iaplibrary.model.PurchaseModel;
import com.quanerix.iaplibrary.model.SkuDetailsModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance is shared through the static field below. All server results flow into the
 * database, and callers read them back from there.
 */
public class BillingImpl implements Billing {
    /**
     * Built in the constructor before initialize runs, because initialize hands it to the
     * BillingClient builder.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Assigned only in initialize, and only if the context was still reachable at that moment.
     */
    private BillingClient billingClient;
    /**
     * Held weakly so this long-lived shared object does not keep an Activity alive. Each use
     * checks get() for null first, and the launch flows cast the referent to Activity.
     */
    private WeakReference<Context> contextWeakReference = null;
    /**
     * A null list means no in-app sku details are fetched when setup finishes. The same holds for
     * subscriptions in the field below.
     */
    private List<String> inAppSkuList = null;
    private List<String> subsSkuList = null;
    /**
     * Stays null when no listener was given to the builder, so every use checks both the reference
     * and its referent.
     */
    private WeakReference<Billing.BillingListener> billingListenerWeakReference = null;

    private BillingImpl(Builder builder) {
        // A null context is rejected at once, since every database access and the client itself
        // need it.
        if (builder.context == null) {
            throw new RuntimeException("Context can not be null.");
        }
        this.contextWeakReference = new WeakReference<>(builder.context);
        if (builder.billingListener != null) {
            this.billingListenerWeakReference = new WeakReference<>(builder.billingListener);
        }
        if (builder.inAppSkuList != null) {
            this.inAppSkuList = builder.inAppSkuList;
        }
        if (builder.subsSkuList != null) {
            this.subsSkuList = builder.subsSkuList;
        }
        // The result is accepted only when the code is OK and the list is non-empty. Purchases
        // that are not yet PURCHASED, such as pending ones, are logged and skipped, so they are
        // stored once a later update reports them as PURCHASED.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Log.d("IAP Demo", "onPurchasesUpdated");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && contextWeakReference.get() != null && purchases != null && purchases.size() > 0) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            Log.d("IAP Demo", "SKU: " + purchase.getSku() + " State: " + purchase.getPurchaseState());
                            continue;
                        }
                        // The sku type is read from the stored sku details, so a purchase whose
                        // details were never fetched is saved with whatever type the DAO returns
                        // for an unknown sku.
                        BillingDbHelper billingDbHelper = BillingDbHelper.getInstance(contextWeakReference.get());
                        SkuDetailsDao skuDetailsDao = billingDbHelper.getSkuDetailsDao();
                        PurchaseModel purchaseModel = new PurchaseModel(purchase, skuDetailsDao.getSkuTypeBySku(purchase.getSku()));
                        billingDbHelper.getPurchaseDao().insert(purchaseModel);

                        billingDbHelper.clearPurchaseMap();
                        // Only unacknowledged purchases go on to acknowledgePurchase. Its callback
                        // marks the row and fires onPurchase, so an already acknowledged purchase
                        // stored here produces no listener call.
                        if (!purchase.isAcknowledged()) {
                            acknowledgePurchase(purchase.getPurchaseToken());
                        }
                    }
                }
            }
        };
        // Called last, because the client needs the listener and the sku lists already assigned
        // above.
        initialize();
    }

    public static BillingImpl.Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Strong static reference to the shared instance. It is cleared only by onDestroy.
     */
    private static BillingImpl billing = null;

    public static class Builder {
        private Context context;
        private List<String> inAppSkuList = null;
        private List<String> subsSkuList = null;
        private BillingListener billingListener = null;

        private Builder(Context context) {
            this.context = context;
        }

        public BillingImpl.Builder withInApp(List<String> inAppSkuList) {
            this.inAppSkuList = inAppSkuList;
            return this;
        }

        public BillingImpl.Builder withSubs(List<String> subsSkuList) {
            this.subsSkuList = subsSkuList;
            return this;
        }

        public BillingImpl.Builder withBillingListener(BillingListener billingListener) {
            this.billingListener = billingListener;
            return this;
        }

        /**
         * A second build returns the existing instance and ignores this builder's context, lists
         * and listener until onDestroy resets the static field.
         */
        public BillingImpl build() {
            if (billing == null) {
                billing = new BillingImpl(this);
            }
            return billing;
        }
    }

    private void initialize() {
        if (contextWeakReference.get() != null) {
            // enablePendingPurchases lets the client deliver pending purchases. The update
            // listener then skips them until their state is PURCHASED.
            billingClient = BillingClient.newBuilder(contextWeakReference.get()).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
            // The connection is asynchronous, so calls made before onBillingSetupFinished reports
            // OK find the client not ready and only log.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.d("IAP Demo", "onBillingSetupFinished");
                    // querySkuDetails answers later through a callback. queryPurchases reads
                    // synchronously, so purchase rows are already stored when
                    // acknowledgePendingPurchase reads the database on the next line.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (inAppSkuList != null)
                            querySkuDetails(inAppSkuList, BillingClient.SkuType.INAPP);

                        if (subsSkuList != null)
                            querySkuDetails(subsSkuList, BillingClient.SkuType.SUBS);

                        queryPurchases(BillingClient.SkuType.INAPP);
                        queryPurchases(BillingClient.SkuType.SUBS);
                        acknowledgePendingPurchase();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d("IAP Demo", "onBillingServiceDisconnected");
                }
            });
        }
    }

    /**
     * Fetch the sku details from the server for sku list provided and insert them into database.
     *
     * @param skuList List of sku for which sku details need to fetch from server.
     * @param skuType Sku type for which sku details need to fetch, SkuType.INAPP for in-app products and
     *                SkuType.SUBS for subscription products.
     */
    @Override
    public void querySkuDetails(List<String> skuList, String skuType) {
        // When the client is not ready nothing is queried and the caller gets no callback, only a
        // log line.
        if (billingClient.isReady()) {
            SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
            skuDetailsParamsBuilder.setSkusList(skuList).setType(skuType);
            SkuDetailsParams skuDetailsParams = skuDetailsParamsBuilder.build();
            billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    Log.d("IAP Demo", "onSkuDetailsResponse");
                    // A failed or empty response leaves the stored sku details as they were.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0 && contextWeakReference.get() != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            SkuDetailsModel skuDetailsModel = new SkuDetailsModel(skuDetails);
                            String sku = skuDetailsModel.getSku();
                            BillingDbHelper billingDbHelper = BillingDbHelper.getInstance(contextWeakReference.get());
                            SkuDetailsDao skuDetailsDao = billingDbHelper.getSkuDetailsDao();
                            skuDetailsDao.insert(skuDetailsModel);
                            Log.d("IAP Demo", "Sku: " + skuDetails.getSku() + " Price: " + skuDetails.getPrice());
                        }
                    }
                }
            });
        } else {
            Log.d("IAP Demo", "BillingClient is not ready.");
        }
    }

    /**
     * Fetch the purchases from the server into the database.
     *
     * @param skuType Sku type for which purchases need to fetch, SkuType.INAPP for in-app products and
     *                SkuType.SUBS for subscription products.
     */
    @Override
    public void queryPurchases(String skuType) {
        // Both the client and the context must be available, because results go straight into the
        // database.
        if (billingClient.isReady() && contextWeakReference.get() != null) {
            // Synchronous call, so the database is up to date when this method returns.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
            // A non-OK result leaves the stored purchases of this type untouched.
            if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                List<Purchase> purchaseList = purchasesResult.getPurchasesList();
                BillingDbHelper billingDbHelper = BillingDbHelper.getInstance(contextWeakReference.get());
                PurchaseDao purchaseDao = billingDbHelper.getPurchaseDao();
                if (purchaseList != null && purchaseList.size() > 0) {
                    // Sized to the full list, so the skus of non-PURCHASED entries are also kept
                    // in the array.
                    String[] skuArray = new String[purchaseList.size()];
                    for (int index = 0; index < purchaseList.size(); index++) {
                        Purchase purchase = purchaseList.get(index);
                        // Add the sku to array so that we can delete all purchases from the database
                        // which are not coming from Google Billing Server.
                        skuArray[index] = purchase.getSku();
                        // Only PURCHASED entries are inserted, tagged with the requested skuType.
                        // Acknowledgment is left to acknowledgePendingPurchase during setup.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            PurchaseModel purchaseModel = new PurchaseModel(purchase, skuType);
                            purchaseDao.insert(purchaseModel);
                            Log.d("IAP Demo", "SKU: " + purchase.getSku() + " State: PURCHASED");
                            billingDbHelper.clearPurchaseMap();
                        }
                    }
                    // Delete all the purchases from the database which are not coming from Google Billing Server.
                    purchaseDao.deleteMultipleRowsOnNotInSkuArray(skuArray, skuType);
                } else {
                    // No purchases returned means every stored row of this type is removed.
                    purchaseDao.deleteAll(skuType);
                }
            }
        } else {
            Log.d("IAP Demo", "BillingClient is not ready.");
        }
    }

    /**
     * Launches the billing flow for a purchase.
     *
     * @param sku     Sku for which launch the billing flow for purchase.
     * @param skuType Sku type for which launch the billing flow for purchase, SkuType.INAPP for in-app products and
     *                SkuType.SUBS for subscription products.
     */
    @Override
    public void launchPurchaseFlow(final String sku, String skuType) {
        // Sku details are fetched first, because BillingFlowParams needs a SkuDetails object
        // rather than a sku string.
        if (billingClient.isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
            skuDetailsParamsBuilder.setSkusList(skuList).setType(skuType);
            SkuDetailsParams skuDetailsParams = skuDetailsParamsBuilder.build();
            billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    Log.d("IAP Demo", "onSkuDetailsResponse");
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            // Only an exact sku match starts a flow. The context must be an
                            // Activity, or the cast below throws ClassCastException.
                            if (skuDetails.getSku().equals(sku) && contextWeakReference.get() != null) {
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                                int purchaseFlowResponseCode = billingClient.launchBillingFlow((Activity) contextWeakReference.get(), billingFlowParams).getResponseCode();
                                Log.d("IAP Demo", "purchaseFlowResponseCode: " + purchaseFlowResponseCode);
                                // An OK code only means the flow was shown, and its outcome
                                // arrives through purchasesUpdatedListener. Any other code is
                                // turned into a localized message for onPurchaseRequestResult.
                                // Example: USER_CANCELED becomes the user_canceled string.
                                if (purchaseFlowResponseCode != BillingClient.BillingResponseCode.OK) {
                                    String message = getErrorMessage(contextWeakReference.get().getResources(), purchaseFlowResponseCode);
                                    if (billingListenerWeakReference != null && billingListenerWeakReference.get() != null) {
                                        billingListenerWeakReference.get().onPurchaseRequestResult(message);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } else {
            Log.d("IAP Demo", "BillingClient is not ready.");
        }
    }

    /**
     * Acknowledges a purchase.
     *
     * @param purchaseToken PurchaseToken for which acknowledgement to be done.
     */
    private void acknowledgePurchase(final String purchaseToken) {
        // The token is final so the callback below can use it to find the matching row.
        if (billingClient.isReady()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.d("IAP Demo", "onAcknowledgePurchaseResponse");
                    // On failure nothing is updated, so the row stays unacknowledged and
                    // acknowledgePendingPurchase tries again after the next successful setup.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && contextWeakReference.get() != null) {
                        PurchaseDao purchaseDao = BillingDbHelper.getInstance(contextWeakReference.get()).getPurchaseDao();
                        purchaseDao.updateAcknowledged(purchaseToken, true);
                        // Reloaded after the update so the listener receives the model with its
                        // acknowledged flag set.
                        PurchaseModel purchaseModel = purchaseDao.findByPurchaseToken(purchaseToken);
                        if (billingListenerWeakReference != null && billingListenerWeakReference.get() != null) {
                            billingListenerWeakReference.get().onPurchase(purchaseModel);
                        }
                    }
                }
            };
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        } else {
            Log.d("IAP Demo", "BillingClient is not ready.");
        }
    }

    /**
     * Acknowledges pending purchase.
     */
    private void acknowledgePendingPurchase() {
        // Scans stored purchases of both types and issues one asynchronous acknowledgment per
        // unacknowledged row, each only if the client is ready.
        if (contextWeakReference.get() != null) {
            PurchaseDao purchaseDao = BillingDbHelper.getInstance(contextWeakReference.get()).getPurchaseDao();
            List<PurchaseModel> purchaseModelList = purchaseDao.getAll();
            if (purchaseModelList != null && purchaseModelList.size() > 0) {
                for (int index = 0; index < purchaseModelList.size(); index++) {
                    PurchaseModel purchaseModel = purchaseModelList.get(index);
                    if (!purchaseModel.isAcknowledged()) {
                        acknowledgePurchase(purchaseModel.getPurchaseToken());
                    }
                }
            }
        } else {
            Log.d("IAP Demo", "contextWeakReference is null.");
        }
    }

    /**
     * Consume the in-app product when once it is purchased otherwise it won't available for purchase in future.
     *
     * @param purchaseToken PurchaseToken for which consume is called.
     */
    @Override
    public void consumeInAppItem(String purchaseToken) {
        // Consuming does not change the database. The stored row goes away only when a later
        // queryPurchases no longer returns that sku.
        if (billingClient.isReady()) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
            ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d("IAP Demo", "Item Consume Successful. " + purchaseToken);
                    }
                }

            };
            billingClient.consumeAsync(consumeParams, consumeResponseListener);
        } else {
            Log.d("IAP Demo", "BillingClient is not ready.");
        }
    }

    /**
     * Launches the billing flow for an item upgrade/downgrade purchase.
     *
     * @param oldSku  Old Sku which is currently purchased.
     * @param newSku  New Sku for which launch the billing flow for upgrade/downgrade purchase.
     * @param skuType Sku type for which launch the billing flow for purchase, SkuType.INAPP for in-app products and
     *                SkuType.SUBS for subscription products.
     */
    @Override
    public void launchUpgradePurchaseFlow(final String oldSku, final String newSku, final String skuType) {
        // Works like launchPurchaseFlow, except that the old purchase's token is looked up before
        // the flow starts.
        if (billingClient.isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(newSku);
            SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
            skuDetailsParamsBuilder.setSkusList(skuList).setType(skuType);
            SkuDetailsParams skuDetailsParams = skuDetailsParamsBuilder.build();
            billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    Log.d("IAP Demo", "onSkuDetailsResponse");
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            if (skuDetails.getSku().equals(newSku)) {
                                // Stays null if the purchase query fails or oldSku is not among
                                // current purchases. If several purchases match, the last one
                                // wins.
                                String oldPurchaseToken = null;
                                // Run inside the sku details callback so the token reflects
                                // purchases at the moment the flow is launched.
                                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
                                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    List<Purchase> purchaseList = purchasesResult.getPurchasesList();
                                    if (purchaseList != null && purchaseList.size() > 0) {
                                        for (Purchase purchase : purchaseList) {
                                            if (purchase.getSku().equals(oldSku)) {
                                                Log.d("IAP Demo", "SKU: " + purchase.getSku() + " State: PURCHASED");
                                                oldPurchaseToken = purchase.getPurchaseToken();
                                            }
                                        }
                                    }
                                }
                                if (contextWeakReference.get() != null) {
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setOldSku(oldSku, oldPurchaseToken).build();
                                    // Unlike launchPurchaseFlow, a non-OK code is only logged and
                                    // the listener is not told.
                                    int purchaseFlowResponseCode = billingClient.launchBillingFlow((Activity) contextWeakReference.get(), billingFlowParams).getResponseCode();
                                    Log.d("IAP Demo", "purchaseFlowResponseCode: " + purchaseFlowResponseCode);
                                }
                            }
                        }
                    }
                }
            });
        } else {
            Log.d("IAP Demo", "BillingClient is not ready.");
        }
    }

    /**
     * Get list of sku details from the database created from the server.
     *
     * @return List of sku details.
     */
    @Override
    public List<SkuDetailsModel> getAllSkuDetails() {
        // A null return happens only when the context is gone. Otherwise the DAO's list is
        // returned, which may be empty.
        if (contextWeakReference.get() != null) {
            BillingDbHelper billingDbHelper = BillingDbHelper.getInstance(contextWeakReference.get());
            SkuDetailsDao skuDetailsDao = billingDbHelper.getSkuDetailsDao();
            List<SkuDetailsModel> skuDetailsModelList = skuDetailsDao.getAll();
            Log.d("IAP Demo", "No of SkuDetails in DB: " + skuDetailsModelList.size());
            return skuDetailsModelList;
        } else {
            Log.d("IAP Demo", "contextWeakReference is null.");
        }
        return null;
    }

    /**
     * Get list of purchases from the database created from the server.
     *
     * @return List of purchases.
     */
    @Override
    public List<PurchaseModel> getAllPurchases() {
        // Same contract as getAllSkuDetails. The list covers both sku types and includes rows not
        // yet acknowledged.
        if (contextWeakReference.get() != null) {
            BillingDbHelper billingDbHelper = BillingDbHelper.getInstance(contextWeakReference.get());
            PurchaseDao purchaseDao = billingDbHelper.getPurchaseDao();
            List<PurchaseModel> purchaseModelList = purchaseDao.getAll();
            Log.d("IAP Demo", "No of Purchases in DB: " + purchaseModelList.size());
            return purchaseModelList;
        } else {
            Log.d("IAP Demo", "contextWeakReference is null.");
        }
        return null;
    }

    /**
     * Check whether sku item is purchased by the user by searching in database created
     * from the server.
     *
     * @param sku Sku for which check whether it is purchased or not.
     * @return Returns true if sku is purchased else false.
     */
    @Override
    public boolean isItemPurchased(String sku) {
        // A collected context also yields false, which callers cannot tell apart from "not
        // purchased".
        if (contextWeakReference.get() != null) {
            BillingDbHelper billingDbHelper = BillingDbHelper.getInstance(contextWeakReference.get());
            return billingDbHelper.isItemPurchased(sku);
        } else {
            Log.d("IAP Demo", "contextWeakReference is null.");
        }
        return false;
    }

    /**
     * Sets the billing listener.
     *
     * @param billingListener Listener to get callback into Activity.
     */
    @Override
    public void setBillingListener(Billing.BillingListener billingListener) {
        // Replaces any earlier listener. Passing null wraps null, which the get() checks at each
        // use then skip.
        this.billingListenerWeakReference = new WeakReference<>(billingListener);
    }

    /**
     * Called only with non-OK codes from launchPurchaseFlow. Any code not listed here, such as
     * ITEM_UNAVAILABLE, gets the unknown_error string.
     */
    private String getErrorMessage(Resources resources, int responseCode) {
        String message;
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                message = resources.getString(R.string.service_timeout);
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                message = resources.getString(R.string.feature_not_supported);
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                message = resources.getString(R.string.service_disconnected);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                message = resources.getString(R.string.user_canceled);
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                message = resources.getString(R.string.service_unavailable);
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                message = resources.getString(R.string.billing_unavailable);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                message = resources.getString(R.string.dev_error);
                break;
            case BillingClient.BillingResponseCode.ERROR:
                message = resources.getString(R.string.error);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                message = resources.getString(R.string.item_already_owned);
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                message = resources.getString(R.string.item_not_owned);
                break;
            default:
                message = resources.getString(R.string.unknown_error);
                break;
        }
        return message;
    }

    /**
     * Called from Activity's onDestroy method; ends the billing connection and clears the
     * shared billing instance.
     */
    @Override
    public void onDestroy() {
        // The connection is ended only when the client reports ready.
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
        // The static instance is cleared so the next Builder.build creates a new instance with a
        // fresh client and new settings.
        if (billing != null) {
            billing = null;
        }
    }
}
