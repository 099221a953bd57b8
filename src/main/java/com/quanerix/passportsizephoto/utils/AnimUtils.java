package com.quanerix.passportsizephoto.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * View animations shared by the screens.
 */
public class AnimUtils {

    private static AnimUtils animUtils;

    public static AnimUtils getInstance() {
        if (animUtils == null) {
            animUtils = new AnimUtils();
        }
        return animUtils;
    }

    /**
     * Grows the view a little and back again, over and over, to draw the eye to it. The listener
     * may be null.
     */
    public ObjectAnimator pulseAnimation(View view, Animator.AnimatorListener listener) {
        // Only end values are given, so each pulse runs from the view's current scale up to 1.1.
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1.1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.1f));
        pulse.setDuration(310);
        // It goes out and back every 310 ms leg and never stops by itself. The caller must cancel
        // the returned animator.
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        if (listener != null) {
            pulse.addListener(listener);
        }
        pulse.start();
        return pulse;
    }
}
