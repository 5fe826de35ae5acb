/*
 * Adapts a LevelPlay banner view to the UnifiedBanner contract. load checks the ad unit, picks a
 * size and configures a LevelPlayBannerAdView. It then runs the mediation loader on a main-thread
 * scope before asking the view to load. The nested listener turns the view's load, display,
 * failure and click events into UnifiedBannerCallback calls, reporting revenue data both on load
 * and on display. onDestroy tears down what load set up, through the loadJob and bannerAdView
 * fields that load fills.
 */
package com.appodeal.ads.adapters.level_play.banner

import com.appodeal.ads.ShowError
import com.appodeal.ads.adapters.level_play.LevelPlayAdUnitParams
import com.appodeal.ads.adapters.level_play.ext.levelPlayAdInfoToImpressionLevelData
import com.appodeal.ads.adapters.level_play.ext.toLoadingError
import com.appodeal.ads.adapters.level_play.mediation.LevelPlayMediationLoader
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.unified.UnifiedBanner
import com.appodeal.ads.unified.UnifiedBannerCallback
import com.appodeal.ads.unified.UnifiedBannerParams
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class LevelPlayBannerAd : UnifiedBanner<LevelPlayAdUnitParams>() {
    private var loadJob: Job? = null
    private var bannerAdView: LevelPlayBannerAdView? = null
    /**
     * Main dispatcher, so the launched load and the later loadAd call both run on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    override fun load(
        contextProvider: ContextProvider,
        adTypeParams: UnifiedBannerParams,
        adUnitParams: LevelPlayAdUnitParams,
        callback: UnifiedBannerCallback
    ) {
        val adUnitId = adUnitParams.adUnitId
        // An empty id fails at once with IncorrectAdunit, so no view is created and onDestroy has
        // nothing to destroy.
        if (adUnitId.isEmpty()) {
            callback.onAdLoadFailed(LoadingError.IncorrectAdunit)
            return
        }
        val applicationContext = contextProvider.applicationContext
        // Smart banners get the adaptive size when the SDK can build one, and refresh on rotate is
        // turned on only then. If createAdaptiveAdSize returns null, the size falls back to BANNER
        // without rotate refresh. Otherwise LEADERBOARD is used when needLeaderBoard says so, else
        // BANNER.
        val adSize = if (adTypeParams.useSmartBanners(applicationContext)) {
            val adSize = LevelPlayAdSize.createAdaptiveAdSize(applicationContext)
            if (adSize != null) {
                setRefreshOnRotate(true)
                adSize
            } else {
                LevelPlayAdSize.BANNER
            }
        } else if (adTypeParams.needLeaderBoard(applicationContext)) {
            LevelPlayAdSize.LEADERBOARD
        } else {
            LevelPlayAdSize.BANNER
        }
        val adView = LevelPlayBannerAdView(applicationContext, adUnitId).also {
            bannerAdView = it
        }
        // The auto-refresh state is set before loading, following adUnitParams.autoRefresh.
        if (adUnitParams.autoRefresh) {
            adView.resumeAutoRefresh()
        } else {
            adView.pauseAutoRefresh()
        }
        adView.setAdSize(adSize)
        // The listener keeps the view so that onAdLoaded can hand this same view and its height
        // back to the callback.
        adView.setBannerListener(BannerListener(callback, adView))
        // loadAd is called only after LevelPlayMediationLoader.load returns. Both calls sit inside
        // loadJob so that onDestroy can cancel a load still in progress.
        loadJob = scope.launch {
            LevelPlayMediationLoader.load(adUnitParams.mediationUnits, adSize)
            adView.loadAd()
        }
    }

    override fun onDestroy() {
        // The job is cancelled first so a pending loadAd does not run on a destroyed view. The
        // listener is cleared before destroy so late events never reach the callback.
        loadJob?.cancel("Banner ad was destroyed")
        bannerAdView?.setBannerListener(null)
        bannerAdView?.destroy()
        bannerAdView = null
    }

    private class BannerListener(
        private val callback: UnifiedBannerCallback,
        private val bannerView: LevelPlayBannerAdView
    ) : LevelPlayBannerAdViewListener {

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // The height comes from the size set on the view, not from adInfo.
            val adSize = bannerView.getAdSize()
            val impressionLevelData = adInfo.levelPlayAdInfoToImpressionLevelData()
            // Revenue is reported before onAdLoaded. The impression data may be null if the
            // conversion threw.
            callback.onAdRevenueReceived(impressionLevelData)
            callback.onAdLoaded(
                bannerView,
                adSize.getHeight(),
                impressionLevelData
            )
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            // The raw SDK message and code are logged before the error is mapped through
            // toLoadingError.
            callback.printError(error.getErrorMessage(), error.getErrorCode())
            callback.onAdLoadFailed(error.toLoadingError())
        }

        /**
         * Revenue is reported again on every display event, not only at load.
         */
        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            callback.onAdRevenueReceived(adInfo.levelPlayAdInfoToImpressionLevelData())
        }

        override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
            callback.printError(error.getErrorMessage(), error.getErrorCode())
            callback.onAdShowFailed(
                ShowError.NetworkShowError.ErrorOnCallback(
                    error.getErrorMessage(),
                    error.getErrorCode()
                )
            )
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            callback.onAdClicked()
        }
    }
}
