package com.mingle.twine.activities.coin

import android.view.View
import android.widget.TextView
import com.appodeal.ads.Appodeal
import com.google.gson.JsonParser
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.BuildConfig
import com.mingle.twine.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardedVideoTest {
    @Test
    fun aRewardedVideoWatchedToTheEndAddsItsCoinsOnTheServerUpToTheLimit() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        anna.profile.add("gender_info", JsonParser.parseString("{\"value\": \"female\", \"display_value\": \"Woman\"}"))
        anna.profile.add("looking_for_info", JsonParser.parseString("{\"value\": \"male\", \"display_value\": \"Men\"}"))
        val rule = "{\"limit\": 5, \"invite_friend_credits\": 3, \"reward_ad\": {\"amount\": 5, \"period_in_minute\": 60}}"
        anna.profile.getAsJsonObject("channel_setting").add("get_credit_rules", JsonParser.parseString("{\"female\": $rule, \"others\": $rule}"))
        // The ad network tells the stand-in API server of each reward, as its dashboard is set to.
        Appodeal.rewardCallbackUrl = "${BuildConfig.BASE_URL}/appodeal_rewards"
        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.click(screen, R.id.tab_action_me)
        screen = AppDriver.waitFor(screen) { it.findViewById<View>(R.id.coins_item)?.isShown == true }
        AppDriver.click(screen, R.id.coins_item)
        screen = AppDriver.waitFor(screen) { it is GetCoinsActivity && it.findViewById<View>(R.id.btn_reward_video)?.isShown == true }

        // A video that the network loaded (once the app has started its ads) and the user watched adds its coins on the server and in the app.
        screen = AppDriver.waitFor(screen) { Appodeal.isInitialized(Appodeal.REWARDED_VIDEO) }
        Appodeal.markLoaded(Appodeal.REWARDED_VIDEO)
        AppDriver.click(screen, R.id.btn_reward_video)
        screen = AppDriver.waitFor(screen) { it.findViewById<TextView>(R.id.tv_coin_balance)?.text.toString() == "5" }
        assertEquals(5, anna.profile["credits"].asInt)

        // At the channel's limit no more free coins are offered.
        AppDriver.waitFor(screen) { it.findViewById<View>(R.id.layout_free_coin_options)?.isShown == false }
    }
}
