// Stand-in for Google Mobile Ads com.google.android.gms.ads.interstitial.InterstitialAd. Loads go
// through TestAds: they fail unless a test's own call makes them load.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.TestAds;

public class InterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd() {
    }

    /**
     * The arguments are ignored; TestAds, not an ad server, decides between success and no fill.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback callback) {
        TestAds.requestLoad(isLoaded -> {
            if (isLoaded) {
                callback.onAdLoaded(new InterstitialAd());
            } else {
                callback.onAdFailedToLoad(TestAds.noFill());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * Never reports a show failure, even for a second show.
     */
    public void show(Activity activity) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        TestAds.onShow(new TestAds.Shown() {
            @Override
            public void earnReward() {
            }

            @Override
            public void dismiss() {
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
    }
}
