package com.mingle.twine.utils.ads

import com.appodeal.ads.Appodeal
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.InboxServer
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
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        anna.profile.addProperty("lifetime_power_account", true)
        anna.profile.getAsJsonObject("channel_setting").addProperty("appodeal_native_enabled", true)
        anna.profile.getAsJsonObject("channel_setting").addProperty("appodeal_natives_inbox_message_impression", 2)
        for (name in listOf("Bob", "Carl", "Dave")) {
            val other = ApiServer.seedAccount("${name.lowercase()}@example.com", "secret12", name, "male")
            InboxServer.seedMessage(InboxServer.seedConversation(AppDriver.inboxId(anna), AppDriver.inboxId(other)).id, AppDriver.inboxId(other), "Hi from $name")
        }
        Appodeal.loadNativeAd(TestNativeAd("Sunny Shoes"))
        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.click(screen, R.id.tab_action_inbox)
        screen = AppDriver.waitFor(screen) { "Hi from Dave" in AppDriver.screenText(it) }
        AppDriver.pause()
        assertEquals(false, "Sunny Shoes" in AppDriver.screenText(screen))
    }
}
