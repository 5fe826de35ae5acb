/*
 * Holds one static typeface, filled by this package's font request callbacks through
 * setCachedTypeface.
 */
package com.mingle.twine.utils.font;

import android.graphics.Typeface;

public class FontUtil {
    private static Typeface cachedTypeface;

    public interface OnFontLoadedCallback {
        void onFontLoaded(Typeface typeface);
    }

    static void setCachedTypeface(Typeface tf) {
        FontUtil.cachedTypeface = tf;
    }
}
