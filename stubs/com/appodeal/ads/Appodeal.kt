// Stand-in for Appodeal SDK's public entry point com.appodeal.ads.Appodeal: no SDK is had, so no ad is ever loaded (a test may mark one loaded); a loaded banner shows as a plain placeholder.
package com.appodeal.ads

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.appodeal.ads.initializing.ApdInitializationCallback

object Appodeal {
    const val INTERSTITIAL = 3
    const val BANNER = 4
    const val BANNER_VIEW = 64
    const val REWARDED_VIDEO = 128
    const val NATIVE = 512

    private var initializedTypes = 0
    private var autoCacheTypes = 0
    private var loadedTypes = 0
    private var interstitialCallbacks: InterstitialCallbacks? = null
    private var rewardedVideoCallbacks: RewardedVideoCallbacks? = null
    private var nativeCallbacks: NativeCallbacks? = null
    private var bannerCallbacks: BannerCallbacks? = null

    /** Test hook: marks the given ad types loaded, as if the network had filled them. */
    @JvmStatic
    fun markLoaded(adTypes: Int) {
        loadedTypes = loadedTypes or adTypes
    }

    @JvmStatic
    fun initialize(context: Context, appKey: String, adTypes: Int, callback: ApdInitializationCallback?) {
        initializedTypes = initializedTypes or adTypes
        callback?.onInitializationFinished(emptyList())
    }

    @JvmStatic
    fun isInitialized(adTypes: Int): Boolean = initializedTypes and adTypes == adTypes

    private var userId: String? = null

    /**
     * The ad network's server-to-server reward callback, as its dashboard sets it: a rewarded
     * video watched to the end is told to this URL with the user's id (a test points it at the
     * stand-in API server; unset, no reward is told).
     */
    @JvmStatic
    var rewardCallbackUrl: String? = null

    @JvmStatic
    fun setUserId(userId: String) {
        this.userId = userId
    }

    @JvmStatic
    fun setSmartBanners(enabled: Boolean) {
    }

    @JvmStatic
    fun setBannerAnimation(enabled: Boolean) {
    }

    private var bannerViewId = View.NO_ID

    @JvmStatic
    fun setBannerViewId(viewId: Int) {
        bannerViewId = viewId
    }

    @JvmStatic
    fun setPreferredNativeContentType(contentType: NativeMediaViewContentType) {
    }

    @JvmStatic
    fun muteVideosIfCallsMuted(mute: Boolean) {
    }

    @JvmStatic
    fun setAutoCache(adTypes: Int, autoCache: Boolean) {
        autoCacheTypes = if (autoCache) autoCacheTypes or adTypes else autoCacheTypes and adTypes.inv()
    }

    @JvmStatic
    fun isAutoCacheEnabled(adType: Int): Boolean = autoCacheTypes and adType == adType

    /** No network answers: every type asked for that is not already loaded reports no fill. */
    @JvmStatic
    fun cache(activity: Activity, adTypes: Int, count: Int) {
        val unfilled = adTypes and loadedTypes.inv()
        if (unfilled and INTERSTITIAL == INTERSTITIAL) interstitialCallbacks?.onInterstitialFailedToLoad()
        if (unfilled and REWARDED_VIDEO != 0) rewardedVideoCallbacks?.onRewardedVideoFailedToLoad()
        if (unfilled and NATIVE != 0) nativeCallbacks?.onNativeFailedToLoad()
        if (unfilled and BANNER != 0) bannerCallbacks?.onBannerFailedToLoad()
    }

    @JvmStatic
    fun isLoaded(adType: Int): Boolean = loadedTypes and adType == adType

    @JvmStatic
    fun canShow(adType: Int): Boolean = isLoaded(adType)

    @JvmStatic
    fun show(activity: Activity, adType: Int): Boolean = show(activity, adType, "default")

    /**
     * Shows only an ad that a test marked loaded; it is used up by the show, but for a banner, which
     * stays loaded and shows in the BannerView of setBannerViewId as a plain placeholder (no creative is had).
     */
    @JvmStatic
    fun show(activity: Activity, adType: Int, placementName: String): Boolean {
        if (adType == BANNER_VIEW) {
            val view = activity.findViewById<BannerView>(bannerViewId)
            if (!isLoaded(BANNER) || view == null) return false
            view.removeAllViews()
            view.addView(View(activity).apply { setBackgroundColor(0xFFFFC107.toInt()) },
                ViewGroup.LayoutParams.MATCH_PARENT, (50 * activity.resources.displayMetrics.density).toInt())
            return true
        }
        if (!isLoaded(adType)) return false
        loadedTypes = loadedTypes and adType.inv()
        when (adType) {
            INTERSTITIAL -> interstitialCallbacks?.let {
                it.onInterstitialShown()
                it.onInterstitialClosed()
            }
            REWARDED_VIDEO -> rewardedVideoCallbacks?.let {
                val url = rewardCallbackUrl
                if (url != null && userId != null) {
                    (java.net.URL("$url?user_id=$userId").openConnection() as java.net.HttpURLConnection).run {
                        responseCode
                        disconnect()
                    }
                }
                it.onRewardedVideoShown()
                it.onRewardedVideoFinished(0.0, "")
                it.onRewardedVideoClosed(true)
            }
        }
        return true
    }

    @JvmStatic
    fun hide(activity: Activity, adTypes: Int) {
        if (adTypes and BANNER_VIEW != 0) activity.findViewById<BannerView>(bannerViewId)?.removeAllViews()
    }

    private val nativeAds = ArrayDeque<NativeAd>()

    /** A native ad that a test loads, as if the network filled one; each is handed out once. */
    @JvmStatic
    fun loadNativeAd(ad: NativeAd) {
        nativeAds.addLast(ad)
        markLoaded(NATIVE)
        nativeCallbacks?.onNativeLoaded()
    }

    @JvmStatic
    fun getNativeAds(count: Int): List<NativeAd> = List(minOf(count, nativeAds.size)) { nativeAds.removeFirst() }

    @JvmStatic
    fun setInterstitialCallbacks(callbacks: InterstitialCallbacks?) {
        interstitialCallbacks = callbacks
    }

    @JvmStatic
    fun setRewardedVideoCallbacks(callbacks: RewardedVideoCallbacks?) {
        rewardedVideoCallbacks = callbacks
    }

    @JvmStatic
    fun setNativeCallbacks(callbacks: NativeCallbacks?) {
        nativeCallbacks = callbacks
    }

    @JvmStatic
    fun setBannerCallbacks(callbacks: BannerCallbacks?) {
        bannerCallbacks = callbacks
    }
}
