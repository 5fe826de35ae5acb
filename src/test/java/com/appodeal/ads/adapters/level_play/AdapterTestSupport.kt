/*
 * Shared helpers for the LevelPlay adapter tests under Robolectric. RecordingCallback stores what
 * an adapter reports so tests can assert on it, and contextProvider supplies the test application.
 * awaitMain pumps the main looper while LevelPlay answers asynchronously, privateField reads an
 * adapter's internal view by reflection, and impressionData builds the ImpressionData that
 * LevelPlay's listeners carry.
 */
package com.appodeal.ads.adapters.level_play

import android.content.Context
import android.os.Looper
import android.view.View
import com.appodeal.ads.ShowError
import com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.unified.UnifiedBannerCallback
import com.appodeal.ads.unified.UnifiedMrecCallback
import com.appodeal.ads.unified.UnifiedNativeAd
import com.appodeal.ads.unified.UnifiedNativeCallback
import com.ironsource.mediationsdk.impressionData.ImpressionData
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the SDK core would do with an adapter's callbacks: here, write them down. */
class RecordingCallback : UnifiedBannerCallback, UnifiedMrecCallback, UnifiedNativeCallback {
    var loadedView: View? = null
    /**
     * Only the onAdLoaded overload that takes a height sets this.
     */
    var loadedHeight: Int? = null
    var loadedNative: UnifiedNativeAd? = null
    var loadedData: ImpressionLevelData? = null
    var loadError: LoadingError? = null
    /**
     * Set on every load failure, because the LoadingError passed in may be null.
     */
    var failed = false
    var showError: ShowError? = null
    var printedCode: Int? = null
    /**
     * Every revenue callback in order, nulls included; tests read the last one.
     */
    val revenues = mutableListOf<ImpressionLevelData?>()

    override fun onAdLoaded(view: View, height: Int, impressionLevelData: ImpressionLevelData?) {
        loadedView = view; loadedHeight = height; loadedData = impressionLevelData
    }
    override fun onAdLoaded(view: View, impressionLevelData: ImpressionLevelData?) {
        loadedView = view; loadedData = impressionLevelData
    }
    override fun onAdLoaded(nativeAd: UnifiedNativeAd, impressionLevelData: ImpressionLevelData?) {
        loadedNative = nativeAd; loadedData = impressionLevelData
    }
    override fun onAdLoadFailed(error: LoadingError?) { failed = true; loadError = error }
    override fun onAdShowFailed(error: ShowError) { showError = error }
    override fun onAdClicked() = Unit
    override fun onAdRevenueReceived(impressionLevelData: ImpressionLevelData?) { revenues += impressionLevelData }
    override fun printError(message: String?, code: Int?) { printedCode = code }
}

val contextProvider = object : ContextProvider {
    // Looked up on each access rather than stored.
    override val applicationContext: Context get() = RuntimeEnvironment.getApplication()
}

/** Runs the main looper until [done] holds, at most 15 s (LevelPlay answers from its own threads). */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    // Ends when done() holds or the time runs out, without failing; callers assert afterwards, so
    // a timeout shows up as a failed assertion.
    while (!done() && System.currentTimeMillis() < end) {
        // Runs the tasks queued on the main looper, so callbacks posted there are delivered before
        // done() is checked again.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** An adapter's private field, read as the SDK core's debugger would. */
@Suppress("UNCHECKED_CAST")
fun <T> Any.privateField(name: String): T? =
    javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T?

/** Impression data as LevelPlay serves it: revenue per impression, its precision, the ad unit and auction. */
fun impressionData(revenue: Double, precision: String, adUnit: String) = ImpressionData(
    JSONObject()
        .put("revenue", revenue).put("precision", precision).put("adNetwork", "net")
        .put("mediationAdUnitId", adUnit).put("adUnit", adUnit).put("auctionId", "auction-1")
)
