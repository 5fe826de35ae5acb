/*
 * Tests a conversation opened from the inbox. On opening it must ask whether messages can be sent,
 * mark the chat seen and read, show the verified badge, and page back to older messages. The test
 * then leaves and reopens the same chat from Bob's profile. Setup goes through both stub servers,
 * `ApiServer` for the accounts and `InboxServer` for the chat, with `AppDriver.inboxId` mapping an
 * account to its chat user.
 */
package com.mingle.twine.activities.inbox

import android.view.View
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.feedusers.FeedProfileActivity
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.InboxServer
import com.mingle.twine.AppDriver
import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InboxConversationTest {
    @Test
    fun aConversationOpensWithItsMessagesPagesBackAndIsMarkedSeenAndRead() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        AppDriver.markDailyScreensSeen(anna)
        val annaInbox = AppDriver.inboxId(anna)
        // Bob is verified as the inbox server tells his chat user, and the header shows it.
        InboxServer.users()[AppDriver.inboxId(bob)]!!.addProperty("is_verified", true)
        // The conversation is between Anna's and Bob's chat users.
        val chat = InboxServer.seedConversation(annaInbox, AppDriver.inboxId(bob))
        // All 25 messages are from Bob, so "Message 25" is the latest and the test opens the chat
        // by that text.
        for (i in 1..25) InboxServer.seedMessage(chat.id, AppDriver.inboxId(bob), "Message $i")

        val screen = AppDriver.openConversation("anna@example.com", "secret12", "Bob", "Message 25")
        AppDriver.waitFor(screen) {
            // All checks must hold at once: the send permission was requested, the chat is seen by
            // Anna, and none of her conversations is still unread.
            InboxServer.requests("GET", "/v3/users/$annaInbox/can_send_message").isNotEmpty() &&
                chat.seenBy(annaInbox) && InboxServer.conversationsOf(annaInbox).none { c -> InboxServer.isUnread(c, annaInbox) } &&
                it.findViewById<View>(R.id.imgVerified)?.isShown == true
        }

        // Scrolled to the top, once the latest page shows, the page before its oldest message is fetched and shows.
        val messages = screen.findViewById<RecyclerView>(R.id.messages_recycler_view)!!
        // A lambda reads `currentList` afresh on each call, because the adapter replaces its list
        // as pages arrive.
        val shown = { (messages.adapter as InboxMessagesRecycleViewAdapter).currentList }
        // The test waits until the first page has loaded before taking its oldest id.
        AppDriver.waitFor(screen) { shown().size > 1 }
        // The smallest id on the first page is the cursor the next page must be requested from.
        val oldest = shown().minOf { it.id }
        AppDriver.waitFor(screen) {
            // Scrolling to the top on every poll keeps asking for older messages until all 25 are
            // loaded and "Message 1" shows.
            messages.scrollToPosition(0)
            (1..25).all { i -> shown().any { m -> m.content == "Message $i" } } && "Message 1" in AppDriver.screenText(it)
        }
        // At least one message request must carry the first page's oldest id as `last_message_id`.
        assertTrue(InboxServer.requests("GET", "/v3/messages").any { it.query["last_message_id"] == "$oldest" })

        // From Bob's profile, opened by his avatar in the list, the chat button opens the same conversation.
        (screen as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        // Back from the chat must return to the inbox list, where Bob's avatar is found.
        var list = AppDriver.waitFor(screen) { it is MainActivity && AppDriver.around(it, "Bob", R.id.avatarView) != null }
        AppDriver.pause()
        AppDriver.clickOn(list, "Bob", R.id.avatarView)
        // The avatar opens Bob's profile, shown by his "name, age" text.
        list = AppDriver.waitFor(list) { it is FeedProfileActivity && "Bob, 30" in AppDriver.screenText(it) }
        AppDriver.click(list, R.id.img_view_profile)
        // `!== screen` requires a new conversation activity, not the one left earlier, showing the
        // same chat.
        AppDriver.waitFor(list) { it is InboxConversationActivity && it !== screen && "Message 25" in AppDriver.screenText(it) }
    }
}
