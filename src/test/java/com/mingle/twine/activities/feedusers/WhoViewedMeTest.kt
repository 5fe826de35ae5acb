package com.mingle.twine.activities.feedusers

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.feedusers.MyFansTest.Companion.blurred
import com.mingle.twine.fragments.dialog.OutOfCoinDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WhoViewedMeTest {
    @Test
    fun viewersShowBlurredAndCoinsUnlockOneWhileTheyLast() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        val carl = ApiServer.seedAccount("carl@example.com", "secret12", "Carl", "male")
        for (account in listOf(anna, bob, carl)) AppDriver.givePhoto(account)
        for (viewer in listOf(carl, bob)) ApiServer.seedProfileView(viewer, anna)
        anna.profile.addProperty("credits", 15)
        AppDriver.markDailyScreensSeen(anna)

        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.click(screen, R.id.tab_action_me)
        screen = AppDriver.waitFor(screen) { it.findViewById<View>(R.id.who_viewed_me_item)?.isShown == true }
        AppDriver.click(screen, R.id.who_viewed_me_item)
        screen = AppDriver.waitFor(screen) { it is WhoViewedMeActivity && blurred(it, "Bob") == true && blurred(it, "Carl") == true }

        // Bob, the last to look, is unlocked with coins.
        AppDriver.clickOn(screen, "Bob", R.id.card_view)
        screen = AppDriver.clickInDialog(screen, R.id.btn_use_coin)
        screen = AppDriver.waitFor(screen) { blurred(it, "Bob") == false && anna.profile["credits"].asInt == 5 }

        // Too few are left for Carl.
        AppDriver.clickOn(screen, "Carl", R.id.card_view)
        screen = AppDriver.clickInDialog(screen, R.id.btn_use_coin)
        AppDriver.waitFor(screen) { (it as FragmentActivity).supportFragmentManager.fragments.any { f -> f is OutOfCoinDialog } && blurred(it, "Carl") == true }
    }
}
