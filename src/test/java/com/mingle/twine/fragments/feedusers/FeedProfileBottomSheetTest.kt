/*
 * Checks reporting and blocking from the profile menu of feed cards, under a 360 by 720 dp
 * configuration with native graphics. Anna has one approved photo. She reports Bob through two
 * reason screens, and then blocks Carl after a confirm. The stub server's single report is
 * checked, and so is the exact, ordered list of users she blocked.
 */
package com.mingle.twine.fragments.feedusers

import com.google.gson.JsonParser
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class FeedProfileBottomSheetTest {
    @Test
    fun aReportAndABlockFromTheCardsReachTheServer() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        // Only Anna is given an approved photo; Bob and Carl get none here.
        anna.profile.add("photos", JsonParser.parseString("""[{"id": 1, "photo_status": "approved"}]"""))
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        val carl = ApiServer.seedAccount("carl@example.com", "secret12", "Carl", "male")
        AppDriver.markDailyScreensSeen(anna)
        val login = AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")
        // Login is complete once MainActivity shows Bob's card, with its profile action button
        // found near his name by AppDriver.around.
        var screen = AppDriver.waitFor(login) { it is MainActivity && AppDriver.around(it, "Bob", R.id.btn_profile_action) != null }

        // Bob is reported from his card's menu: a reason, then a finer reason, sends the report.
        AppDriver.clickOn(screen, "Bob", R.id.btn_profile_action)
        // clickInDialog returns the screen that the next steps act on.
        screen = AppDriver.clickInDialog(screen, R.id.report_button)
        screen = AppDriver.waitFor(screen) { "Fake profile" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "Fake profile")
        screen = AppDriver.waitFor(screen) { "Uses someone else's photos" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "Uses someone else's photos")
        screen = AppDriver.waitFor(screen) { ApiServer.reports().isNotEmpty() }
        // Exactly one report must exist, and it must name Bob.
        assertEquals(bob.id, ApiServer.reports().single().reportedUserId)

        // A reported user is blocked too, and his card goes; Carl is blocked from his card's menu, once Anna confirms.
        screen = AppDriver.waitFor(screen) { AppDriver.around(it, "Bob", R.id.btn_profile_action) == null }
        AppDriver.clickOn(screen, "Carl", R.id.btn_profile_action)
        screen = AppDriver.clickInDialog(screen, R.id.block_button)
        screen = AppDriver.waitFor(screen) { "OK" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "OK")
        // Compared with an exact ordered list, so Bob's block from the report must come first,
        // then Carl's, and no one else may be blocked.
        AppDriver.waitFor(screen) { ApiServer.blockedBy(anna) == listOf(bob.id, carl.id) }
    }
}
