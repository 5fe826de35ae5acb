/*
 * Loads a medium rectangle through LevelPlayMrecAdapter while LevelPlay is not initialised, then
 * feeds LevelPlay answers into the listener on the adapter's view. It checks that the size is set
 * at once and that the failed real load maps to InternalError. It also checks that a loaded ad's
 * view and CPM reach the callback, that a display failure becomes a ShowError carrying the code,
 * and that onDestroy clears the view.
 */
package com.appodeal.ads.adapters.level_play.mrec

import com.appodeal.ads.ShowError
import com.appodeal.ads.adapters.level_play.LevelPlayAdUnitParams
import com.appodeal.ads.adapters.level_play.RecordingCallback
import com.appodeal.ads.adapters.level_play.awaitMain
import com.appodeal.ads.adapters.level_play.contextProvider
import com.appodeal.ads.adapters.level_play.impressionData
import com.appodeal.ads.adapters.level_play.privateField
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.unified.UnifiedMrecParams
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LevelPlayMrecAdapterTest {

    @Test
    fun loadsMediumRectangleThroughLevelPlay() {
        val callback = RecordingCallback()
        val mrec = LevelPlayMrecAdapter()
        // A unit with its flag on and one network's JSON entry, so there is mediation data to hand
        // over before loading.
        val unitParams = LevelPlayAdUnitParams("mrec-unit", true, mapOf("SomeNetwork" to JSONObject().put("k", "v")))
        mrec.load(contextProvider, object : UnifiedMrecParams {}, unitParams, callback)
        // The MREC adapter keeps its view in a field named bannerView, not the banner adapter's
        // bannerAdView.
        val view = mrec.privateField<LevelPlayBannerAdView>("bannerView")!!
        // Checked without waiting, unlike the banner test's size.
        assertEquals(LevelPlayAdSize.MEDIUM_RECTANGLE, view.getAdSize())

        // The mediation data is handed over, then loadAd runs: LevelPlay (not initialised) refuses it
        awaitMain { callback.failed }
        assertEquals(LoadingError.InternalError, callback.loadError)

        val listener = view.getBannerListener()!!
        val info = LevelPlayAdInfo("ad", "mrec-unit", "Mrec", impressionData(0.004, "CPM", "mrec-unit"),
            null, LevelPlayAdSize.MEDIUM_RECTANGLE, null)
        listener.onAdLoaded(info)
        assertSame(view, callback.loadedView)
        // A revenue of 0.004 times 1000 gives a CPM of 4.0.
        assertEquals(4.0, callback.loadedData!!.cpm, 1e-9)
        listener.onAdDisplayFailed(info, LevelPlayAdError("ad", "mrec-unit", 630, "showing"))
        // The cast fails the test if the display error maps to any other ShowError type.
        assertEquals(630, (callback.showError as ShowError.NetworkShowError.ErrorOnCallback).code)

        mrec.onDestroy()
        assertNull(mrec.privateField<LevelPlayBannerAdView>("bannerView"))
        awaitMain { view.getBannerListener() == null }
        assertNull(view.getBannerListener())
    }
}
