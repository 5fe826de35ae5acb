/*
 * Turns off the new-likes push switch and saves, then toggles enter-to-send on the account
 * settings screen and saves there. Each change is checked in the server's copy of the user
 * settings.
 */
package com.mingle.twine.activities.settings

import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushNotificationConfigTest {
    @Test
    fun aPushSwitchTurnedOffAndSavedReachesTheServerAsDoesEnterToSend() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        // Reads the stub server's profile for the account, so each check sees what the app saved
        // rather than what it shows.
        fun setting(key: String) = anna.profile.getAsJsonObject("user_setting")[key].asBoolean
        var screen = AppDriver.openSettings("anna@example.com", "secret12")
        AppDriver.click(screen, R.id.notification_settings_item)
        screen = AppDriver.waitFor(screen) { it is PushNotificationConfigActivity && it.findViewById<View>(R.id.switch_like)?.isShown == true }

        // Save shows only once a switch differs from what is saved.
        assertEquals(false, screen.findViewById<View>(R.id.btn_save)!!.isShown)
        AppDriver.clickText(screen, "New likes")
        AppDriver.click(screen, R.id.btn_save)
        // Saving returns to the account settings screen, and the wait also needs the server value
        // to have flipped.
        screen = AppDriver.waitFor(screen) { it is AccountSettingsActivity && !setting("push_notification_new_like_enable") }
        // The new-message switch was not touched and must stay on.
        assertEquals(true, setting("push_notification_new_message_enable"))

        // The enter-to-send switch is saved from the settings screen's own Save.
        AppDriver.clickText(screen, "Enter to send")
        AppDriver.click(screen, R.id.btn_save)
        // The wait ends only once the server's enter_to_send value has turned false.
        AppDriver.waitFor(screen) { !setting("enter_to_send") }
    }
}
