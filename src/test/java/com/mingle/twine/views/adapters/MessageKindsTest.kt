/*
 * Drives the app end to end under Robolectric against the stub API and inbox servers, through
 * AppDriver. It seeds two accounts and one conversation between them, then posts seven message
 * kinds from each side, and a final text. It opens the conversation as Anna and scrolls through
 * every list position, collecting the class name of each bound view holder. The expected set pairs
 * each kind name with a Left and a Right holder, so the test passes only if every kind renders in
 * its own holder on both sides.
 */
package com.mingle.twine.views.adapters

import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.InboxServer
import com.mingle.twine.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageKindsTest {
    @Test
    fun eachKindOfMessageShowsInItsOwnHolderOnItsSide() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        AppDriver.markDailyScreensSeen(anna)
        val chat = InboxServer.seedConversation(AppDriver.inboxId(anna), AppDriver.inboxId(bob))
        // Keys are message types; "text " with a trailing space is a second text entry, since map
        // keys must differ, and type.trim() sends it as "text" with flash_duration set, which the
        // expected names count as the Flash kind.
        val kinds = mapOf(
            "text" to """{"content": "Hello"}""",
            "photos" to """{"attached_photo": {"photo_url": "http://localhost/p.jpg"}}""",
            "video" to """{"attached_video": {"video_url": "http://localhost/v.mp4", "thumbnail_url": "http://localhost/v.jpg"}}""",
            "audio" to """{"attached_audio": {"audio_url": "http://localhost/a.m4a"}}""",
            "giphy" to """{"giphy_content": {"mobile_url": "http://localhost/g.gif", "desktop_url": "http://localhost/g.gif"}}""",
            "sticker" to """{"sticker_url": "http://localhost/s.png"}""",
            "text " to """{"content": "Just once", "flash_duration": 20}""",
        )
        // Bob posts all seven kinds first, then Anna does, giving 14 seeded messages.
        for (from in listOf(bob, anna)) for ((type, fields) in kinds) {
            InboxServer.seedMessage(chat.id, AppDriver.inboxId(from), type.trim(), JsonParser.parseString(fields).asJsonObject)
        }
        // The closing message from Anna is the one openConversation is given ("The end") to pick
        // the conversation by its last message.
        InboxServer.seedMessage(chat.id, AppDriver.inboxId(anna), "The end")
        val screen = AppDriver.openConversation("anna@example.com", "secret12", "Bob", "The end")

        val list = screen.findViewById<RecyclerView>(R.id.messages_recycler_view)!!
        // The list opens with the last message that the conversation list handed over; then every message shows.
        AppDriver.waitFor(screen) { list.adapter!!.itemCount == kinds.size * 2 + 1 }
        val holders = sortedSetOf<String>()
        for (i in 0 until list.adapter!!.itemCount) {
            // RecyclerView only creates holders for rows on screen, so each position is scrolled
            // to and waited on before its holder is read.
            list.scrollToPosition(i)
            AppDriver.waitFor(screen) { list.findViewHolderForAdapterPosition(i) != null }
            // A sorted set drops repeats, such as Anna's closing text, which shares a holder class
            // with her earlier text, and ignores order, so it can be compared to the expected 14
            // names.
            holders += list.findViewHolderForAdapterPosition(i)!!.javaClass.simpleName
        }
        val kindNames = listOf("Text", "Photo", "Video", "Audio", "Giphy", "Sticker", "Flash")
        assertEquals((kindNames.map { "InboxLeftType${it}ViewHolder" } + kindNames.map { "InboxRightType${it}ViewHolder" }).toSortedSet(), holders)
    }
}
