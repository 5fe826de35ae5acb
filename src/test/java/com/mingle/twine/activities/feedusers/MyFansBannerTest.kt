package com.mingle.twine.activities.feedusers

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.appodeal.ads.Appodeal
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.feedusers.MyFansTest.Companion.blurred
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyFansBannerTest {
    /**
     * Anna, registered long past the channel's hours before banners, with its banners on, opens My
     * fans once the app has started its ads and a banner is loaded; returns the screen once Bob, her fan, shows.
     */
    private fun openMyFans(powerAccount: Boolean): Activity {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        for (account in listOf(anna, bob)) AppDriver.givePhoto(account)
        ApiServer.seedLike(bob, anna)
        AppDriver.markDailyScreensSeen(anna)
        anna.profile.addProperty("created_at", "2020-01-01T00:00:00Z")
        anna.profile.addProperty("lifetime_power_account", powerAccount)
        anna.profile.getAsJsonObject("channel_setting").addProperty("appodeal_banners_enabled", true)
        anna.profile.getAsJsonObject("channel_setting").addProperty("banner_ads_hours_after_registration", 24)
        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.click(screen, R.id.tab_action_me)
        screen = AppDriver.waitFor(screen) { it.findViewById<View>(R.id.my_fans_item)?.isShown == true && Appodeal.isInitialized(Appodeal.BANNER) }
        Appodeal.markLoaded(Appodeal.BANNER)
        AppDriver.click(screen, R.id.my_fans_item)
        return AppDriver.waitFor(screen) { it is MyFansActivity && blurred(it, "Bob") == !powerAccount }
    }

    /** Whether the banner's spot shows a banner on the screen. */
    private fun banner(screen: Activity) = screen.findViewById<ViewGroup>(R.id.adView)!!.let { it.childCount > 0 && it.getGlobalVisibleRect(Rect()) }

    @Test
    fun aBannerShowsOnMyFansOnceTheNetworkLoadedOne() {
        AppDriver.waitFor(openMyFans(powerAccount = false), done = ::banner)
    }

    @Test
    fun aPowerAccountUserSeesNoBanner() {
        // The check that shows the banner runs as the screen resumes; given the time it takes, none shows.
        assertThrows(IllegalStateException::class.java) { AppDriver.waitFor(openMyFans(powerAccount = true), 3_000, ::banner) }
    }
}
