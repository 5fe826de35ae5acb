/*
 * Checks that the inbox tab lists the server's conversations and that deleting one removes it
 * everywhere. The conversation must first be shown and held in the device's Room inbox database.
 * After a swipe, a delete and OK, it must be gone from the inbox server, from the list and from
 * that database. The private cached helper reads the database off the main thread and blocks until
 * it answers.
 */
package com.mingle.twine.fragments.inbox

import com.mingle.DutchCupid.R
import com.mingle.inbox.room.InboxDatabase
import io.reactivex.schedulers.Schedulers
import org.robolectric.RuntimeEnvironment
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.InboxServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InboxConversationsTest {
    @Test
    fun theListShowsTheServersConversationsAndADeleteRemovesOne() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        AppDriver.markDailyScreensSeen(anna)
        val chat = InboxServer.seedConversation(AppDriver.inboxId(anna), AppDriver.inboxId(bob))
        InboxServer.seedMessage(chat.id, AppDriver.inboxId(bob), "Hello Anna")

        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.click(screen, R.id.tab_action_inbox)
        // Requiring the conversation to be cached first makes the later !cached check prove that
        // the delete removed it.
        screen = AppDriver.waitFor(screen) { AppDriver.around(it, "Bob", R.id.menu_delete) != null && cached(chat.id) }

        // The row swiped open shows its menu.
        AppDriver.around(screen, "Bob", R.id.menu_delete)!!.let { AppDriver.drag(it, -it.width.toFloat(), 0f) }
        // The drag opens the row so that the delete menu can be clicked.
        AppDriver.clickOn(screen, "Bob", R.id.menu_delete)
        AppDriver.clickText(screen, "OK")
        // The three conditions cover the server, the screen and the local database.
        AppDriver.waitFor(screen) { InboxServer.conversationsOf(AppDriver.inboxId(anna)).isEmpty() && AppDriver.around(it, "Bob", R.id.menu_delete) == null && !cached(chat.id) }
    }

    /** Whether the device's inbox database holds the conversation. */
    private fun cached(id: Int) = InboxDatabase.getInstance(RuntimeEnvironment.getApplication()).inboxDao.allConversations
        .subscribeOn(Schedulers.io()).blockingGet().any { it.id == id }
}
