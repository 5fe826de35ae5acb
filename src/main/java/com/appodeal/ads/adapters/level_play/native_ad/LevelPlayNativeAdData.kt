/*
 * Holds a loaded LevelPlay native ad with its text and icon assets and binds it to the host
 * NativeAdView. The icon and media views made by the obtain methods are kept only until
 * onRegisterForInteraction places them on a network NativeAdLayout. That layout wraps the host's
 * inner container, is registered with the ad and is then installed as the container. onDestroy
 * drops any views not yet handed over and destroys the network ad.
 */
package com.appodeal.ads.adapters.level_play.native_ad

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.appodeal.ads.MediaAssets
import com.appodeal.ads.nativead.NativeAdView
import com.appodeal.ads.unified.UnifiedNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout

class LevelPlayNativeAdData(
    private val nativeAd: LevelPlayNativeAd,
    title: String,
    body: String,
    callToAction: String,
    assets: MediaAssets
) : UnifiedNativeAd(
    title = title,
    description = body,
    callToAction = callToAction,
    mediaAssets = assets,
    ratingAssets = null
) {

    private var iconView: ImageView? = null
    private var mediaView: LevelPlayMediaView? = null

    /**
     * Always false, although obtainMediaView still supplies the network media view.
     */
    override fun containsVideo(): Boolean = false

    override fun obtainIconView(context: Context): View {
        return ImageView(context).also { iconView = it }
    }

    override fun obtainMediaView(context: Context): View {
        return LevelPlayMediaView(context).also { mediaView = it }
    }

    override fun obtainAdChoice(context: Context): View? {
        return null
    }

    override fun onRegisterForInteraction(nativeAdView: NativeAdView) {
        val ironSourceNativeAdLayout = NativeAdLayout(nativeAdView.context).apply {
            // Index 0 puts the host's inner container first inside the network layout.
            addView(nativeAdView.innerContainer, 0)
        }
        // The views are bound on the network's layout; registering it hands them to the ad's binder.
        ironSourceNativeAdLayout.apply {
            nativeAd.nativeAdViewBinder?.setNativeAdView(this)
            setAdvertiserView(nativeAdView.adAttributionView)
            setTitleView(nativeAdView.titleView)
            setBodyView(nativeAdView.descriptionView)
            setCallToActionView(nativeAdView.callToActionView)
            setIconView(iconView)
            setMediaView(mediaView)
        }
        // Both fields are cleared once they are handed to the layout, so this object keeps no
        // reference to the views after registration.
        iconView = null
        mediaView = null

        ironSourceNativeAdLayout.registerNativeAdViews(nativeAd)

        // The network layout, which now holds the inner container, becomes the host's container.
        nativeAdView.configureContainer(ironSourceNativeAdLayout)
    }

    override fun onDestroy() {
        iconView = null
        mediaView = null
        nativeAd.destroyAd()
    }
}
