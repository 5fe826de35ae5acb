/*
 * Follows blocking through three places: unmatching from the inbox list, blocking from a
 * conversation's flag menu, and unblocking from the blocked list in settings. Each block is
 * checked on both the API server, by account id, and the inbox server, by inbox id. The ordered
 * lists checked after each step build on the earlier ones. Anna starts with one conversation each
 * with Bob and Carl, and each holds one message from him.
 */
package com.mingle.twine.fragments.inbox

import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.InboxServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.inbox.InboxBlockedUsersActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlockUsersTest {
    @Test
    fun blocksFromTheListAndAConversationReachBothServersAndTheBlockedListUnblocks() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        val carl = ApiServer.seedAccount("carl@example.com", "secret12", "Carl", "male")
        AppDriver.markDailyScreensSeen(anna)
        val annaInbox = AppDriver.inboxId(anna)
        for ((who, text) in listOf(bob to "Hi from Bob", carl to "Hi from Carl")) {
            // Each pair seeds a conversation between Anna's inbox and his, and then a message from
            // him in it.
            InboxServer.seedMessage(InboxServer.seedConversation(annaInbox, AppDriver.inboxId(who)).id, AppDriver.inboxId(who), text)
        }

        // From the list: unmatching Carl blocks him on both servers and his conversation goes.
        var screen = AppDriver.openConversation("anna@example.com", "secret12", "Bob", "Hi from Bob")
        (screen as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed()
        // Going back from Bob's conversation reaches the inbox list in MainActivity. The wait then
        // needs Carl's row with its unmatch menu.
        screen = AppDriver.waitFor(screen) { it is MainActivity && AppDriver.around(it, "Carl", R.id.menu_unmatch) != null }
        // The row swiped open shows its menu.
        AppDriver.around(screen, "Carl", R.id.menu_unmatch)!!.let { AppDriver.drag(it, -it.width.toFloat(), 0f) }
        // Clicked only after the row has been dragged left by its full width.
        AppDriver.clickOn(screen, "Carl", R.id.menu_unmatch)
        // OK confirms the unmatch; nothing waits between the two clicks.
        AppDriver.clickText(screen, "OK")
        // Three things must hold together: Carl is blocked on the API server, his inbox id is
        // blocked on the inbox server, and his row is gone.
        screen = AppDriver.waitFor(screen) {
            ApiServer.blockedBy(anna) == listOf(carl.id) && InboxServer.blockedBy(annaInbox) == listOf(AppDriver.inboxId(carl)) &&
                AppDriver.around(it, "Carl", R.id.menu_unmatch) == null
        }

        // From Bob's conversation: its menu blocks him, once confirmed.
        AppDriver.pause()
        // Opens Bob's conversation by clicking the swipe layout of his row.
        AppDriver.clickOn(screen, "Bob", R.id.swipe_layout)
        // Any screen other than MainActivity that shows Bob's message counts as the conversation.
        screen = AppDriver.waitFor(screen) { "Hi from Bob" in AppDriver.screenText(it) && it !is MainActivity }
        // The flag menu is found by its content description, read from the app's own string
        // resource.
        AppDriver.clickDescribed(screen, screen.getString(R.string.tw_flag_user))
        screen = AppDriver.clickInDialog(screen, R.id.block_button)
        screen = AppDriver.waitFor(screen) { "OK" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "OK")
        screen = AppDriver.waitFor(screen) {
            // The API list must now be Carl then Bob, in block order. On the inbox server only the
            // count of two is checked.
            it is MainActivity && ApiServer.blockedBy(anna) == listOf(carl.id, bob.id) && InboxServer.blockedBy(annaInbox).size == 2
        }

        // The Me tab's settings open the blocked list, which shows both and unblocks Bob.
        AppDriver.click(screen, R.id.tab_action_me)
        screen = AppDriver.waitFor(screen) { it.findViewById<android.view.View>(R.id.settings_item)?.isShown == true }
        AppDriver.click(screen, R.id.settings_item)
        screen = AppDriver.waitFor(screen) { it.findViewById<android.view.View>(R.id.blocked_list_item)?.isShown == true }
        AppDriver.click(screen, R.id.blocked_list_item)
        // Both blocked users must be listed, with an action button next to Bob.
        screen = AppDriver.waitFor(screen) { it is InboxBlockedUsersActivity && AppDriver.around(it, "Bob", R.id.action_button) != null && "Carl" in AppDriver.screenText(it) }
        AppDriver.clickOn(screen, "Bob", R.id.action_button)
        // Unblocking Bob must remove him from both servers and from the list, leaving only Carl.
        AppDriver.waitFor(screen) {
            ApiServer.blockedBy(anna) == listOf(carl.id) && "Bob" !in AppDriver.screenText(it) && InboxServer.blockedBy(annaInbox) == listOf(AppDriver.inboxId(carl))
        }
    }
}
