package com.mingle.twine.activities

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.feedusers.DailySetOfLikeActivity
import com.mingle.twine.activities.onboarding.LoginActivity
import com.mingle.twine.activities.onboarding.SignUpActivity
import com.mingle.twine.fragments.InboxFragment
import com.mingle.twine.fragments.MeFragment
import com.mingle.twine.fragments.MeetFragment
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun servers() {
        AppDriver.startServers()
        ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
    }

    private fun shows(activity: Activity, host: Class<*>) =
        (activity as AppCompatActivity).supportFragmentManager.fragments.any { host.isInstance(it) && !it.isHidden && it.view?.isShown == true }

    @Test
    fun afterLoginTheTabsShowAndEachOpensItsHost() {
        val choice = AppDriver.waitFor(AppDriver.launch()) { it is SignUpActivity && it.findViewById<android.view.View>(R.id.btnEmail)?.isShown == true }
        AppDriver.click(choice, R.id.btnEmail)
        var screen = AppDriver.waitFor(choice) { it is LoginActivity }
        AppDriver.type(screen, R.id.etEmail, "anna@example.com")
        AppDriver.type(screen, R.id.etPassword, "secret12")
        AppDriver.click(screen, R.id.btnSave)
        val meet = { it: Activity -> it is MainActivity && shows(it, MeetFragment::class.java) }
        screen = AppDriver.waitFor(screen) { it is DailySetOfLikeActivity || meet(it) }
        // The meet cards may open the day's set of likes (once a day); the user closes it.
        if (screen is DailySetOfLikeActivity) {
            screen.onBackPressed()
            screen = AppDriver.waitFor(screen, done = meet)
        }

        AppDriver.click(screen, R.id.tab_action_inbox)
        screen = AppDriver.waitFor(screen) { shows(it, InboxFragment::class.java) && !shows(it, MeetFragment::class.java) }
        AppDriver.click(screen, R.id.tab_action_me)
        AppDriver.waitFor(screen) { shows(it, MeFragment::class.java) && "Anna" in AppDriver.screenText(it) }
    }
}
