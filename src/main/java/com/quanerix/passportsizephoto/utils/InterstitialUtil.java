/*
 * A single shared instance that keeps at most one interstitial ad ready between screens.
 * getInstance creates the instance lazily and tries a load on every call. loadInterstitial does
 * nothing while an ad is held, a load is running or the user has paid, and its callbacks are what
 * reset isLoading and fill mInterstitialAd. showInterstitial takes the held ad, clears the field,
 * shows the ad, and starts the next load once that ad is dismissed or fails to show.
 */
package com.quanerix.passportsizephoto.utils;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.quanerix.passportsizephoto.R;

/**
 * Keeps one interstitial ad loaded for unpaid users and shows it on request; paid users never
 * load or see one.
 */
public class InterstitialUtil {

    /**
     * Created on the first getInstance call and reused for the whole process.
     */
    private static InterstitialUtil interstitialUtil;
    /**
     * The ready ad. It is null before the first load finishes, after a failed load, and from the
     * moment an ad is handed to show.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Set before a load starts and cleared by either load callback, so repeated getInstance calls
     * start only one request.
     */
    private boolean isLoading = false;

    public static InterstitialUtil getInstance(Context context) {
        if (interstitialUtil == null) {
            interstitialUtil = new InterstitialUtil();
        }
        // Runs on every call, so each screen that asks for the instance also refills the ad if it
        // is missing.
        interstitialUtil.loadInterstitial(context);
        return interstitialUtil;
    }

    private void loadInterstitial(Context context) {
        if (mInterstitialAd != null || isLoading || Utility.isPaid(context)) {
            return;
        }
        isLoading = true;
        InterstitialAd.load(context, context.getString(R.string.interstitial_ad_unit_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                isLoading = false;
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                isLoading = false;
                // Leaving the field null means the next getInstance or showInterstitial call
                // starts a new load.
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Shows the loaded ad to an unpaid user; the next one is loaded when it closes. Without a
     * loaded ad nothing shows and a new load starts.
     */
    public void showInterstitial(final Activity activity) {
        if (Utility.isPaid(activity)) {
            return;
        }
        if (mInterstitialAd == null) {
            loadInterstitial(activity);
            return;
        }
        InterstitialAd interstitialAd = mInterstitialAd;
        // Clearing the field before show keeps the same ad from being shown twice and lets the
        // loads in the callbacks below go ahead.
        mInterstitialAd = null;
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Loads with the application context rather than with the activity that showed the
                // ad.
                loadInterstitial(activity.getApplicationContext());
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                loadInterstitial(activity.getApplicationContext());
            }
        });
        interstitialAd.show(activity);
    }
}
