// Stand-in for Google Mobile Ads com.google.android.gms.ads.rewarded.RewardedAdLoadCallback,
// carrying both the current callbacks (onAdLoaded/onAdFailedToLoad) and the older ones
// (onRewardedAdLoaded/onRewardedAdFailedToLoad) that the app's two premium screens use.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(LoadAdError adError) {
    }
}
