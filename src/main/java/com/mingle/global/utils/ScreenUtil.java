package com.mingle.global.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts fractional dp values to pixels without rounding.
 */
public final class ScreenUtil {
    private ScreenUtil() {
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
