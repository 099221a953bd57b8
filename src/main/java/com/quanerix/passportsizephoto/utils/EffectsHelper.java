/*
 * Holds the edit step's adjustments in one static array, so values set on one screen are still
 * there when another EditFragment reads them. resetAllAdjustEffects puts every entry back to its
 * default.
 */
package com.quanerix.passportsizephoto.utils;

import com.quanerix.passportsizephoto.R;

/**
 * The adjustments the edit step offers, shared by every EditFragment. Each default value leaves
 * the image unchanged.
 */
public class EffectsHelper {

    /**
     * Arguments run name, icon, command, min, default, max. For example, contrast spans 0.1 to 3
     * and starts at 1. ImageUtility.getAdjustIconToggle lists its icons in this same order.
     */
    public static AdjustEffects[] adjustEffectConfigs = {
            new AdjustEffects(R.string.edit_brightness, R.drawable.ic_effect_brightness, "brightness", -1f, 0f, 1f),
            new AdjustEffects(R.string.edit_contrast, R.drawable.ic_effect_contrast, "contrast", 0.1f, 1f, 3f),
            new AdjustEffects(R.string.edit_saturation, R.drawable.ic_effect_saturation, "saturation", 0f, 1f, 3f),
            new AdjustEffects(R.string.edit_exposure, R.drawable.ic_effect_exposure, "exposure", -2f, 0f, 2f),
            new AdjustEffects(R.string.edit_hue, R.drawable.ic_effect_hue, "hue", -180f, 0f, 180f),
            new AdjustEffects(R.string.edit_sharpen, R.drawable.ic_effect_sharpen, "sharpen", 0f, 0f, 1f)
    };

    /**
     * Sets each value back to its defaultValue, leaving the ranges as they are.
     */
    public static void resetAllAdjustEffects() {
        for (AdjustEffects adjustEffects : adjustEffectConfigs) {
            adjustEffects.reset();
        }
    }
}
