/*
 * Shows a premium purchase screen built by a presenter and, for unpaid users who came from
 * "Watermark", offers a rewarded video ad instead. onCreate builds the presenter with product ids
 * from string resources and adds its view. It reads the "fromActivity" extra and starts loading a
 * rewarded ad unless that extra is "NoDialog". Close and back either finish with a "noThanks"
 * result or hide the premium view and open the watermark dialog. The fields rewardedAd, isLoading,
 * showLoadingAdDialog and dialog are shared between button handlers and the asynchronous ad
 * callbacks, so a tap made while the ad loads is completed when loading ends.
 */
package com.quanerix.iaplibrary.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.quanerix.iaplibrary.BillingImpl;
import com.quanerix.iaplibrary.R;
import com.quanerix.iaplibrary.viewPresenterImpl.PremiumPresenterImpl;
import com.quanerix.iaplibrary.viewPresenterImpl.PremiumPresenterInterface;

public class PremiumActivity extends Activity implements PremiumPresenterInterface.PremiumPresenterListener {

    /**
     * Holds the loaded ad. It is set in onAdLoaded and cleared when the ad is dismissed, fails to
     * show or fails to load, so non-null means an ad is ready to show.
     */
    private RewardedAd rewardedAd;
    private PremiumPresenterInterface premiumPresenterInterface = null;
    /**
     * Chooses the header, message and button text that showDialog puts into the shared error
     * dialog layout.
     */
    public enum ErrorDialogType{
        INTERNET,LOADING,FAILED_LOADING
    }
    /**
     * The error dialog currently opened by showDialog; the watermark dialog uses its own local
     * variable and is never stored here.
     */
    private Dialog dialog = null;
    /**
     * True from the start of loadRewardedVideoAd until either load callback runs; the watch button
     * uses it to tell "still loading" apart from "load failed".
     */
    private boolean isLoading = false;
    /**
     * Set to true only when the watch button is tapped while the ad is loading. The load callbacks
     * then either show the ad or show FAILED_LOADING. Every exit path resets it.
     */
    private boolean showLoadingAdDialog = false;
    /**
     * Caller tag taken from the "fromActivity" extra and echoed back as "from". "NoDialog" skips
     * ad loading, "Watermark" selects the watermark dialog path, and the default "" matches
     * neither.
     */
    private String fromActivity = "";
    private String videoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Full screen window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_purchase_premium);
        // Portrait is forced only below API 26 (Android O); on newer versions this call is
        // skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        videoPath = "android.resource://" + getPackageName() + "/raw/iap_video";
        // The same five string resources are read again by isPaid, so the products offered here
        // are the ones checked for ownership.
        premiumPresenterInterface = PremiumPresenterImpl.newBuilder(this,this)
                //Define your weekly subscriptions id
                .withSKU_PREMIUM_WEEKLY_SUBSCRIPTION(getResources().getString(R.string.weekly_subs))
                //Define your monthly subscriptions id
                .withSKU_PREMIUM_MONTHLY_SUBSCRIPTION(getResources().getString(R.string.monthly_subs))
                //Define your yearly subscriptions id
                .withSKU_PREMIUM_YEARLY_SUBSCRIPTION(getResources().getString(R.string.yearly_subs))
                //Define your one-time in app product id
                .withSKU_INAPP_ITEM(getResources().getString(R.string.onetime_sku))
                //Define your one-time in app offer based product id
                .withSKU_INAPP_ITEM_OFFER(getResources().getString(R.string.onetime_offer_sku))
                //Define your in app product type
                .withOfferType("OneTime")
                //Define your offer visibility
                .withOfferVisible(false)
                //Define your logo name
                .withLogoName("fg")
                //Define your logo type whether it is gif or not
                .withIsGif(false)
                //Define the effect condition
                .withEffectCondition(true)
                //Build the presenter
                .build();
        //Inflate the view programmatically and add it in your layout
        premiumPresenterInterface.createView();
        // The container comes from activity_purchase_premium; it receives the view the presenter
        // produced in createView just above.
        RelativeLayout layout = findViewById(R.id.premiumViewContainer);
        layout.addView(premiumPresenterInterface.getView());
        //get your intent data
        if (getIntent().getExtras() != null){
            String from = getIntent().getStringExtra("fromActivity");
            if (from != null) {
                fromActivity = from;
            }
        }

        // For "NoDialog" no load is started, so rewardedAd stays null and isLoading stays false
        // for the life of this activity.
        if (!fromActivity.equals("NoDialog")) {
            loadRewardedVideoAd();
        }

    }
    //Listener when your close button clicked
    @Override
    public void onCloseButtonClicked() {
        // Paid users and callers other than "Watermark" finish at once with "noThanks" plus the
        // caller tag. Unpaid "Watermark" callers stay here: the premium view is hidden and the
        // watermark dialog decides the result.
        if (isPaid(this)) {
            showLoadingAdDialog = false;
            Intent intent = new Intent();
            intent.putExtra("value","noThanks");
            intent.putExtra("from", fromActivity);
            setResult(RESULT_OK, intent);
            finish();
        }
        else{
            if (fromActivity.equals("Watermark")){
                findViewById(R.id.premiumViewContainer).setVisibility(View.GONE);
                remove_watermark_video_dialog();
                showLoadingAdDialog = false;
            }
            else{

                showLoadingAdDialog = false;
                Intent intent = new Intent();
                intent.putExtra("value","noThanks");
                intent.putExtra("from", fromActivity);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }


    /**
     * Builds a new BillingImpl on each call and checks the weekly, monthly and yearly
     * subscriptions and then both one-time items, returning true at the first one purchased. It
     * returns false only when none of the five is purchased.
     */
    public static boolean isPaid(Context context) {
        //build the billing library with the context
        BillingImpl billing = BillingImpl.newBuilder(context).build();
        if (billing.isItemPurchased(context.getResources().getString(R.string.weekly_subs))) {
            //verify whether the given subscription id is in purchased state or not
            return true;
        }
        if (billing.isItemPurchased(context.getResources().getString(R.string.monthly_subs))){
            //verify whether the given subscription id is in purchased state or not
            return true;
        }
        if (billing.isItemPurchased(context.getResources().getString(R.string.yearly_subs))){
            //verify whether the given subscription id is in purchased state or not
            return true;
        }
        if (billing.isItemPurchased(context.getResources().getString(R.string.onetime_sku))){
            //verify whether the given item id is in purchased state or not
            return true;
        }
        if (billing.isItemPurchased(context.getResources().getString(R.string.onetime_offer_sku))){
            //verify whether the given item id is in purchased state or not
            return true;
        }
        return false;
    }
    @Override
    public void onBackPressed() {
        // Mirrors onCloseButtonClicked. super.onBackPressed is not called, so back only leaves the
        // screen through the finish calls in these branches.
        if (isPaid(this)) {
            showLoadingAdDialog = false;
            Intent intent = new Intent();
            intent.putExtra("value","noThanks");
            intent.putExtra("from", fromActivity);
            setResult(RESULT_OK, intent);
            finish();
        }
        else{
            //close your view
            if (fromActivity.equals("Watermark")){
                findViewById(R.id.premiumViewContainer).setVisibility(View.GONE);
                remove_watermark_video_dialog();
                showLoadingAdDialog = false;
            }
            else{
                showLoadingAdDialog = false;
                Intent intent = new Intent();
                intent.putExtra("value","noThanks");
                intent.putExtra("from",fromActivity);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onItemPurchasedSuccessfully() {  //purchase call back listener
        // Outside "NoDialog" the result carries "noThanks" and the caller tag, just like a close.
        // With "NoDialog" it is RESULT_OK with no data intent.
        if (!fromActivity.equals("NoDialog")) {
            showLoadingAdDialog = false;
            Intent intent = new Intent();
            intent.putExtra("value","noThanks");
            intent.putExtra("from",fromActivity);
            setResult(RESULT_OK, intent);
            finish();
        }
        else{
            showLoadingAdDialog = false;
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {

        // The presenter is released before the activity's own teardown runs.
        premiumPresenterInterface.onDestroy();
        super.onDestroy();
    }

    /**
     * This is the only place an ad is requested, and onCreate calls it once. After the ad is used
     * or the load fails, rewardedAd stays null. The ad unit id comes from a string resource.
     */
    private void loadRewardedVideoAd() {
        isLoading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, getResources().getString(R.string.rewarded_ad_unit_id),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd loadAd) {
                        rewardedAd = loadAd;
                        rewardedAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        // Called when a click is recorded for an ad.
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Clearing the reference after dismissal keeps the watch
                                        // button from trying to show the same ad a second time.
                                        rewardedAd = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        rewardedAd = null;
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        // Called when an impression is recorded for an ad.
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                    }
                                });

                        // If the user tapped watch during loading, the LOADING dialog is closed
                        // and the ad is shown right away. Otherwise the ad waits in rewardedAd
                        // until the watch button is tapped.
                        isLoading = false;
                        if (showLoadingAdDialog){
                            showLoadingAdDialog = false;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            showRewardedAd();

                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // If a watch tap is pending, FAILED_LOADING replaces the LOADING dialog,
                        // because showDialog closes the dialog currently shown. If not, the
                        // failure only appears on the next watch tap, which finds isLoading false
                        // and rewardedAd null.
                        rewardedAd = null;
                        isLoading = false;
                        if (showLoadingAdDialog){
                            showLoadingAdDialog = false;
                            showDialog(ErrorDialogType.FAILED_LOADING);
                        }
                    }
                });
    }

    /**
     * Only earning the reward produces "watchAd". If no ad is held, the method finishes with
     * "noThanks" instead. Neither path adds the "from" extra.
     */
    private void showRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    showLoadingAdDialog = false;
                    Intent intent = new Intent();
                    intent.putExtra("value","watchAd");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            showLoadingAdDialog = false;
            Intent intent = new Intent();
            intent.putExtra("value","noThanks");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void showDialog(ErrorDialogType errorType){
        // The dialog field is reassigned here, so the ad load callback and the button handler
        // close whichever error dialog is currently shown. One still shown, such as LOADING when
        // the load fails, is closed first.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // Not cancelable, so outside taps and back do not close it; only the button below ends it.
        dialog = new Dialog(PremiumActivity.this,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lparams = new WindowManager.LayoutParams();
        lparams.copyFrom(dialog.getWindow().getAttributes());
        lparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        TextView headertext = dialog.findViewById(R.id.header_text);

        TextView msgtext = dialog.findViewById(R.id.msg);
        Button yesbtn = dialog.findViewById(R.id.yes);
        Button nobtn = dialog.findViewById(R.id.no);
        Resources resources = getResources();
        String message = "";
        // "ok" is the default label; only the LOADING type relabels it to cancel.
        nobtn.setText(resources.getString(R.string.ok));
        if(errorType == ErrorDialogType.INTERNET){
            headertext.setText(resources.getString(R.string.no_internet));
            message = getResources().getString(R.string.check_internet);
            msgtext.setText(message);
            // The yes button is hidden for all three types, leaving a single button.
            yesbtn.setVisibility(View.GONE);

        }
        else if (errorType == ErrorDialogType.LOADING){
            headertext.setText(resources.getString(R.string.txt_loading_ad));
            message = getResources().getString(R.string.txt_loading_ad_des);
            msgtext.setText(message);
            yesbtn.setVisibility(View.GONE);
            nobtn.setText(resources.getString(R.string.cancel));
        }

        else if (errorType == ErrorDialogType.FAILED_LOADING){
            headertext.setText(resources.getString(R.string.txt_failedloading_ad));
            message = getResources().getString(R.string.txt_failedloading_ad_des);
            msgtext.setText(message);
            yesbtn.setVisibility(View.GONE);}

        // For every error type this button finishes with "noThanks". For LOADING, that means
        // giving up the pending ad: the flag is cleared so a later load callback does not show it.
        nobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }

                showLoadingAdDialog = false;
                Intent intent = new Intent();
                intent.putExtra("value", "noThanks");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The dim amount and full-width size are kept in lparams and applied only after show, at
        // the end of this method.
        lparams.dimAmount = 0.7f;
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        if (dialog != null){
            if (dialog.isShowing()){
                dialog.dismiss();
            }
            dialog.show();
        }
        dialog.getWindow().setAttributes(lparams);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void remove_watermark_video_dialog() {

        // A local Dialog rather than the dialog field, so showDialog never closes it; each button
        // dismisses it itself before acting.
        Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.remove_watermark_dialog);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        TextView header = dialog.findViewById(R.id.headertext);
        TextView remove_watermark_msg = dialog.findViewById(R.id.remove_watermark_msg);
        Button no_thanks_btn = dialog.findViewById(R.id.no_thanks);
        Button watch_ad_btn = dialog.findViewById(R.id.watch_ad);
        // The header and message are replaced only for "Watermark" callers; otherwise the texts
        // from the layout remain.
        if (fromActivity.equals("Watermark")){
            header.setText(getResources().getString(R.string.remove_watermark));
            remove_watermark_msg.setText(getResources().getString(R.string.remove_watermark_vid_msg));
        }
        // Tapping "no thanks" finishes with "noThanks" without the "from" extra, unlike the close
        // path.
        no_thanks_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                showLoadingAdDialog = false;
                Intent intent = new Intent();
                intent.putExtra("value","noThanks");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        watch_ad_btn.setText(getResources().getString(R.string.watchnow));
        // The choice depends on load state. An ad that is ready is shown. A load still in progress
        // shows LOADING and marks the tap as pending. A load that has ended without an ad shows
        // INTERNET when offline and FAILED_LOADING otherwise.
        watch_ad_btn.setOnClickListener(view -> {



            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }


            if (rewardedAd != null){
                showRewardedAd();
            }
            else{
                if (isLoading){
                    // The flag is set after the dialog opens, so the load callback that later
                    // clears it also closes this LOADING dialog through the dialog field.
                    showDialog(ErrorDialogType.LOADING);
                    showLoadingAdDialog = true;
                }
                else{
                    // Reached only after the load has ended without an ad; the connectivity check
                    // picks the message.
                    if (isNetworkAvailable(PremiumActivity.this)){
                        showDialog(ErrorDialogType.FAILED_LOADING);
                    }
                    else{
                        showDialog(ErrorDialogType.INTERNET);
                    }
                }

            }



        });

        lp.dimAmount = 0.7f;
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        if (dialog!= null) {
            if (dialog.isShowing()){
                dialog.dismiss();
            }
            dialog.show();
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Returns true only when the system reports an active network that is connected; no active
     * network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


}
