/*
 * Logs in, opens the profile editor once its photo guidelines button shows, opens the guidelines
 * screen from that button's text and closes it, expecting to land back on the profile editor.
 */
package com.mingle.twine.activities.myprofile

import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediasGuidelinesTest {
    @Test
    fun theGuidelinesOpenFromTheProfileAndClose() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        // The predicate makes openEditProfile wait until the guidelines button is on screen, so
        // the text click below can find it.
        var screen = AppDriver.openEditProfile("anna@example.com", "secret12") { it.findViewById<View>(R.id.photo_guidelines_button)?.isShown == true }
        AppDriver.clickText(screen, "Photo guidelines")
        screen = AppDriver.waitFor(screen) { it is MediasGuidelinesActivity }
        AppDriver.click(screen, R.id.btn_close)
        AppDriver.waitFor(screen) { it is EditProfileActivity }
    }
}
