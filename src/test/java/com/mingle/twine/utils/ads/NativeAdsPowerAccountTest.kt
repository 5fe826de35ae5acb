/*
 * Checks that a power account never sees the loaded native ad in the inbox. It seeds the
 * three-conversation inbox with an ad and sets the power flag, then opens the inbox tab. Once the
 * last message shows, it pauses and asserts that the ad's title is absent.
 */
package com.mingle.twine.utils.ads

import com.mingle.DutchCupid.R
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeAdsPowerAccountTest {
    @Test
    fun aUserWithAnActivePowerAccountSeesNoNativeAd() {
        seedInboxWithAd().profile.addProperty("lifetime_power_account", true)
        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.click(screen, R.id.tab_action_inbox)
        screen = AppDriver.waitFor(screen) { "Hi from Dave" in AppDriver.screenText(it) }
        AppDriver.pause()
        assertEquals(false, "Sunny Shoes" in AppDriver.screenText(screen))
    }
}
