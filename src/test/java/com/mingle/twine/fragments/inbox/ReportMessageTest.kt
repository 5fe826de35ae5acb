/*
 * Checks the report flow for a received message. Anna opens Bob's conversation, taps the report
 * button beside the message, and picks the Spam category and then its "Scam or advertising"
 * option. The stub server must receive exactly one report for that message id with the category
 * "spam". Afterwards the message must be drawn by the reported left-side view holder, and the Room
 * database must mark it as reported.
 */
package com.mingle.twine.fragments.inbox

import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.inbox.room.InboxDatabase
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.InboxServer
import com.mingle.twine.AppDriver
import com.mingle.twine.views.adapters.viewholder.inbox.InboxLeftTypeReportedViewHolder
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReportMessageTest {
    @Test
    fun aReportedMessageReachesTheServerIsKeptAndShowsAsReported() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        AppDriver.markDailyScreensSeen(anna)
        val chat = InboxServer.seedConversation(AppDriver.inboxId(anna), AppDriver.inboxId(bob))
        // The returned record gives the server's id for the message, which the report and the
        // database lookup must match.
        val spam = InboxServer.seedMessage(chat.id, AppDriver.inboxId(bob), "Buy coins here")
        var screen = AppDriver.openConversation("anna@example.com", "secret12", "Bob", "Buy coins here")

        // The report button must be bound next to this message before it is clicked.
        screen = AppDriver.waitFor(screen) { AppDriver.around(it, "Buy coins here", R.id.report_button) != null }
        AppDriver.clickOn(screen, "Buy coins here", R.id.report_button)
        screen = AppDriver.waitFor(screen) { "Spam" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "Spam")
        // Picking Spam leads to a second choice, so the flow takes two selections.
        screen = AppDriver.waitFor(screen) { "Scam or advertising" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "Scam or advertising")
        screen = AppDriver.waitFor(screen) { InboxServer.reports().isNotEmpty() }
        // single() also fails if more than one report was sent.
        val report = InboxServer.reports().single()
        assertEquals(spam["id"].asLong, report.messageId)
        // The category goes to the server as the lowercase "spam", not as the on-screen label.
        assertEquals("spam", report.body["category"].asString)

        // Kept on the device as reported, it shows in the reported holder.
        val list = screen.findViewById<RecyclerView>(R.id.messages_recycler_view)!!
        // Only rows currently attached to the list are inspected. The database query runs on the
        // io scheduler and blocks for its result; the wait holds once both the row and the stored
        // flag agree.
        AppDriver.waitFor(screen) {
            (0 until list.childCount).any { i -> list.getChildViewHolder(list.getChildAt(i)) is InboxLeftTypeReportedViewHolder } &&
                Single.fromCallable { InboxDatabase.getInstance(RuntimeEnvironment.getApplication()).inboxDao.hasReported(spam["id"].asLong) }
                    .subscribeOn(Schedulers.io()).blockingGet()
        }
    }
}
