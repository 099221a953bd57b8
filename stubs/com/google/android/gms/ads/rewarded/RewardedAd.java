// Stand-in for Google Mobile Ads com.google.android.gms.ads.rewarded.RewardedAd with both APIs in
// use: the static load(...) with FullScreenContentCallback and OnUserEarnedRewardListener, and the
// older constructor with loadAd, isLoaded and show(Activity, RewardedAdCallback). Loads go through
// TestAds: they fail unless a test's own call makes them load.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.TestAds;

public class RewardedAd {
    private static final RewardItem REWARD = new RewardItem() {
    };

    private boolean loaded = false;
    private FullScreenContentCallback fullScreenContentCallback;

    public RewardedAd(Context context, String adUnitId) {
    }

    /**
     * The arguments are ignored; TestAds decides between success and no fill.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, final RewardedAdLoadCallback callback) {
        final RewardedAd ad = new RewardedAd(context, adUnitId);
        TestAds.requestLoad(isLoaded -> {
            if (isLoaded) {
                ad.loaded = true;
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(TestAds.noFill());
            }
        });
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        TestAds.requestLoad(isLoaded -> {
            loaded = isLoaded;
            if (isLoaded) {
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(TestAds.noFill());
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * Never reports a show failure, even for an ad already shown.
     */
    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        loaded = false;
        TestAds.onShow(new TestAds.Shown() {
            @Override
            public void earnReward() {
                listener.onUserEarnedReward(REWARD);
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

    /**
     * No isLoaded check: this always opens, where the real ad calls onRewardedAdFailedToShow for
     * one not loaded or already shown.
     */
    public void show(Activity activity, final RewardedAdCallback callback) {
        loaded = false;
        TestAds.onShow(new TestAds.Shown() {
            @Override
            public void earnReward() {
                callback.onUserEarnedReward(REWARD);
            }

            @Override
            public void dismiss() {
                callback.onRewardedAdClosed();
            }
        });
        callback.onRewardedAdOpened();
    }
}
