/*
 * Tests that with a daily ad unlock limit of 0, a fan is unlocked with coins, first failing for
 * too few coins and then succeeding once the server grants them. The flow goes Me tab → My fans →
 * Bob's card → the panel's coin row (`coinRow`) → out-of-coins dialog, and then the server adds
 * credits. Two checks close the test: Anna's balance on the server after the unlock, and a count
 * of unlock requests.
 */
package com.mingle.twine.activities.feedusers

import android.view.View
import android.view.ViewGroup
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.activities.feedusers.MyFansTest.Companion.blurred
import com.mingle.twine.fragments.dialog.OutOfCoinDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyFansUnlockWithCoinsTest {
    @Test
    fun withoutAdUnlocksAllFansUnlockForCoinsOnceThereAreEnough() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        for (account in listOf(anna, bob)) AppDriver.givePhoto(account)
        ApiServer.seedLike(bob, anna)
        // This channel unlocks fans with coins only.
        anna.profile.getAsJsonObject("channel_setting").addProperty("appodeal_unlock_fan_limit_per_day", 0)
        AppDriver.markDailyScreensSeen(anna)

        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.click(screen, R.id.tab_action_me)
        screen = AppDriver.waitFor(screen) { it.findViewById<View>(R.id.my_fans_item)?.isShown == true }
        AppDriver.click(screen, R.id.my_fans_item)
        // Bob starts blurred because nothing has been unlocked.
        screen = AppDriver.waitFor(screen) { it is MyFansActivity && blurred(it, "Bob") == true }

        // Too few coins for the unlock: the out-of-coins dialog opens.
        AppDriver.clickOn(screen, "Bob", R.id.card_view)
        // The coin row exists only once the bottom panel is shown with at least one child.
        screen = AppDriver.waitFor(screen) { coinRow(it) != null }
        coinRow(screen)!!.performClick()
        // With no coins, the row's click opens `OutOfCoinDialog` as a fragment.
        screen = AppDriver.waitFor(screen) { (it as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.any { f -> f is OutOfCoinDialog } }

        // Once the server has given coins, the unlock spends them and the fans show.
        ApiServer.addCredits(anna, 40, "You got 40 coins")
        // Both the cached user's 40 credits and a visible row are needed before clicking again, or
        // the click would still see the old balance.
        screen = AppDriver.waitFor(screen) { UserDataManager.getCachedUser()?.credits == 40 && coinRow(it)?.isShown == true }
        coinRow(screen)!!.performClick()
        // 40 credits falling to 10 means this unlock costs 30.
        AppDriver.waitFor(screen) { blurred(it, "Bob") == false && anna.profile["credits"].asInt == 10 }
        // A count of exactly one shows the first attempt, made without coins, sent no unlock
        // request.
        assertEquals(1, ApiServer.requests("POST", "/users/${anna.id}/my_fans/unlock").size)
    }

    /** The unlock-for-coins row of the bottom panel. */
    private fun coinRow(screen: android.app.Activity) = screen.findViewById<ViewGroup>(R.id.coins_container)?.takeIf { it.isShown && it.childCount > 0 }?.getChildAt(0)
}
