// Stand-in for the maker's in-house ads library (its "more apps" and interstitial presenter), which
// no registry serves: only the members this project calls.
package com.quanerix.inhouseads;

import android.view.View;

public interface InHousePresenterInterface {
    View getView();
    boolean getMoreNewtorkCallStatus();
    void loadMoreAppAds();
    void loadInterstitialAds();
}
