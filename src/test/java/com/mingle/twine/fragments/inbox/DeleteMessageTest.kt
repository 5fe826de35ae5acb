/*
 * Checks that a long press on Anna's own message offers Delete, and that the delete, once
 * confirmed with OK, removes the message from the stub inbox server and from the screen.
 */
package com.mingle.twine.fragments.inbox

import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.InboxServer
import com.mingle.twine.AppDriver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeleteMessageTest {
    @Test
    fun aLongPressDeletesAnOwnMessageOnTheServer() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        AppDriver.markDailyScreensSeen(anna)
        // Conversations and messages on the inbox server are keyed by inbox ids, not by the
        // account objects.
        val chat = InboxServer.seedConversation(AppDriver.inboxId(anna), AppDriver.inboxId(bob))
        InboxServer.seedMessage(chat.id, AppDriver.inboxId(bob), "Hi")
        InboxServer.seedMessage(chat.id, AppDriver.inboxId(anna), "Oops")
        // openConversation logs in and opens Bob's conversation, waiting until "Oops" is shown.
        var screen = AppDriver.openConversation("anna@example.com", "secret12", "Bob", "Oops")

        AppDriver.longClickText(screen, "Oops")
        screen = AppDriver.waitFor(screen) { "Delete" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "Delete")
        screen = AppDriver.waitFor(screen) { "OK" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "OK")
        // The wait holds only when no message with content "Oops" is left on the server and the
        // text is gone from the screen.
        AppDriver.waitFor(screen) { InboxServer.conversation(chat.id).messages.none { it["content"].asString == "Oops" } && "Oops" !in AppDriver.screenText(it) }
    }
}
