/*
 * Wraps a LevelPlay banner view, sized as a medium rectangle, in the unified MREC contract. load
 * checks the ad unit, configures the view and attaches a listener. It then waits on the main
 * dispatcher for LevelPlayMediationLoader to prepare that size before calling loadAd. The listener
 * turns network events into callback calls. bannerView and loadJob are the state that onDestroy
 * tears down, so destroy may arrive before or after the request has been sent.
 */
package com.appodeal.ads.adapters.level_play.mrec

import com.appodeal.ads.ShowError
import com.appodeal.ads.adapters.level_play.LevelPlayAdUnitParams
import com.appodeal.ads.adapters.level_play.mediation.LevelPlayMediationLoader
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.unified.UnifiedMrec
import com.appodeal.ads.unified.UnifiedMrecCallback
import com.appodeal.ads.unified.UnifiedMrecParams
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.appodeal.ads.adapters.level_play.ext.levelPlayAdInfoToImpressionLevelData
import com.appodeal.ads.adapters.level_play.ext.toLoadingError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class LevelPlayMrecAdapter : UnifiedMrec<LevelPlayAdUnitParams>() {

    private var bannerView: LevelPlayBannerAdView? = null
    private val scope = CoroutineScope(Dispatchers.Main)
    private var loadJob: Job? = null

    override fun load(
        contextProvider: ContextProvider,
        adTypeParams: UnifiedMrecParams,
        adUnitParams: LevelPlayAdUnitParams,
        callback: UnifiedMrecCallback
    ) {
        val adUnitId = adUnitParams.adUnitId
        // An empty ad unit id fails at once with IncorrectAdunit and no view is created, so a
        // later onDestroy finds bannerView still null.
        if (adUnitId.isEmpty()) {
            callback.onAdLoadFailed(LoadingError.IncorrectAdunit)
            return
        }
        val size = LevelPlayAdSize.MEDIUM_RECTANGLE
        LevelPlayBannerAdView(contextProvider.applicationContext, adUnitId).apply {
            bannerView = this
            // The refresh mode follows adUnitParams.autoRefresh and is set before the listener is
            // attached and before the request is made.
            if (adUnitParams.autoRefresh) this.resumeAutoRefresh() else this.pauseAutoRefresh()
            setAdSize(size)
            // The listener holds this same view so that onAdLoaded can hand it to the callback as
            // the rendered ad.
            setBannerListener(MrecBannerListener(callback, this))
        }.also {
            // Mediation setup for the ad size has to finish before the ad is requested
            loadJob = scope.launch {
                LevelPlayMediationLoader.load(adUnitParams.mediationUnits, size)
                it.loadAd()
            }
        }
    }

    override fun onDestroy() {
        // Cancelling stops a request that is still waiting on mediation setup; once the coroutine
        // has finished after loadAd, cancelling the finished job does nothing.
        loadJob?.cancel("MREC ad was destroyed")
        // The listener is detached before destroy so that no event from a view being torn down
        // reaches the callback.
        bannerView?.setBannerListener(null)
        bannerView?.destroy()
        bannerView = null
    }

    private class MrecBannerListener(
        private val callback: UnifiedMrecCallback,
        private val levelPlayMrec: LevelPlayBannerAdView
    ) : LevelPlayBannerAdViewListener {

        /**
         * The impression data is built once, and revenue is reported before onAdLoaded using that
         * same data.
         */
        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            val impressionLevelData = adInfo.levelPlayAdInfoToImpressionLevelData()
            callback.onAdRevenueReceived(impressionLevelData)
            callback.onAdLoaded(levelPlayMrec, impressionLevelData)
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            callback.printError(error.getErrorMessage(), error.getErrorCode())
            callback.onAdLoadFailed(error.toLoadingError())
        }

        override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
            callback.printError(error.getErrorMessage(), error.getErrorCode())
            callback.onAdShowFailed(
                ShowError.NetworkShowError.ErrorOnCallback(error.getErrorMessage(), error.getErrorCode())
            )
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            callback.onAdClicked()
        }

        /**
         * A displayed impression reports revenue again from the display's ad info, and nothing
         * else is forwarded for this event.
         */
        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            callback.onAdRevenueReceived(adInfo.levelPlayAdInfoToImpressionLevelData())
        }
    }
}
