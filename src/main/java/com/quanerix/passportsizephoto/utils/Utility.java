package com.quanerix.passportsizephoto.utils;

import android.content.Context;

import com.quanerix.iaplibrary.activity.PremiumActivity;

/**
 * App-side entry for the purchase and network checks; both are answered by the purchase library's
 * PremiumActivity.
 */
public class Utility {

    /**
     * Both checks pass straight through to PremiumActivity; this class adds no logic.
     */
    public static boolean isPaid(Context context) {
        return PremiumActivity.isPaid(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return PremiumActivity.isNetworkAvailable(context);
    }
}
