// Stand-in for Appodeal SDK core's com.appodeal.ads.nativead.NativeAdView (the publisher's native ad view).
package com.appodeal.ads.nativead

import android.content.Context
import android.view.View
import android.widget.FrameLayout

open class NativeAdView(context: Context) : FrameLayout(context) {
    var innerContainer: View = FrameLayout(context)
    var adAttributionView: View? = null
    var titleView: View? = null
    var descriptionView: View? = null
    var callToActionView: View? = null

    fun configureContainer(container: View) {
        removeAllViews()
        addView(container)
    }
}
