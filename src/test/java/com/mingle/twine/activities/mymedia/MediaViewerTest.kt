/*
 * Drives a chat from Anna's side to check that tapping a photo message, and then a video message,
 * each opens the full-screen media viewer with the URL that was seeded. Messages from Bob go
 * straight into the stub inbox server, and the conversation is opened once the last text shows.
 * Each step waits on the current activity before acting on it. The shown helper finds the tapped
 * views inside the messages list, and each viewer is closed so the test is back in the
 * conversation before the next tap.
 */
package com.mingle.twine.activities.mymedia

import android.app.Activity
import android.view.View
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.InboxServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.inbox.InboxConversationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaViewerTest {
    @Test
    fun aChatPhotoAndAChatVideoOpenFullScreen() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        AppDriver.markDailyScreensSeen(anna)
        val chat = InboxServer.seedConversation(AppDriver.inboxId(anna), AppDriver.inboxId(bob))
        InboxServer.seedMessage(chat.id, AppDriver.inboxId(bob), "photos", JsonParser.parseString("""{"attached_photo": {"photo_url": "http://localhost/beach.jpg"}}""").asJsonObject)
        InboxServer.seedMessage(chat.id, AppDriver.inboxId(bob), "video", JsonParser.parseString("""{"attached_video": {"video_url": "http://localhost/wave.mp4", "thumbnail_url": "http://localhost/wave.jpg"}}""").asJsonObject)
        // The plain text comes after both attachments, and the same text is handed to
        // openConversation below as the message it looks for.
        InboxServer.seedMessage(chat.id, AppDriver.inboxId(bob), "Both from today")
        var screen = AppDriver.openConversation("anna@example.com", "secret12", "Bob", "Both from today")

        // The photo opens in the photo view.
        screen = AppDriver.waitFor(screen) { shown(it, R.id.photo_image) != null }
        shown(screen, R.id.photo_image)!!.performClick()
        screen = AppDriver.waitFor(screen) { it is MediaViewerActivity && it.findViewById<View>(R.id.photo_view)?.isShown == true }
        // The viewer is checked through its launching intent: the extra must carry the photo URL
        // seeded above, unchanged.
        assertEquals("http://localhost/beach.jpg", screen.intent.getStringExtra("arg_image_path"))
        AppDriver.click(screen, R.id.close_button)

        // The video plays in the video view.
        screen = AppDriver.waitFor(screen) { it is InboxConversationActivity && shown(it, R.id.thumbnail_image) != null }
        AppDriver.pause()
        shown(screen, R.id.thumbnail_image)!!.performClick()
        screen = AppDriver.waitFor(screen) { it is MediaViewerActivity && it.findViewById<View>(R.id.video_container)?.isShown == true }
        // The video viewer gets its URL under a different extra key than the photo viewer, and it
        // must be the video URL, not the thumbnail's.
        assertEquals("http://localhost/wave.mp4", screen.intent.getStringExtra("video_uri"))
        AppDriver.click(screen, R.id.close_button)
        AppDriver.waitFor(screen) { it is InboxConversationActivity }
    }

    /** The first view [id] shown in the conversation's messages. */
    private fun shown(screen: Activity, id: Int) = screen.findViewById<RecyclerView>(R.id.messages_recycler_view)
        ?.let { list -> (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(id) }.firstOrNull { it.isShown } }
}
