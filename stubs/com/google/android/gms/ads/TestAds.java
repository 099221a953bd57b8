// Test hooks of the Google Mobile Ads stand-in (no such class in the real SDK). There is no ad
// server here: every full-screen ad load fails through its callback (posted to the main looper)
// unless a test's own call made the next load succeed or hold it pending; a shown ad earns its
// reward or closes only when a test says so.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class TestAds {
    /** ERROR_CODE_NO_FILL of the real SDK. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /** A load request the stand-in ads hand over; complete(true) delivers the ad. */
    public interface Load {
        void complete(boolean loaded);
    }

    /** A full-screen ad on screen. */
    public interface Shown {
        void earnReward();

        void dismiss();
    }

    private enum Next { FAIL, LOAD, HOLD }

    private static Next next = Next.FAIL;
    private static final List<Load> pending = new ArrayList<>();
    private static Shown shown = null;

    private TestAds() {
    }

    /** The next ad load succeeds. */
    public static void loadNextAd() {
        next = Next.LOAD;
    }

    /** The next ad load stays pending until completePendingLoads. */
    public static void holdNextLoad() {
        next = Next.HOLD;
    }

    /** Finishes the held loads: loaded, or failed with no fill. */
    public static void completePendingLoads(boolean loaded) {
        List<Load> loads = new ArrayList<>(pending);
        pending.clear();
        for (Load load : loads) {
            load.complete(loaded);
        }
    }

    /** The full-screen ad on screen (null if none) gives its reward. */
    public static void earnReward() {
        if (shown != null) {
            shown.earnReward();
        }
    }

    /** The user closes the full-screen ad on screen. */
    public static void dismissShownAd() {
        Shown ad = shown;
        shown = null;
        if (ad != null) {
            ad.dismiss();
        }
    }

    public static boolean isAdShowing() {
        return shown != null;
    }

    public static void reset() {
        next = Next.FAIL;
        pending.clear();
        shown = null;
    }

    /** Called by the stand-in ads for each load request. */
    public static void requestLoad(final Load load) {
        Next answer = next;
        next = Next.FAIL;
        if (answer == Next.HOLD) {
            pending.add(load);
        } else {
            final boolean loaded = answer == Next.LOAD;
            new Handler(Looper.getMainLooper()).post(() -> load.complete(loaded));
        }
    }

    /** Called by the stand-in ads when one goes on screen. */
    public static void onShow(Shown ad) {
        shown = ad;
    }

    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }
}
