/*
 * Tests the inbox's random reward message: a 30% discount seeded on Anna's profile is opened from
 * the inbox and its message tapped. Before expiry the tap goes to the power account screen, and
 * after expiry it opens the expired dialog. `tapReward` holds the shared path and takes only the
 * expiry time.
 */
package com.mingle.twine.activities.inbox

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonParser
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.poweraccount.PowerAccountActivity
import com.mingle.twine.fragments.dialog.RandomOfferDiscountExpiredDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Anna's random reward, a 30% discount until [expiresAt], opened from the inbox; its message is then tapped. */
private fun tapReward(expiresAt: Long): Activity {
    // Each call starts the servers and seeds Anna afresh.
    AppDriver.startServers()
    val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
    AppDriver.markDailyScreensSeen(anna)
    // The pattern gives a zoned ISO-like timestamp, with the offset written as, for example,
    // `+0000`. `Locale.US` keeps the digits and format independent of the device locale.
    val expiry = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(Date(expiresAt))
    // Each field sits in one discount object, and its 30 and 24 appear in the texts the test waits
    // for.
    anna.profile.add("discounts", JsonParser.parseString(
        """[{"created_from_reward": "random_reward", "discount_percentage": 30, "expired_in_hours": 24, "expired_at": "$expiry"}]"""))

    var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
    AppDriver.click(screen, R.id.tab_action_inbox)
    // The reward's inbox row is found by its text inside the swipe layout.
    screen = AppDriver.waitFor(screen) { AppDriver.around(it, "Hi Anna, you won a 30% discount", R.id.swipe_layout) != null }
    AppDriver.clickOn(screen, "Hi Anna, you won a 30% discount", R.id.swipe_layout)
    // The reward screen's text must start with the percentage and the 24 hours.
    screen = AppDriver.waitFor(screen) { it is RandomRewardActivity && AppDriver.screenText(it).any { t -> t.startsWith("Hi Anna, you won a 30% discount for 24 hours") } }
    // The message is tapped, and each test then waits for where the tap leads.
    AppDriver.click(screen, R.id.txt_message)
    // The returned screen is the reward screen, so callers wait from it.
    return screen
}

@RunWith(RobolectricTestRunner::class)
class RandomRewardTest {
    @Test
    fun theRandomRewardOpensFromTheInboxAndOffersThePowerAccount() {
        // An expiry 24 hours ahead (24 × 3,600,000 ms) keeps the reward valid.
        AppDriver.waitFor(tapReward(System.currentTimeMillis() + 24 * 3600_000L)) { it is PowerAccountActivity }
    }
}

// A class of its own: the session's reward status stays while the test JVM runs.
@RunWith(RobolectricTestRunner::class)
class RandomRewardExpiredTest {
    @Test
    fun aRewardPastItsExpirySaysSo() {
        // One hour in the past makes the reward expired. The dialog is found by the tag its
        // class's simple name gives.
        AppDriver.waitFor(tapReward(System.currentTimeMillis() - 3600_000L)) {
            (it as FragmentActivity).supportFragmentManager.findFragmentByTag(RandomOfferDiscountExpiredDialog::class.java.simpleName) != null
        }
    }
}
