/*
 * A runnable example with no assertions: it loads one banner through LevelPlayBannerAd with fixed
 * size answers and prints whatever the callback receives. Both load outcomes set answered, which
 * ends the wait loop, while the show, click and revenue callbacks only print. The test fails only
 * if something throws.
 */
package com.appodeal.ads.adapters.level_play.banner

import android.content.Context
import android.os.Looper
import android.view.View
import com.appodeal.ads.ShowError
import com.appodeal.ads.adapters.level_play.LevelPlayAdUnitParams
import com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.unified.UnifiedBannerCallback
import com.appodeal.ads.unified.UnifiedBannerParams
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plays the ad SDK core's part: loads one banner through LevelPlayBannerAd and prints what the callback gets. */
@RunWith(RobolectricTestRunner::class)
class LevelPlayBannerExample {
    @Test
    fun loadBanner() {
        var answered = false
        val callback = object : UnifiedBannerCallback {
            override fun onAdLoaded(view: View, height: Int, impressionLevelData: ImpressionLevelData?) {
                answered = true; println("banner loaded: $view, height $height, cpm ${impressionLevelData?.cpm}")
            }
            override fun onAdLoadFailed(error: LoadingError?) { answered = true; println("banner load failed: $error") }
            override fun onAdShowFailed(error: ShowError) = println("banner show failed: $error")
            override fun onAdClicked() = println("banner clicked")
            override fun onAdRevenueReceived(impressionLevelData: ImpressionLevelData?) =
                println("revenue: ${impressionLevelData?.revenue}")
            override fun printError(message: String?, code: Int?) = println("LevelPlay error $code: $message")
        }
        val contextProvider = object : ContextProvider {
            // Read once when the object is built, unlike the shared helper's getter.
            override val applicationContext: Context = RuntimeEnvironment.getApplication()
        }
        val bannerParams = object : UnifiedBannerParams {
            // Both false, so the adapter is asked for the plain banner size.
            override fun useSmartBanners(context: Context) = false
            override fun needLeaderBoard(context: Context) = false
        }
        val banner = LevelPlayBannerAd()
        // An empty map, so no extra network data is passed with the ad unit.
        banner.load(contextProvider, bannerParams, LevelPlayAdUnitParams("example-banner-unit", false, emptyMap()), callback)
        // LevelPlay answers on the main looper; wait for it (at most 15 s)
        val end = System.currentTimeMillis() + 15_000
        // Stops on the first answer or after 15 s; on a timeout it ends quietly, with nothing
        // printed for the load.
        while (!answered && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        // Runs whether or not an answer came, so the adapter lets go of its view either way.
        banner.onDestroy()
    }
}
