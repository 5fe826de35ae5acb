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
}
