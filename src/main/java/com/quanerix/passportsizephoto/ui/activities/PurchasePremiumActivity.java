/*
 * Shows a premium-purchase screen built by a presenter from three SKU strings and, unless started
 * with a "fromActivity" extra of "NoDialog", preloads a rewarded ad. The close, back and purchase
 * handlers use fromActivity to pick their mode. In dialog mode the caller gets an Intent whose
 * "value" extra is "purchase", "noThanks" or "watchAds", with "from" echoing the caller tag on
 * purchase and reward. In NoDialog mode the screen finishes with RESULT_OK and no data. The
 * isLoading and showLoadingAdDialog flags are shared between the ad-load callback and the exit
 * paths.
 */
package com.quanerix.passportsizephoto.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quanerix.iaplibrary.viewPresenterImpl.PremiumPresenterImpl;
import com.quanerix.iaplibrary.viewPresenterImpl.PremiumPresenterInterface;
import com.quanerix.passportsizephoto.R;
import com.quanerix.passportsizephoto.utils.Utility;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class PurchasePremiumActivity extends Activity implements PremiumPresenterInterface.PremiumPresenterListener {
    public enum ErrorDialogType {
        INTERNET, LOADING, FAILED_LOADING
    }

    /**
     * Built in onCreate and released in onDestroy, so onDestroy assumes onCreate got as far as the
     * build.
     */
    private PremiumPresenterInterface premiumPresenterInterface = null;
    /**
     * Only constructed in dialog mode, so it stays null in NoDialog mode and the ad methods must
     * not run there.
     */
    private RewardedAd rewardedAd;
    private Dialog dialog = null;
    private boolean isLoading = false;
    /**
     * When true at load time, the load callback dismisses the dialog and shows the ad at once;
     * every exit path clears it first.
     */
    private boolean showLoadingAdDialog = false;
    /**
     * Defaults to empty so the equals checks never meet null.
     */
    private String fromActivity = "";
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated here pass through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_purchase_premium);
        // createView must be called on the built presenter before getView is added to the
        // container below.
        premiumPresenterInterface = PremiumPresenterImpl.newBuilder(PurchasePremiumActivity.this, this)
                .withSKU_PREMIUM_MONTHLY_SUBSCRIPTION(getResources().getString(R.string.monthly_subs))
                .withSKU_PREMIUM_YEARLY_SUBSCRIPTION(getResources().getString(R.string.yearly_subs))
                .withSKU_INAPP_ITEM(getResources().getString(R.string.onetime_sku))
                .withLogoName("fg")
                .withFont("", "")
                .build();
        premiumPresenterInterface.createView();
        RelativeLayout viewGroup = findViewById(R.id.premiumViewContainer);
        viewGroup.addView(premiumPresenterInterface.getView());
        if (getIntent().getExtras() != null) {
            // getStringExtra returns null when the key is missing even if other extras exist,
            // hence the fallback to empty.
            fromActivity = getIntent().getStringExtra("fromActivity");
            if (fromActivity == null) {
                fromActivity = "";
            }
        }
        // The ad unit is created and its load started only in dialog mode.
        if (!fromActivity.equals("NoDialog")) {
            rewardedAd = new RewardedAd(PurchasePremiumActivity.this,
                    getResources().getString(R.string.rewarded_ad_unit_id));
            loadRewardedVideoAd();
        }
    }

    @Override
    public void onCloseButtonClicked() {
        // In dialog mode close only hides the purchase view and keeps the activity open; a later
        // back press then finishes with "noThanks".
        if (!fromActivity.equals("NoDialog")) {
            findViewById(R.id.premiumViewContainer).setVisibility(View.GONE);
        } else {
            showLoadingAdDialog = false;
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!fromActivity.equals("NoDialog")) {
            // The first back press hides the purchase view, and the second finishes with
            // "noThanks".
            if (findViewById(R.id.premiumViewContainer).getVisibility() == View.VISIBLE) {
                findViewById(R.id.premiumViewContainer).setVisibility(View.GONE);
            } else {
                showLoadingAdDialog = false;
                Intent returnIntent = new Intent();
                returnIntent.putExtra("value", "noThanks");
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        } else {
            showLoadingAdDialog = false;
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onItemPurchasedSuccessfully() {
        // The presenter callback only leads to a finish once Utility.isPaid confirms the purchase;
        // otherwise the screen stays open.
        if(Utility.isPaid(PurchasePremiumActivity.this)){
            if (!fromActivity.equals("NoDialog")) {
                showLoadingAdDialog = false;
                Intent returnIntent = new Intent();
                returnIntent.putExtra("value", "purchase");
                returnIntent.putExtra("from", fromActivity);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                showLoadingAdDialog = false;
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        premiumPresenterInterface.onDestroy();
        super.onDestroy();
    }

    private void loadRewardedVideoAd() {
        // Stays true until one of the two load callbacks clears it.
        isLoading = true;
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                isLoading = false;
                if (showLoadingAdDialog) {
                    showLoadingAdDialog = false;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // Rechecks that the ad is actually loaded before showing it.
                    if (rewardedAd.isLoaded()) {
                        showRewardedAd();
                    }
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                isLoading = false;
                if (showLoadingAdDialog) {
                    showLoadingAdDialog = false;
                }
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    private void showRewardedAd() {
        RewardedAdCallback adCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                // Ad opened.
            }

            @Override
            public void onRewardedAdClosed() {
                // Closing the ad reports "noThanks" to the caller.
                showLoadingAdDialog = false;
                Intent returnIntent = new Intent();
                returnIntent.putExtra("value", "noThanks");
                setResult(RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // An earned reward reports "watchAds" together with the caller tag in "from".
                showLoadingAdDialog = false;
                Intent returnIntent = new Intent();
                returnIntent.putExtra("value", "watchAds");
                returnIntent.putExtra("from", fromActivity);
                setResult(RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onRewardedAdFailedToShow(AdError adError) {
                // Ad failed to display.
            }
        };
        rewardedAd.show(PurchasePremiumActivity.this, adCallback);
    }
}
