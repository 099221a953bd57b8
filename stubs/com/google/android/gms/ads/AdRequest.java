// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdRequest (play-services-ads is not
// served in a version with both RewardedAd APIs the app uses).
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
