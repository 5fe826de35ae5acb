/*
 * Font request callback that caches a retrieved typeface through FontUtil.setCachedTypeface and
 * then hands it to the optional callback; failures do nothing.
 */
package com.mingle.twine.utils.font;

import android.graphics.Typeface;

import androidx.core.provider.FontsContractCompat;

class FontUtil$2 extends FontsContractCompat.FontRequestCallback {
    FontUtil.OnFontLoadedCallback callback;

    @Override
    public void onTypefaceRequestFailed(int reason) {
    }

    @Override
    public void onTypefaceRetrieved(Typeface typeface) {
        FontUtil.setCachedTypeface(typeface);
        if (callback != null) callback.onFontLoaded(typeface);
    }
}
