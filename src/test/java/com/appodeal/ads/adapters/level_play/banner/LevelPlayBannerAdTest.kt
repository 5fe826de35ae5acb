/*
 * Loads banners through LevelPlayBannerAd while LevelPlay is never initialised, and checks the
 * chosen ad size and how LevelPlay's error codes map to LoadingError. It also checks that a loaded
 * ad's view, height and revenue reach the callback, and that onDestroy releases the view. The real
 * load fails on its own, and the later answers are fed straight into the listener that the adapter
 * set on its view.
 */
package com.appodeal.ads.adapters.level_play.banner

import android.content.Context
import com.appodeal.ads.adapters.level_play.LevelPlayAdUnitParams
import com.appodeal.ads.adapters.level_play.RecordingCallback
import com.appodeal.ads.adapters.level_play.awaitMain
import com.appodeal.ads.adapters.level_play.contextProvider
import com.appodeal.ads.adapters.level_play.impressionData
import com.appodeal.ads.adapters.level_play.privateField
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.revenue.RevenuePrecision
import com.appodeal.ads.unified.UnifiedBannerParams
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LevelPlayBannerAdTest {

    /**
     * Fixed answers to the two size questions the adapter asks.
     */
    private fun params(smart: Boolean, leaderBoard: Boolean) = object : UnifiedBannerParams {
        override fun useSmartBanners(context: Context) = smart
        override fun needLeaderBoard(context: Context) = leaderBoard
    }

    private fun load(params: UnifiedBannerParams, callback: RecordingCallback) = LevelPlayBannerAd().apply {
        // Starts the load at once; the adapter is returned so its private view can be read.
        load(contextProvider, params, LevelPlayAdUnitParams("banner-unit", false, emptyMap()), callback)
    }

    @Test
    fun loadsThroughLevelPlayMapsItsAnswersAndReleasesTheView() {
        val callback = RecordingCallback()
        val banner = load(params(smart = false, leaderBoard = true), callback)
        // Reads the adapter's own view by field name, so renaming that field breaks this test.
        val view = banner.privateField<LevelPlayBannerAdView>("bannerAdView")!!
        // LevelPlay sets the size on its own thread
        awaitMain { view.getAdSize() == LevelPlayAdSize.LEADERBOARD }
        // LevelPlay builds no adaptive size before its init, so smart banners fall back to BANNER
        assertEquals(LevelPlayAdSize.BANNER, load(params(smart = true, leaderBoard = false), RecordingCallback())
            .privateField<LevelPlayBannerAdView>("bannerAdView")!!.getAdSize())
        // Neither smart nor leaderboard: BANNER as well.
        assertEquals(LevelPlayAdSize.BANNER, load(params(smart = false, leaderBoard = false), RecordingCallback())
            .privateField<LevelPlayBannerAdView>("bannerAdView")!!.getAdSize())

        // LevelPlay was never initialised here (no network): its failure reaches the callback
        awaitMain { callback.failed }
        // The code printed for the failure of the uninitialised load, which the adapter maps to
        // InternalError.
        assertEquals(625, callback.printedCode)
        assertEquals(LoadingError.InternalError, callback.loadError)

        // The other LevelPlay codes, as the SDK would hand them to the view's listener
        val listener = view.getBannerListener()!!
        // Each code is fed in turn; the callback keeps only the latest error, so each one is
        // checked right after it is fed.
        mapOf(624 to LoadingError.IncorrectAdunit, 626 to LoadingError.IncorrectAdunit,
            627 to LoadingError.RequestError, 628 to LoadingError.ShowFailed, 631 to LoadingError.ShowFailed,
            509 to LoadingError.NoFill).forEach { (code, expected) ->
            listener.onAdLoadFailed(LevelPlayAdError("ad", "banner-unit", code, "error $code"))
            assertEquals("code $code", expected, callback.loadError)
        }

        // An ad delivered by LevelPlay: the view, its height and the revenue reach the core
        listener.onAdLoaded(LevelPlayAdInfo("ad", "banner-unit", "Banner",
            impressionData(0.0025, "BID", "banner-unit"), null, LevelPlayAdSize.LARGE, null))
        assertSame(view, callback.loadedView)
        assertEquals(LevelPlayAdSize.LARGE.getHeight(), callback.loadedHeight)
        // The CPM is revenue times 1000, so 0.0025 becomes 2.5; precision BID maps to Exact.
        assertEquals(2.5, callback.loadedData!!.cpm, 1e-9)
        assertEquals(RevenuePrecision.Exact, callback.loadedData!!.precision)

        banner.onDestroy()
        // The field is checked at once, while the listener's removal is awaited, since it may only
        // arrive through the main looper.
        assertNull(banner.privateField<LevelPlayBannerAdView>("bannerAdView"))
        awaitMain { view.getBannerListener() == null }
        assertNull(view.getBannerListener())
    }
}
