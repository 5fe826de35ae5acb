package com.mingle.twine.net.jobs

import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.PusherServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.data.UserDataManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    @Test
    fun theServersEventsStartTheJobsThatReloadTheChannelSettingsAndTheUser() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        val screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.pause()

        // The channel's settings change: reload_channel_setting starts LoadChannelSettingsJob.
        anna.profile.getAsJsonObject("channel_setting").addProperty("about_me_generator_enabled", true)
        PusherServer.trigger("channel_dutchcupid", "reload_channel_setting", "{}")
        AppDriver.waitFor(screen) { UserDataManager.getCachedUser()?.channelSetting?.isAboutMeGeneratorEnabled == true }

        // The user changes on the server: a notification asking for a reload starts SyncUserJob.
        anna.profile.addProperty("name", "Annie")
        PusherServer.trigger("user_${anna.id}", "system_user_notification", "{\"message\": \"\", \"silent_notification\": \"true\", \"reload_user_info\": true}")
        AppDriver.waitFor(screen) { UserDataManager.getCachedUser()?.name == "Annie" }
    }
}
