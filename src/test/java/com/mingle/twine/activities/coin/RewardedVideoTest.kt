package com.mingle.twine.activities.coin

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.appodeal.ads.Appodeal
import com.google.gson.JsonParser
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.BuildConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.time.temporal.ChronoUnit

/** Anna, a woman (the coins screen reads her gender and looking-for), whose channel gives free coins by [rule]. */
fun seedCoinsUser(rule: String): ApiServer.Account {
    AppDriver.startServers()
    val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
    AppDriver.markDailyScreensSeen(anna)
    anna.profile.getAsJsonObject("channel_setting").add("get_credit_rules", JsonParser.parseString("{\"female\": $rule, \"others\": $rule}"))
    return anna
}

@RunWith(RobolectricTestRunner::class)
class RewardedVideoTest {
    @Test
    fun aRewardedVideoWatchedToTheEndAddsItsCoinsOnTheServerUpToTheLimit() {
        val anna = seedCoinsUser("{\"limit\": 5, \"invite_friend_credits\": 3, \"reward_ad\": {\"amount\": 5, \"period_in_minute\": 60}}")
        // The ad network tells the stand-in API server of each reward, as its dashboard is set to.
        Appodeal.rewardCallbackUrl = "${BuildConfig.BASE_URL}/appodeal_rewards"
        var screen = AppDriver.openMeRow("anna@example.com", "secret12", R.id.coins_item) {
            it is GetCoinsActivity && it.findViewById<View>(R.id.btn_reward_video)?.isShown == true
        }

        // A video that the network loaded (once the app has started its ads) and the user watched adds its coins on the server and in the app.
        screen = AppDriver.waitFor(screen) { Appodeal.isInitialized(Appodeal.REWARDED_VIDEO) }
        Appodeal.markLoaded(Appodeal.REWARDED_VIDEO)
        AppDriver.click(screen, R.id.btn_reward_video)
        screen = AppDriver.waitFor(screen) { it.findViewById<TextView>(R.id.tv_coin_balance)?.text.toString() == "5" }
        assertEquals(5, anna.profile["credits"].asInt)

        // At the channel's limit no more free coins are offered.
        AppDriver.waitFor(screen) { it.findViewById<View>(R.id.layout_free_coin_options)?.isShown == false }
    }

    @Test
    fun theVideoRowOffersItsCoinsAgainOnceItsWaitEndsWhileTheSurveyStillWaits() {
        val anna = seedCoinsUser("{\"limit\": 20, \"invite_friend_credits\": 3, \"reward_ad\": {\"amount\": 5, \"period_in_minute\": 60}, \"pollfish_reward\": {\"period_in_minute\": 60}}")
        // The video's wait ends half a minute from now (once the screen has opened), the survey's in an hour.
        val now = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        anna.profile.addProperty("next_video_rewardable_time_utc", now.plusSeconds(30).toString())
        anna.profile.addProperty("next_survey_rewardable_time_utc", now.plusSeconds(3600).toString())
        val video = { it: Activity -> it.findViewById<TextView>(R.id.tv_reward_video_description)?.text.toString() }
        val screen = AppDriver.openMeRow("anna@example.com", "secret12", R.id.coins_item) {
            it is GetCoinsActivity && video(it).startsWith("Please come back in")
        }

        // Both rows count down; the video's ends first, and its row offers the coins again.
        AppDriver.waitFor(screen, 40_000) { video(it) == "Claim now" && it.findViewById<View>(R.id.btn_reward_video)?.isShown == true }
    }
}
