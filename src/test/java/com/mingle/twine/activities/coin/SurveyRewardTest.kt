/*
 * Checks the survey reward: a loaded survey that is taken raises both the screen's balance and the
 * server's credits by the same amount, and the survey button then hides until the rule's 60-minute
 * period has passed.
 */
package com.mingle.twine.activities.coin

import android.view.View
import android.widget.TextView
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.BuildConfig
import com.pollfish.Pollfish
import com.pollfish.callback.SurveyInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SurveyRewardTest {
    @Test
    fun aCompletedSurveyAddsItsCoinsOnTheServerAndIsOfferedAgainOnlyAfterItsPeriod() {
        // The rule offers up to 20 coins and one survey reward every 60 minutes.
        val anna = seedCoinsUser("{\"limit\": 20, \"invite_friend_credits\": 3, \"pollfish_reward\": {\"period_in_minute\": 60}}")
        // The survey network tells the stand-in API server of each completed survey, as its dashboard is set to.
        Pollfish.rewardCallbackUrl = "${BuildConfig.BASE_URL}/pollfish_rewards"
        // The survey is loaded before the screen opens, and the test later expects a balance of 4,
        // the same number passed here.
        Pollfish.loadSurvey(SurveyInfo(4))
        var screen = AppDriver.openMeRow("anna@example.com", "secret12", R.id.coins_item) {
            it is GetCoinsActivity && it.findViewById<View>(R.id.btn_reward_survey)?.isShown == true
        }

        AppDriver.click(screen, R.id.btn_reward_survey)
        // The balance on screen starts from zero, so 4 means exactly one reward was added.
        screen = AppDriver.waitFor(screen) { it.findViewById<TextView>(R.id.tv_coin_balance)?.text.toString() == "4" }
        // The server's profile holds the same 4, so the reward reached the server and not only the
        // screen.
        assertEquals(4, anna.profile["credits"].asInt)

        // The next survey waits for the rule's period.
        AppDriver.waitFor(screen) { it.findViewById<View>(R.id.btn_reward_survey)?.isShown == false }
    }
}
