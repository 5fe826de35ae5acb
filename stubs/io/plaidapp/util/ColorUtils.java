// Stand-in for Plaid's io.plaidapp.util.ColorUtils (copied-in outside code, not served): the member the app calls.
package io.plaidapp.util;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;

public class ColorUtils {

    private ColorUtils() { }

    /** The colour with its alpha set to the given fraction (0..1). */
    public static @ColorInt int modifyAlpha(@ColorInt int color, @FloatRange(from = 0f, to = 1f) float alpha) {
        return (color & 0x00ffffff) | ((int) (alpha * 255) << 24);
    }

    /**
     * A variant of the colour for laying information over it: a dark colour is darkened and a light
     * one lightened, by the given fraction of its lightness.
     */
    public static @ColorInt int scrimify(@ColorInt int color, @FloatRange(from = 0f, to = 1f) float lightnessMultiplier) {
        float[] hsl = new float[3];
        androidx.core.graphics.ColorUtils.colorToHSL(color, hsl);
        boolean isDark = androidx.core.graphics.ColorUtils.calculateLuminance(color) < 0.5;
        float multiplier = isDark ? 1f - lightnessMultiplier : 1f + lightnessMultiplier;
        hsl[2] = Math.max(0f, Math.min(1f, hsl[2] * multiplier));
        return androidx.core.graphics.ColorUtils.HSLToColor(hsl);
    }
}
