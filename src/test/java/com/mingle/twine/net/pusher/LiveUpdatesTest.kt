package com.mingle.twine.net.pusher

import androidx.activity.ComponentActivity
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.InboxServer
import com.mingle.stubserver.PusherServer
import com.mingle.twine.AppDriver
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveUpdatesTest {
    @Test
    fun messagesSentDeletedAndSeenByOthersReachTheOpenConversationAndTheList() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        val carl = ApiServer.seedAccount("carl@example.com", "secret12", "Carl", "male")
        AppDriver.markDailyScreensSeen(anna)
        val (annaInbox, bobInbox) = AppDriver.inboxId(anna) to AppDriver.inboxId(bob)
        val chat = InboxServer.seedConversation(annaInbox, bobInbox)
        InboxServer.seedMessage(chat.id, bobInbox, "Hi")
        var screen = AppDriver.openConversation("anna@example.com", "secret12", "Bob", "Hi")
        screen = AppDriver.waitFor(screen) { "inbox_user_$annaInbox" in PusherServer.channels() }

        // Bob's message arrives in the open conversation, and his deleting it takes it away.
        val late = InboxServer.sendMessage(chat.id, bobInbox, "Are you there?")
        screen = AppDriver.waitFor(screen) { "Are you there?" in AppDriver.screenText(it) }
        InboxServer.deleteMessage(chat.id, late["id"].asLong)
        screen = AppDriver.waitFor(screen) { "Are you there?" !in AppDriver.screenText(it) }

        // Anna answers; once Bob has seen the conversation, her answer counts as seen by him.
        AppDriver.type(screen, R.id.edt_message, "Yes")
        AppDriver.click(screen, R.id.btn_send)
        screen = AppDriver.waitFor(screen) { InboxServer.conversation(chat.id).messages.last()["content"].asString == "Yes" }
        val yes = InboxServer.conversation(chat.id).messages.last()["id"].asLong
        InboxServer.markSeen(chat.id, bobInbox)
        screen = AppDriver.waitFor(screen) {
            TwineApplication.instance.inboxServiceOrConnect!!.getConversation(chat.id).seenTimestamp!!.any { s -> s.inboxUserId == bobInbox && s.seenMessageId == yes }
        }

        // On the list, Bob's next message and a new conversation from Carl show as they come.
        (screen as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        screen = AppDriver.waitFor(screen) { it is MainActivity }
        InboxServer.sendMessage(chat.id, bobInbox, "See you tonight")
        screen = AppDriver.waitFor(screen) { "See you tonight" in AppDriver.screenText(it) }
        InboxServer.sendMessage(InboxServer.seedConversation(AppDriver.inboxId(carl), annaInbox).id, AppDriver.inboxId(carl), "Hello from Carl")
        AppDriver.waitFor(screen) { AppDriver.around(it, "Carl", R.id.swipe_layout) != null }
    }
}
