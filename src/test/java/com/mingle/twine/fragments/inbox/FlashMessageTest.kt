/*
 * Checks that a flash message shows once, is marked seen on the server, and is dropped on the next
 * load. Bob's conversation gets a plain "Hi" and a flash message whose content is hidden behind a
 * "Tap to view" bubble. Anna opens the bubble and closes the preview, and the server must then
 * list her inbox id among those who saw it. Going back and reopening the conversation must trigger
 * a second messages request, after which neither the app's inbox service nor the screen holds the
 * flash message.
 */
package com.mingle.twine.fragments.inbox

import androidx.activity.ComponentActivity
import com.google.gson.JsonParser
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.InboxServer
import com.mingle.twine.AppDriver
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlashMessageTest {
    @Test
    fun aFlashMessageShowsOnceIsMarkedSeenAndIsLeftOutOnTheNextLoad() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        AppDriver.markDailyScreensSeen(anna)
        val chat = InboxServer.seedConversation(AppDriver.inboxId(anna), AppDriver.inboxId(bob))
        InboxServer.seedMessage(chat.id, AppDriver.inboxId(bob), "Hi")
        // The returned record keeps the server's id for the flash message, which is used to find
        // it again below. Its payload carries the content and a flash_duration of 20.
        val flash = InboxServer.seedMessage(chat.id, AppDriver.inboxId(bob), "text",
            JsonParser.parseString("""{"content": "Secret", "flash_duration": 20}""").asJsonObject)
        // The conversation is ready once the bubble's "Tap to view" text shows, not the hidden
        // content.
        var screen = AppDriver.openConversation("anna@example.com", "secret12", "Bob", "Tap to view")

        // Tapped, it shows in the preview; closed, the server has it seen by Anna.
        AppDriver.clickOn(screen, "Tap to view", R.id.flash_bubble)
        screen = AppDriver.waitFor(screen) { "Secret" in AppDriver.screenText(it) }
        // A tap on the previewed text closes the preview.
        AppDriver.clickText(screen, "Secret")
        screen = AppDriver.waitFor(screen) {
            // The seen list is read from the server's copy of the message, matched by id, and must
            // contain Anna's inbox id.
            InboxServer.conversation(chat.id).messages.single { m -> m["id"] == flash["id"] }["seen_by_user_ids"].asJsonArray
                .any { id -> id.asInt == AppDriver.inboxId(anna) } && "Tap to view" !in AppDriver.screenText(it)
        }

        // Opened again, the seen flash message is left out of the conversation.
        (screen as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        // Back must land on MainActivity with Bob's conversation row bound before it is tapped
        // again.
        screen = AppDriver.waitFor(screen) { it is MainActivity && AppDriver.around(it, "Bob", R.id.swipe_layout) != null }
        AppDriver.clickOn(screen, "Bob", R.id.swipe_layout)
        // At least two GET /v3/messages requests mean the reopened conversation was fetched again,
        // not only shown from memory.
        screen = AppDriver.waitFor(screen) { "Hi" in AppDriver.screenText(it) && InboxServer.requests("GET", "/v3/messages").size >= 2 }
        AppDriver.waitFor(screen) {
            // The check reads the conversation held by the app's inbox service, so it proves the
            // seen flash message was left out of the loaded data and not merely hidden.
            TwineApplication.instance.inboxServiceOrConnect!!.getConversation(chat.id).messages!!.none { m -> m.id == flash["id"].asLong } && "Tap to view" !in AppDriver.screenText(it)
        }
    }
}
