/*
 * Tests that My fans shows fans blurred and that a watched rewarded video unlocks only one fan a
 * day. Bob and Carl both like Anna, the screen is reached from the Me tab, and `blurred` reads
 * each card's name paint to tell locked cards from unlocked ones. The companion's `blurred` is
 * also used by the other fan and viewer tests.
 */
package com.mingle.twine.activities.feedusers

import android.app.Activity
import android.widget.TextView
import com.appodeal.ads.Appodeal
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyFansTest {
    @Test
    fun fansShowBlurredAndAWatchedAdUnlocksOneOfThemADay() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        val carl = ApiServer.seedAccount("carl@example.com", "secret12", "Carl", "male")
        for (account in listOf(anna, bob, carl)) AppDriver.givePhoto(account)
        // Both likes point at Anna, so she has two fans.
        for (fan in listOf(bob, carl)) ApiServer.seedLike(fan, anna)
        AppDriver.markDailyScreensSeen(anna)

        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.click(screen, R.id.tab_action_me)
        screen = AppDriver.waitFor(screen) { it.findViewById<android.view.View>(R.id.my_fans_item)?.isShown == true }
        AppDriver.click(screen, R.id.my_fans_item)
        // `== true` is needed because `blurred` returns null while a card is missing.
        screen = AppDriver.waitFor(screen) { it is MyFansActivity && blurred(it, "Bob") == true && blurred(it, "Carl") == true }

        // A watched ad unlocks Bob, the one free unlock of the day.
        Appodeal.markLoaded(Appodeal.REWARDED_VIDEO)
        AppDriver.clickOn(screen, "Bob", R.id.card_view)
        screen = AppDriver.clickInDialog(screen, R.id.btn_positive)
        // Bob must show unblurred and the server must have recorded his unlock.
        screen = AppDriver.waitFor(screen) { blurred(it, "Bob") == false && ApiServer.requests("POST", "/my_fans/${bob.id}/unlock").isNotEmpty() }

        // None is left for Carl today.
        AppDriver.clickOn(screen, "Carl", R.id.card_view)
        screen = AppDriver.clickInDialog(screen, R.id.btn_positive)
        // Carl stays blurred and the toast shows the out-of-free-unlocks string, which is read
        // from resources so it matches the current locale.
        AppDriver.waitFor(screen) { ShadowToast.getTextOfLatestToast() == it.getString(R.string.tw_unlock_out_of_free) && blurred(it, "Carl") == true }
    }

    /**
     * `blurred` returns true when the name's paint has a mask filter and false when the card
     * exists without one. It returns null when no card names the person, because the second
     * `around` lookup also finds nothing.
     */
    companion object {
        /** Whether the card that names the person shows the name blurred; null while there is none. */
        fun blurred(screen: Activity, name: String) =
            AppDriver.around(screen, name, R.id.tv_name)?.findViewById<TextView>(R.id.tv_name)?.paint?.maskFilter?.let { true } ?: AppDriver.around(screen, name, R.id.tv_name)?.let { false }
    }
}
