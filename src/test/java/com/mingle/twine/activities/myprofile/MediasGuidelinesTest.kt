package com.mingle.twine.activities.myprofile

import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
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
        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.click(screen, R.id.tab_action_me)
        screen = AppDriver.waitFor(screen) { it.findViewById<View>(R.id.edit_profile_item)?.isShown == true }
        AppDriver.click(screen, R.id.edit_profile_item)
        screen = AppDriver.waitFor(screen) { it is EditProfileActivity && it.findViewById<View>(R.id.photo_guidelines_button)?.isShown == true }
        AppDriver.clickText(screen, "Photo guidelines")
        screen = AppDriver.waitFor(screen) { it is MediasGuidelinesActivity }
        AppDriver.click(screen, R.id.btn_close)
        AppDriver.waitFor(screen) { it is EditProfileActivity }
    }
}
