package com.mingle.twine.fragments.notification

import android.view.View
import androidx.activity.ComponentActivity
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.PusherServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.feedusers.FeedProfileActivity
import com.mingle.twine.activities.feedusers.MyFansActivity
import com.mingle.twine.activities.notification.NotificationsActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @Test
    fun notificationsTheServerSendsAreKeptAndOpenWhatTheyName() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        val carl = ApiServer.seedAccount("carl@example.com", "secret12", "Carl", "male")
        for (account in listOf(anna, bob, carl)) AppDriver.givePhoto(account)
        AppDriver.markDailyScreensSeen(anna)
        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        screen = AppDriver.waitFor(screen) { "user_${anna.id}" in PusherServer.channels() }

        // Bob's like and Carl's hi come while Anna uses the app, and are kept.
        ApiServer.seedLike(bob, anna)
        val liked = System.currentTimeMillis()
        screen = AppDriver.waitFor(screen) { System.currentTimeMillis() - liked > 200 }
        ApiServer.seedHi(carl, anna, 0)
        AppDriver.click(screen, R.id.tab_action_me)
        screen = AppDriver.waitFor(screen) { it.findViewById<View>(R.id.notifications_item)?.isShown == true }
        AppDriver.click(screen, R.id.notifications_item)
        screen = AppDriver.waitFor(screen) { it is NotificationsActivity && "Bob likes you" in AppDriver.screenText(it) && "Carl said hi to you" in AppDriver.screenText(it) }

        // A like opens the fans; a hi opens the profile of who said it.
        AppDriver.clickText(screen, "Bob likes you")
        screen = AppDriver.waitFor(screen) { it is MyFansActivity }
        (screen as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        screen = AppDriver.waitFor(screen) { it is NotificationsActivity }
        AppDriver.pause()
        AppDriver.clickText(screen, "Carl said hi to you")
        AppDriver.waitFor(screen) { it is FeedProfileActivity && "Carl, 30" in AppDriver.screenText(it) }
    }
}
