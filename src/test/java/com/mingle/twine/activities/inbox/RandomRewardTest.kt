package com.mingle.twine.activities.inbox

import com.google.gson.JsonParser
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.poweraccount.PowerAccountActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RandomRewardTest {
    @Test
    fun theRandomRewardOpensFromTheInboxAndOffersThePowerAccount() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        val expiry = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(Date(System.currentTimeMillis() + 24 * 3600_000L))
        anna.profile.add("discounts", JsonParser.parseString(
            """[{"created_from_reward": "random_reward", "discount_percentage": 30, "expired_in_hours": 24, "expired_at": "$expiry"}]"""))

        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.click(screen, R.id.tab_action_inbox)
        screen = AppDriver.waitFor(screen) { AppDriver.around(it, "Hi Anna, you won a 30% discount", R.id.swipe_layout) != null }
        AppDriver.clickOn(screen, "Hi Anna, you won a 30% discount", R.id.swipe_layout)
        screen = AppDriver.waitFor(screen) { it is RandomRewardActivity && AppDriver.screenText(it).any { t -> t.startsWith("Hi Anna, you won a 30% discount for 24 hours") } }
        AppDriver.click(screen, R.id.txt_message)
        AppDriver.waitFor(screen) { it is PowerAccountActivity }
    }
}
