package com.mingle.twine.activities.feedusers

import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PeopleILikedTest {
    @Test
    fun thePeopleLikedAreListedAndARemindSpendsItsCoinsOnTheServer() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        val carl = ApiServer.seedAccount("carl@example.com", "secret12", "Carl", "male")
        for (account in listOf(anna, bob, carl)) AppDriver.givePhoto(account)
        for (liked in listOf(bob, carl)) ApiServer.seedLike(anna, liked)
        // The balance of 20 lets the remind go through and gives the cost check below a starting
        // value.
        anna.profile.addProperty("credits", 20)
        AppDriver.markDailyScreensSeen(anna)

        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.click(screen, R.id.tab_action_me)
        screen = AppDriver.waitFor(screen) { it.findViewById<View>(R.id.people_i_liked_item)?.isShown == true }
        AppDriver.click(screen, R.id.people_i_liked_item)
        // The test waits for Bob's remind button and Carl's "name, age" text, so both rows have
        // loaded.
        screen = AppDriver.waitFor(screen) { it is PeopleILikedActivity && AppDriver.around(it, "Bob", R.id.btnRemind) != null && "Carl, 30" in AppDriver.screenText(it) }

        // The first remind explains itself; confirmed, it reaches the server and costs its coins.
        AppDriver.clickOn(screen, "Bob", R.id.btnRemind)
        screen = AppDriver.clickInDialog(screen, R.id.btn_confirm)
        // Credits going from 20 to 15 means one remind costs 5.
        AppDriver.waitFor(screen) { ApiServer.requests("POST", "/users/${bob.id}/remind").isNotEmpty() && anna.profile["credits"].asInt == 15 }
    }
}
