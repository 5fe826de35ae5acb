/*
 * Chooses German in the language settings and saves, then expects the main screen to come back in
 * German and the server profile to hold the choice.
 */
package com.mingle.twine.activities.settings

import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageSettingTest {
    @Test
    fun aLanguageChosenInSettingsIsSavedAndTheAppRestartsInIt() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        var screen = AppDriver.openSettings("anna@example.com", "secret12")
        AppDriver.click(screen, R.id.language_settings_item)
        screen = AppDriver.waitFor(screen) { it is LanguageSettingActivity && "Deutsch" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "Deutsch")
        AppDriver.click(screen, R.id.save_button)
        // Waiting for the Me tab makes sure the restarted main screen has drawn before its locale
        // is read.
        screen = AppDriver.waitFor(screen) { it is MainActivity && it.findViewById<View>(R.id.tab_action_me)?.isShown == true }
        assertEquals("de", anna.profile["language_preference"].asString)
        // The locale is read from the new activity's resources, so it reflects the configuration
        // the restart applied.
        assertEquals("de", screen.resources.configuration.locales[0].language)
    }
}
