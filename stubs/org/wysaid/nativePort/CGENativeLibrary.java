// Stand-in for gpuimage-plus's CGENativeLibrary (native image filters), which no registry serves:
// applies in Java the "@adjust" commands this project builds (brightness, contrast, saturation,
// exposure, hue, sharpen). Other commands are ignored.
package org.wysaid.nativePort;

import android.graphics.Bitmap;
import android.graphics.Color;

public class CGENativeLibrary {

    private CGENativeLibrary() {
    }

    /**
     * Applies the space-separated effect commands in config, in order, to a copy of bmp and mixes
     * the result with the original by intensity (0 keeps the original, 1 gives the full effect).
     */
    public static Bitmap filterImage_MultipleEffects(Bitmap bmp, String config, float intensity) {
        if (bmp == null) {
            return null;
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        int count = pixels.length;
        float[] r = new float[count];
        float[] g = new float[count];
        float[] b = new float[count];
        for (int i = 0; i < count; i++) {
            r[i] = Color.red(pixels[i]) / 255f;
            g[i] = Color.green(pixels[i]) / 255f;
            b[i] = Color.blue(pixels[i]) / 255f;
        }
        if (config != null) {
            for (String command : config.split("@")) {
                String[] parts = command.trim().split("\\s+");
                if (parts.length < 3 || !parts[0].equals("adjust")) {
                    continue;
                }
                float arg;
                try {
                    arg = Float.parseFloat(parts[2]);
                } catch (NumberFormatException e) {
                    continue;
                }
                apply(parts[1], arg, r, g, b, width, height);
            }
        }
        int[] out = new int[count];
        for (int i = 0; i < count; i++) {
            int p = pixels[i];
            out[i] = Color.argb(Color.alpha(p),
                    mix(Color.red(p), r[i], intensity),
                    mix(Color.green(p), g[i], intensity),
                    mix(Color.blue(p), b[i], intensity));
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, width, 0, 0, width, height);
        return result;
    }

    private static int mix(int original, float filtered, float intensity) {
        float value = original / 255f + (clamp(filtered) - original / 255f) * intensity;
        return Math.round(clamp(value) * 255f);
    }

    private static float clamp(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    private static void apply(String name, float arg, float[] r, float[] g, float[] b, int width, int height) {
        int count = r.length;
        switch (name) {
            case "brightness":
                // Adds arg (-1..1) to every channel.
                for (int i = 0; i < count; i++) {
                    r[i] = clamp(r[i] + arg);
                    g[i] = clamp(g[i] + arg);
                    b[i] = clamp(b[i] + arg);
                }
                break;
            case "contrast":
                // Stretches each channel about mid grey by arg (1 keeps the image).
                for (int i = 0; i < count; i++) {
                    r[i] = clamp((r[i] - 0.5f) * arg + 0.5f);
                    g[i] = clamp((g[i] - 0.5f) * arg + 0.5f);
                    b[i] = clamp((b[i] - 0.5f) * arg + 0.5f);
                }
                break;
            case "saturation":
                // Moves each channel away from (arg > 1) or towards (arg < 1) the pixel's luminance.
                for (int i = 0; i < count; i++) {
                    float lum = 0.2125f * r[i] + 0.7154f * g[i] + 0.0721f * b[i];
                    r[i] = clamp(lum + (r[i] - lum) * arg);
                    g[i] = clamp(lum + (g[i] - lum) * arg);
                    b[i] = clamp(lum + (b[i] - lum) * arg);
                }
                break;
            case "exposure":
                // Multiplies by 2 to the power arg, like that many stops of light.
                float factor = (float) Math.pow(2.0, arg);
                for (int i = 0; i < count; i++) {
                    r[i] = clamp(r[i] * factor);
                    g[i] = clamp(g[i] * factor);
                    b[i] = clamp(b[i] * factor);
                }
                break;
            case "hue":
                hue(arg, r, g, b);
                break;
            case "sharpen":
                sharpen(arg, r, width, height);
                sharpen(arg, g, width, height);
                sharpen(arg, b, width, height);
                break;
        }
    }

    /** Turns every colour by degrees about the grey axis; grey stays grey. */
    private static void hue(float degrees, float[] r, float[] g, float[] b) {
        double rad = Math.toRadians(degrees);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float third = 1f / 3f;
        float sqrtThird = (float) Math.sqrt(third);
        float m0 = cos + (1f - cos) * third;
        float m1 = third * (1f - cos) - sqrtThird * sin;
        float m2 = third * (1f - cos) + sqrtThird * sin;
        for (int i = 0; i < r.length; i++) {
            float nr = r[i] * m0 + g[i] * m1 + b[i] * m2;
            float ng = r[i] * m2 + g[i] * m0 + b[i] * m1;
            float nb = r[i] * m1 + g[i] * m2 + b[i] * m0;
            r[i] = clamp(nr);
            g[i] = clamp(ng);
            b[i] = clamp(nb);
        }
    }

    /** Adds amount times the difference between each pixel and its four neighbours' mean. */
    private static void sharpen(float amount, float[] c, int width, int height) {
        if (amount == 0f) {
            return;
        }
        float[] src = c.clone();
        for (int y = 0; y < height; y++) {
            int up = Math.max(0, y - 1) * width;
            int down = Math.min(height - 1, y + 1) * width;
            for (int x = 0; x < width; x++) {
                int left = Math.max(0, x - 1);
                int right = Math.min(width - 1, x + 1);
                int i = y * width + x;
                float mean = (src[up + x] + src[down + x] + src[y * width + left] + src[y * width + right]) / 4f;
                c[i] = clamp(src[i] + amount * 4f * (src[i] - mean));
            }
        }
    }
}
