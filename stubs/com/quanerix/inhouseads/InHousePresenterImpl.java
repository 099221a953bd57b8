// Stand-in for the maker's in-house ads presenter, which no registry serves. There is no ad server
// here: the "more apps" network call always fails, so its status stays false, no interstitial is
// loaded and the more-apps view stays empty.
package com.quanerix.inhouseads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class InHousePresenterImpl implements InHousePresenterInterface {

    private final Context context;
    private boolean moreNetworkCallStatus = false;

    public InHousePresenterImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A new, empty container on every call, so each screen can add it to its own layout.
     */
    @Override
    public View getView() {
        return new LinearLayout(context);
    }

    @Override
    public boolean getMoreNewtorkCallStatus() {
        return moreNetworkCallStatus;
    }

    @Override
    public void loadMoreAppAds() {
        // No ad server to reach: the call fails.
        moreNetworkCallStatus = false;
    }

    @Override
    public void loadInterstitialAds() {
        // No ad server to reach: nothing is loaded.
    }
}
