/*
 * After Anna logs in, checks that the main screen shows the meet tab first and that each tapped
 * tab shows its own fragment. Each step waits on the live screen, and each wait starts from the
 * screen the previous wait returned.
 */
package com.mingle.twine.activities

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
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
        // Anna is seeded with her daily screens marked seen before each test.
        AppDriver.markDailyScreensSeen(ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female"))
    }

    /**
     * True when a fragment of the given type is attached, not hidden and has a view that isShown,
     * which needs the view and all its ancestors to be visible and attached.
     */
    private fun shows(activity: Activity, host: Class<*>) =
        (activity as AppCompatActivity).supportFragmentManager.fragments.any { host.isInstance(it) && !it.isHidden && it.view?.isShown == true }

    @Test
    fun afterLoginTheTabsShowAndEachOpensItsHost() {
        var screen = AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")
        screen = AppDriver.waitFor(screen) { it is MainActivity && shows(it, MeetFragment::class.java) }

        AppDriver.click(screen, R.id.tab_action_inbox)
        // Also waits for the meet fragment to stop showing, because a tab switch may hide the old
        // fragment rather than remove it.
        screen = AppDriver.waitFor(screen) { shows(it, InboxFragment::class.java) && !shows(it, MeetFragment::class.java) }
        AppDriver.click(screen, R.id.tab_action_me)
        // "Anna" is the name seeded for the account, so its presence shows that the profile
        // loaded.
        AppDriver.waitFor(screen) { shows(it, MeFragment::class.java) && "Anna" in AppDriver.screenText(it) }
    }
}
