/*
 * Checks the Online grid. Only Bob and Carl are marked online, so Dave must not appear. The like,
 * hi and message buttons on their cells are clicked, and the results are checked on the stub
 * servers. Anna, Bob and Carl get photos, and Anna gets 20 credits.
 */
package com.mingle.twine.fragments.feedusers

import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.inbox.InboxConversationActivity
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WhoOnlineTest {
    @Test
    fun theOnlineGridShowsTheServersOnlineUsersAndLikesHisAndMessagesFromIt() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        val carl = ApiServer.seedAccount("carl@example.com", "secret12", "Carl", "male")
        ApiServer.seedAccount("dave@example.com", "secret12", "Dave", "male")
        for (online in listOf(bob, carl)) online.profile.addProperty("online", true)
        // Dave gets no photo here, and he is also the only seeded user not marked online.
        for (account in listOf(anna, bob, carl)) AppDriver.givePhoto(account)
        anna.profile.addProperty("credits", 20)
        // The channel lets anyone chat directly, without a match first.
        anna.profile.getAsJsonObject("channel_setting").addProperty("free_chat_type", "all_users")
        AppDriver.markDailyScreensSeen(anna)

        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.clickText(screen, "Online")
        screen = AppDriver.waitFor(screen) { AppDriver.around(it, "Bob", R.id.imgLike) != null && AppDriver.around(it, "Carl", R.id.imgSayHi) != null }
        // Looks for any screen text that begins with Dave, not only an exact match.
        assertFalse(AppDriver.screenText(screen).any { it.startsWith("Dave") })

        // A like and a hi from the grid reach the server.
        AppDriver.clickOn(screen, "Bob", R.id.imgLike)
        screen = AppDriver.waitFor(screen) { ApiServer.requests("POST", "/users/${bob.id}/interactions").isNotEmpty() }
        AppDriver.clickOn(screen, "Carl", R.id.imgSayHi)
        // The hi is sent through a second control labelled Say hi, which must appear first.
        screen = AppDriver.waitFor(screen) { "Say hi" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "Say hi")
        // A charm must be listed on Carl with a user_id equal to Anna's id.
        screen = AppDriver.waitFor(screen) { ApiServer.charmsOf(carl).any { c -> c["user_id"].asInt == anna.id } }

        // The message button opens a conversation with him.
        AppDriver.clickOn(screen, "Bob", R.id.imgMessage)
        // Waits for the conversation activity to show Bob's name.
        AppDriver.waitFor(screen) { it is InboxConversationActivity && "Bob" in AppDriver.screenText(it) }
    }
}
