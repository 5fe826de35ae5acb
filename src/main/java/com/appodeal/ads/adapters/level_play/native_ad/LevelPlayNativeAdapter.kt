/*
 * Requests a LevelPlay native ad and turns the result into LevelPlayNativeAdData for the unified
 * native callback. load only builds the ad with a listener and starts loading, and every result
 * arrives through that listener. The listener maps load, click, impression and failure events onto
 * the callback. The adapter keeps no state, so destroying the network ad is left to
 * LevelPlayNativeAdData.onDestroy.
 */
package com.appodeal.ads.adapters.level_play.native_ad

import com.appodeal.ads.ImageData
import com.appodeal.ads.MediaAssets
import com.appodeal.ads.adapters.level_play.LevelPlayAdUnitParams
import com.appodeal.ads.adapters.level_play.ext.adInfoToImpressionLevelData
import com.appodeal.ads.adapters.level_play.ext.toLoadingError
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.unified.UnifiedNative
import com.appodeal.ads.unified.UnifiedNativeCallback
import com.appodeal.ads.unified.UnifiedNativeParams
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError

class LevelPlayNativeAdapter : UnifiedNative<LevelPlayAdUnitParams>() {

    override fun load(
        contextProvider: ContextProvider,
        adTypeParams: UnifiedNativeParams,
        adUnitParams: LevelPlayAdUnitParams,
        callback: UnifiedNativeCallback
    ) {
        LevelPlayNativeAd.Builder()
            .withListener(NativeAdLoadListener(callback))
            .build()
            .loadAd()
    }

    /**
     * Nothing needs releasing here, since load keeps no reference to the ad it builds.
     */
    override fun onDestroy() = Unit

    private class NativeAdLoadListener(
        private val callback: UnifiedNativeCallback
    ) : LevelPlayNativeAdListener {

        override fun onAdLoaded(ad: LevelPlayNativeAd?, adInfo: AdInfo?) {
            // A success event that carries a null ad is reported as NoFill instead of a loaded ad.
            ad?.run {
                // The impression data is null when adInfo is null, and it is passed on unchanged.
                val additionalData = adInfo?.let { it.adInfoToImpressionLevelData() }
                callback.onAdLoaded(
                    LevelPlayNativeAdData(
                        nativeAd = ad,
                        title = title ?: "",
                        body = body ?: "",
                        callToAction = callToAction ?: "",
                        assets = MediaAssets(icon?.uri?.let { ImageData.LocalUri(it) })
                    ),
                    additionalData
                )
            } ?: run {
                callback.onAdLoadFailed(LoadingError.NoFill)
            }
        }

        override fun onAdClicked(ad: LevelPlayNativeAd?, adInfo: AdInfo?) {
            callback.onAdClicked()
        }

        override fun onAdImpression(ad: LevelPlayNativeAd?, adInfo: AdInfo?) {
            // Revenue is reported on each impression, and when there is no adInfo the callback
            // receives null.
            callback.onAdRevenueReceived(adInfo?.let { it.adInfoToImpressionLevelData() })
        }

        override fun onAdLoadFailed(ad: LevelPlayNativeAd?, error: IronSourceError?) {
            // A null error passes a null message, a null code and a null loading error through
            // unchanged.
            callback.printError(error?.errorMessage, error?.errorCode)
            callback.onAdLoadFailed(error?.toLoadingError())
        }
    }
}
