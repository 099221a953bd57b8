package com.quanerix.passportsizephoto.utils;

/**
 * One adjustment of the edit step (brightness, contrast, ...): its label and icon, the slider's
 * range and start point, and the value the user set. getConfig() gives the effect command in the
 * form the CGE filter reads, e.g. "@adjust brightness 0.25".
 */
public class AdjustEffects {

    public int name;
    public int icon;
    public String command;
    public float min;
    public float max;
    public float defaultValue;
    public float value;

    /**
     * Arguments come as min, default, max, unlike the field order. The value starts at the
     * default.
     */
    public AdjustEffects(int name, int icon, String command, float min, float defaultValue, float max) {
        this.name = name;
        this.icon = icon;
        this.command = command;
        this.min = min;
        this.max = max;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public String getConfig() {
        // The float prints in Java's form, so a value of 1 gives "@adjust contrast 1.0".
        return "@adjust " + command + " " + value;
    }

    public void reset() {
        value = defaultValue;
    }
}
