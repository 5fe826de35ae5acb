/*
 * Checks LevelPlayNativeAdapter in pieces. First a real load fails because LevelPlay is not
 * initialised, then a native ad is delivered straight to the adapter's own load listener, which is
 * built by reflection. The test then checks how the ad's assets and revenue map into
 * LevelPlayNativeAdData and that registering a NativeAdView hands its views to LevelPlay's binder.
 * Last, it checks that an impression reports revenue and that an app state change sets
 * IronSource's active activity.
 */
package com.appodeal.ads.adapters.level_play.native_ad

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.appodeal.ads.ImageData
import com.appodeal.ads.adapters.level_play.LevelPlayAdUnitParams
import com.appodeal.ads.adapters.level_play.RecordingCallback
import com.appodeal.ads.adapters.level_play.awaitMain
import com.appodeal.ads.adapters.level_play.contextProvider
import com.appodeal.ads.adapters.level_play.ext.appStateListener
import com.appodeal.ads.adapters.level_play.impressionData
import com.appodeal.ads.nativead.NativeAdView
import com.appodeal.ads.revenue.RevenuePrecision
import com.appodeal.ads.unified.UnifiedNativeCallback
import com.appodeal.ads.unified.UnifiedNativeParams
import com.appodeal.ads.utils.app.AppState
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdDataInterface
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.ironsource.environment.ContextProvider as IronSourceContext

@RunWith(RobolectricTestRunner::class)
class LevelPlayNativeAdapterTest {

    private val iconUri = Uri.parse("file:///icon.png")

    /**
     * Records the view that LevelPlay binds and offers a plain FrameLayout as the network's own
     * view.
     */
    private class Binder : AdapterNativeAdViewBinder() {
        var boundLayout: View? = null
        override fun setNativeAdView(view: View?) { boundLayout = view }
        override val networkNativeAdView: ViewGroup = FrameLayout(contextProvider.applicationContext)
    }

    @Test
    fun loadsMapsAssetsAndRevenueRegistersViewsAndForwardsAppState() {
        // Through LevelPlay itself (not initialised here) the load fails into the callback
        val failing = RecordingCallback()
        LevelPlayNativeAdapter().load(contextProvider, object : UnifiedNativeParams {},
            LevelPlayAdUnitParams("native-unit", false, emptyMap()), failing)
        // The test checks only that some error arrives, not which one.
        awaitMain { failing.failed }
        assertNotNull(failing.loadError)

        // The network delivers a native ad to the adapter's load listener, as LevelPlay does
        val callback = RecordingCallback()
        // The nested listener class is reached by name, with its constructor made accessible; it
        // takes the callback that the ad's answers go to.
        val listener = Class.forName(LevelPlayNativeAdapter::class.java.name + "\$NativeAdLoadListener")
            .getDeclaredConstructor(UnifiedNativeCallback::class.java)
            .apply { isAccessible = true }.newInstance(callback) as LevelPlayNativeAdListener
        val ad = LevelPlayNativeAd.Builder().withListener(listener).build()
        val adInfo = AdInfo(impressionData(0.0015, "RATE", "native-unit"))
        val binder = Binder()
        // Delivers the ad as a network would, with these assets and the binder that receives the
        // registered views.
        ad.onNativeAdLoaded(adInfo, object : AdapterNativeAdData() {
            override val title = "Title"
            override val advertiser = "Advertiser"
            override val body = "Body"
            override val callToAction = "Install"
            override val icon = NativeAdDataInterface.Image(null, iconUri)
        }, binder)
        // Delivery may pass through the main looper, so the test waits for it.
        awaitMain { callback.loadedNative != null }
        val data = callback.loadedNative as LevelPlayNativeAdData
        assertEquals("Title", data.title)
        // The ad's body becomes the description.
        assertEquals("Body", data.description)
        assertEquals("Install", data.callToAction)
        assertEquals(iconUri, (data.mediaAssets.icon as ImageData.LocalUri).uri)
        // A revenue of 0.0015 times 1000 gives a CPM of 1.5; precision RATE maps to
        // PublisherDefined.
        assertEquals(1.5, callback.loadedData!!.cpm, 1e-9)
        assertEquals(RevenuePrecision.PublisherDefined, callback.loadedData!!.precision)

        // Registering wraps the publisher's view in LevelPlay's layout and binds its views
        val context = contextProvider.applicationContext
        val adView = NativeAdView(context).apply { titleView = TextView(context) }
        val inner = adView.innerContainer
        // Creates the icon view before registration, so the binder's holder has an icon view to
        // check below.
        data.obtainIconView(context)
        data.onRegisterForInteraction(adView)
        val layout = adView.getChildAt(0) as NativeAdLayout
        // LevelPlay moves the layout's content (the publisher's inner container) into the view it binds
        assertSame(binder.boundLayout, inner.parent)
        assertSame(adView.titleView, binder.nativeAdViewHolder.titleView)
        assertNotNull(binder.nativeAdViewHolder.iconView)

        // The impression reuses the same AdInfo, so the reported CPM is again 1.5.
        ad.onNativeAdImpression(adInfo)
        awaitMain { callback.revenues.isNotEmpty() }
        assertEquals(1.5, callback.revenues.last()!!.cpm, 1e-9)

        // App state goes on to IronSource
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Checked first so that the later assertSame shows the change came from the app state
        // listener.
        assertNotSame(activity, IronSourceContext.getInstance().currentActiveActivity)
        appStateListener.onAppStateChanged(activity, AppState.Resumed, false)
        assertSame(activity, IronSourceContext.getInstance().currentActiveActivity)
    }
}
