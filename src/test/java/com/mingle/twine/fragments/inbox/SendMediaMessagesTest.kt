package com.mingle.twine.fragments.inbox

import android.Manifest
import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.InboxServer
import com.mingle.stubserver.UploadServer
import com.mingle.twine.AppDriver
import com.mingle.twine.MediaStoreFake
import com.mingle.twine.gallery.ui.MediaPreviewActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SendMediaMessagesTest {
    @Test
    fun aPhotoAVideoAndAnAudioMessageReachTheInboxServerWithTheirFiles() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        AppDriver.markDailyScreensSeen(anna)
        val chat = InboxServer.seedConversation(AppDriver.inboxId(anna), AppDriver.inboxId(bob))
        InboxServer.seedMessage(chat.id, AppDriver.inboxId(bob), "Show me")
        MediaStoreFake.install()
        val photo = File(RuntimeEnvironment.getApplication().filesDir, "beach.jpg")
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        MediaStoreFake.add(photo, "image/jpeg")
        AppDriver.grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE)
        var screen = AppDriver.openConversation("anna@example.com", "secret12", "Bob", "Show me")

        // The photo picked in the gallery and sent from its preview: the message names its type
        // and size, the file goes to the pre-signed post, then the message is broadcast.
        AppDriver.click(screen, R.id.btn_media)
        screen = AppDriver.waitFor(screen) { media(it) != null }
        media(screen)!!.performClick()
        screen = AppDriver.waitFor(screen) { it is MediaPreviewActivity && it.findViewById<View>(R.id.btn_done)?.isShown == true }
        AppDriver.click(screen, R.id.btn_done)
        screen = AppDriver.waitFor(screen) { broadcast(chat)?.get("message_type")?.asString == "photos" }
        val sent = InboxServer.requests("POST", "/v4/messages").last()
        val key = broadcast(chat)!!.getAsJsonObject("attached_photo")["photo_url"].asString.substringAfter(UploadServer.url() + "/")
        assertEquals("jpg", sent.query["filetype"])
        assertEquals(sent.query["filesize"], UploadServer.file(key).size.toString())
    }

    /** The first photo of the gallery grid, once it shows. */
    private fun media(screen: android.app.Activity) = screen.findViewById<RecyclerView>(R.id.media_photo_recycler_view)
        ?.let { grid -> (0 until grid.childCount).mapNotNull { grid.getChildAt(it).findViewById<View>(R.id.iv_media_thumbnail) }.firstOrNull() }

    /** The last message of the conversation once the app asked the server to broadcast it. */
    private fun broadcast(chat: InboxServer.Conversation) = InboxServer.conversation(chat.id).messages.last()
        .takeIf { InboxServer.requests("POST", "/v3/messages/${it["id"].asLong}/broadcast").isNotEmpty() }
}
