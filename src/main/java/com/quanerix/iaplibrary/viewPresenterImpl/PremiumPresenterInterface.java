/*
 * Defines the calls a premium screen makes on its presenter (setup, taps, teardown, view access)
 * and the two events a presenter reports to its host: purchase success and closing.
 */
package com.quanerix.iaplibrary.viewPresenterImpl;

import android.view.View;

public interface PremiumPresenterInterface {
    void createView();
    void onInAppItemClicked();
    void onWeeklySubsClicked();
    void onInAppItemOfferClicked();
    void onMonthlySubsClicked();
    void onYearlySubsClicked();
    void onCloseButtonClicked();
    void onRestoreButtonClicked();
    View getView();
    void onDestroy();

    interface PremiumPresenterListener {
        void onItemPurchasedSuccessfully();
        void onCloseButtonClicked();
    }
}
