// Stand-in for Appodeal SDK core's com.appodeal.ads.unified.UnifiedNativeAd (a loaded native ad's data).
package com.appodeal.ads.unified

import android.content.Context
import android.view.View
import com.appodeal.ads.MediaAssets
import com.appodeal.ads.nativead.NativeAdView

abstract class UnifiedNativeAd(
    val title: String,
    val description: String,
    val callToAction: String,
    val mediaAssets: MediaAssets,
    val ratingAssets: Any?
) {
    abstract fun containsVideo(): Boolean
    abstract fun obtainIconView(context: Context): View
    abstract fun obtainMediaView(context: Context): View
    abstract fun obtainAdChoice(context: Context): View?
    abstract fun onRegisterForInteraction(nativeAdView: NativeAdView)
    abstract fun onDestroy()
}
