// Stand-in for Appodeal SDK core's com.appodeal.ads.nativead.NativeAdView (the publisher's native ad view).
package com.appodeal.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.appodeal.ads.NativeAd

open class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var innerContainer: View = FrameLayout(context)
    var adAttributionView: View? = null
    var titleView: View? = null
    var descriptionView: View? = null
    var callToActionView: View? = null
    var ratingView: View? = null
    var iconView: View? = null
    var adChoicesPosition: Position = Position.END_BOTTOM

    /** The stand-in SDK has no ad to track, so nothing is registered. */
    fun registerView(nativeAd: NativeAd) {
    }

    /** Nothing was registered, so there is nothing to release. */
    fun unregisterView() {
    }

    fun destroy() {
    }

    fun configureContainer(container: View) {
        removeAllViews()
        addView(container)
    }
}
