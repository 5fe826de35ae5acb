package com.mingle.twine.utils.ads

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.appodeal.ads.Appodeal
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.myprofile.EditProfileActivity
import com.mingle.twine.fragments.dialog.InterstitialAdOverlayDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Logs in a user whose channel shows an interstitial on every page, and opens edit profile with one
 * loaded; tells whether the interstitial's overlay came first.
 */
private fun openEditProfile(powerAccount: Boolean): Boolean {
    AppDriver.startServers()
    val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
    AppDriver.markDailyScreensSeen(anna)
    anna.profile.addProperty("created_at", "2020-01-01T00:00:00Z")
    // The power-account flag is the only setting that differs between the two tests.
    anna.profile.addProperty("lifetime_power_account", powerAccount)
    anna.profile.getAsJsonObject("channel_setting").addProperty("appodeal_interstitials_enabled", true)
    anna.profile.getAsJsonObject("channel_setting").addProperty("interstitial_ads_page_views_before_display", 1)
    var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
    AppDriver.click(screen, R.id.tab_action_me)
    // An ordinary account also waits until initialize has covered INTERSTITIAL, so the ad is
    // marked loaded only after the app has set interstitials up; a power account skips that wait,
    // since no interstitial is expected for it.
    screen = AppDriver.waitFor(screen) { it.findViewById<View>(R.id.edit_profile_item)?.isShown == true && (powerAccount || Appodeal.isInitialized(Appodeal.INTERSTITIAL)) }
    Appodeal.markLoaded(Appodeal.INTERSTITIAL)
    AppDriver.click(screen, R.id.edit_profile_item)
    var overlay = false
    AppDriver.waitFor(screen) {
        // Accumulated across polls, because the overlay can come and go before EditProfileActivity
        // is the screen, so checking only at the end could miss it.
        overlay = overlay || (it as FragmentActivity).supportFragmentManager.findFragmentByTag(InterstitialAdOverlayDialogFragment::class.java.name) != null
        it is EditProfileActivity
    }
    return overlay
}

@RunWith(RobolectricTestRunner::class)
class InterstitialAdTest {
    @Test
    fun anInterstitialComesBeforeEditProfile() {
        assertEquals(true, openEditProfile(powerAccount = false))
        assertEquals(false, Appodeal.isLoaded(Appodeal.INTERSTITIAL))
    }
}

// A class of its own: the ad network's stand-in keeps its state while the test JVM runs.
@RunWith(RobolectricTestRunner::class)
class InterstitialAdPowerAccountTest {
    @Test
    fun aPowerAccountUserSeesNoInterstitial() {
        assertEquals(false, openEditProfile(powerAccount = true))
        // Never shown, so the interstitial marked loaded is still loaded.
        assertEquals(true, Appodeal.isLoaded(Appodeal.INTERSTITIAL))
    }
}
