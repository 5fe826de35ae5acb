package com.mingle.twine.utils.ads

import android.content.Context
import android.net.Uri
import com.appodeal.ads.Appodeal
import com.appodeal.ads.ImageData
import com.appodeal.ads.MediaAssets
import com.appodeal.ads.NativeAd
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.InboxServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The native ad a test loads into the ad network's stand-in. */
class TestNativeAd(override val title: String) : NativeAd {
    override val description = "Walk on sunshine"
    override val callToAction = "Shop now"
    override val rating = 4f
    override val mediaAssets = MediaAssets(ImageData.LocalUri(Uri.EMPTY))
    override fun canShow(context: Context, placementName: String) = true
}

/** Anna, whose channel shows a native ad after every [impression] rows of the list its [impressionSetting] names; an ad is loaded. */
fun seedNativeAdsUser(impressionSetting: String, impression: Int): ApiServer.Account {
    AppDriver.startServers()
    val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
    AppDriver.markDailyScreensSeen(anna)
    anna.profile.getAsJsonObject("channel_setting").addProperty("appodeal_native_enabled", true)
    anna.profile.getAsJsonObject("channel_setting").addProperty(impressionSetting, impression)
    Appodeal.loadNativeAd(TestNativeAd("Sunny Shoes"))
    return anna
}

/** Anna, whose channel shows a native ad after every two inbox rows, with three conversations; an ad is loaded. */
fun seedInboxWithAd(): ApiServer.Account {
    val anna = seedNativeAdsUser("appodeal_natives_inbox_message_impression", 2)
    for (name in listOf("Bob", "Carl", "Dave")) {
        val other = ApiServer.seedAccount("${name.lowercase()}@example.com", "secret12", name, "male")
        InboxServer.seedMessage(InboxServer.seedConversation(AppDriver.inboxId(anna), AppDriver.inboxId(other)).id, AppDriver.inboxId(other), "Hi from $name")
    }
    return anna
}

@RunWith(RobolectricTestRunner::class)
class NativeAdsTest {
    @Test
    fun aUserWithoutAPowerAccountSeesALoadedNativeAdInTheInboxList() {
        seedInboxWithAd()
        val screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.click(screen, R.id.tab_action_inbox)
        AppDriver.waitFor(screen) { "Hi from Dave" in AppDriver.screenText(it) && "Sunny Shoes" in AppDriver.screenText(it) }
    }
}
