/*
 * Sends a photo, a video and a voice recording from Bob's conversation and checks that each one
 * reaches the stub servers intact. A fake media store supplies the gallery photo, CameraShot
 * stands in for the camera's video, and record writes the test's bytes into the recorder's output
 * file. For each message the test waits until broadcast finds the conversation's last message with
 * a broadcast request for it. It then takes the upload key from the attachment URL and compares
 * the stored file with what was sent. A recording over 5 MB must end in a toast without another
 * POST to /v4/messages.
 */
package com.mingle.twine.fragments.inbox

import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.InboxServer
import com.mingle.stubserver.UploadServer
import com.mingle.twine.AppDriver
import com.mingle.twine.MediaStoreFake
import androidx.fragment.app.FragmentActivity
import com.mingle.sticker.fragments.audio.RecordAudioDialogFragment
import com.mingle.twine.activities.mymedia.CameraActivity
import org.robolectric.shadows.ShadowToast
import com.mingle.twine.gallery.ui.MediaPreviewActivity
import com.otaliastudios.cameraview.CameraShot
import com.otaliastudios.cameraview.CameraView
import android.media.MediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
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
        // The fake store is installed before the photo is added, so the gallery grid can list it.
        MediaStoreFake.install()
        val photo = File(RuntimeEnvironment.getApplication().filesDir, "beach.jpg")
        // A 64 by 48 bitmap compressed as JPEG at quality 90 gives a real image file for the
        // picker and upload to read.
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        MediaStoreFake.add(photo, "image/jpeg")
        // The camera is allowed up front for the video step further down.
        CameraShot.allowCamera()
        var screen = AppDriver.openConversation("anna@example.com", "secret12", "Bob", "Show me")

        // The photo picked in the gallery and sent from its preview: the message names its type
        // and size, the file goes to the pre-signed post, then the message is broadcast.
        AppDriver.click(screen, R.id.btn_media)
        // media returns the first thumbnail of the gallery grid, or null until one is bound.
        screen = AppDriver.waitFor(screen) { media(it) != null }
        media(screen)!!.performClick()
        screen = AppDriver.waitFor(screen) { it is MediaPreviewActivity && it.findViewById<View>(R.id.btn_done)?.isShown == true }
        AppDriver.click(screen, R.id.btn_done)
        // The message type must read "photos", and broadcast is non-null only once the app has
        // posted the broadcast request for that message.
        screen = AppDriver.waitFor(screen) { broadcast(chat)?.get("message_type")?.asString == "photos" }
        // The latest POST to /v4/messages carries the file type and size in its query.
        val sent = InboxServer.requests("POST", "/v4/messages").last()
        // The upload key is whatever follows the upload server's base URL and a slash in the
        // attachment URL.
        val key = broadcast(chat)!!.getAsJsonObject("attached_photo")["photo_url"].asString.substringAfter(UploadServer.url() + "/")
        assertEquals("jpg", sent.query["filetype"])
        // The size announced in the query must equal the byte count the upload server stored.
        assertEquals(sent.query["filesize"], UploadServer.file(key).size.toString())

        // A video from the in-app camera, opened from the picker's capture tile, sent from its preview.
        val video = File(RuntimeEnvironment.getApplication().filesDir, "wave.mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        // A duration of "3000" is registered for the video's path, so that reading its metadata
        // finds a length.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        AppDriver.click(screen, R.id.btn_media)
        // Position 0 of the grid is the picker's capture tile, so the wait ends once that view
        // holder exists.
        screen = AppDriver.waitFor(screen) { grid(it)?.findViewHolderForAdapterPosition(0) != null }
        // The picker takes one tap each half second.
        val shown = System.currentTimeMillis()
        // Waiting more than 600 ms leaves a margin over the half second between accepted taps.
        AppDriver.waitFor(screen) { System.currentTimeMillis() - shown > 600 }
        grid(screen)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        screen = AppDriver.waitFor(screen) { it is CameraActivity && it.findViewById<CameraView>(R.id.camera_view) != null }
        // The camera reports the prepared file as the video it took.
        CameraShot.videoTaken(screen.findViewById(R.id.camera_view)!!, video)
        // Send must be shown on the camera screen before it is clicked.
        screen = AppDriver.waitFor(screen) { it.findViewById<View>(R.id.btn_send)?.isShown == true && it is CameraActivity }
        AppDriver.click(screen, R.id.btn_send)
        screen = AppDriver.waitFor(screen) { broadcast(chat)?.get("message_type")?.asString == "video" }
        val videoKey = broadcast(chat)!!.getAsJsonObject("attached_video")["video_url"].asString.substringAfter(UploadServer.url() + "/")
        // The uploaded bytes must equal the 2048 bytes of the file byte for byte.
        assertEquals(video.readBytes().toList(), UploadServer.file(videoKey).toList())

        // An audio message: the record button records, a tap on the recorder stops and sends it.
        val voice = ByteArray(4096) { (it % 7).toByte() }
        // The 4096 voice bytes cycle through the values 0 to 6.
        record(screen, voice)
        screen = AppDriver.waitFor(screen) { broadcast(chat)?.get("message_type")?.asString == "audio" }
        val audioKey = broadcast(chat)!!.getAsJsonObject("attached_audio")["audio_url"].asString.substringAfter(UploadServer.url() + "/")
        assertEquals(voice.toList(), UploadServer.file(audioKey).toList())
        // Audio is announced with the file type "m4a".
        assertEquals("m4a", InboxServer.requests("POST", "/v4/messages").last().query["filetype"])

        // A recording over 5 MB is refused before it is sent.
        val sends = InboxServer.requests("POST", "/v4/messages").size
        // 5 * 1024 * 1024 + 1 is 5,242,881 bytes, one byte over the 5 MB limit.
        record(screen, ByteArray(5 * 1024 * 1024 + 1))
        // The toast's text is built from the same string resource with 5 as its argument.
        AppDriver.waitFor(screen) { ShadowToast.getTextOfLatestToast() == it.getString(R.string.global_maximum_file_size_is_mb, 5) }
        // An unchanged number of message posts shows that nothing was sent for the oversized
        // recording.
        assertEquals(sends, InboxServer.requests("POST", "/v4/messages").size)
    }

    /**
     * Records a voice message from the input bar. The recorder is a device: the test's bytes stand
     * in for the file it writes.
     */
    private fun record(screen: android.app.Activity, bytes: ByteArray) {
        // The audio button opens the recorder, which is then looked for among the child fragments
        // of each fragment.
        AppDriver.click(screen, R.id.btn_audio)
        // The recorder is held outside the wait so that it is still available once the wait ends.
        var recorder: RecordAudioDialogFragment? = null
        AppDriver.waitFor(screen) {
            recorder = (it as FragmentActivity).supportFragmentManager.fragments.flatMap { f -> f.childFragmentManager.fragments }
                .filterIsInstance<RecordAudioDialogFragment>().firstOrNull { f -> f.isRecording }
            // The wait ends only once a recorder fragment reports that it is recording.
            recorder != null
        }
        // The private audioPath field is read by reflection, and the given bytes overwrite the
        // file at that path before recording stops.
        File(RecordAudioDialogFragment::class.java.getDeclaredField("audioPath").apply { isAccessible = true }.get(recorder) as String).writeBytes(bytes)
        // A click on the recorder's view stops the recording and sends it.
        recorder!!.requireView().performClick()
    }

    /**
     * This returns null whenever the current screen has no media grid.
     */
    private fun grid(screen: android.app.Activity) = screen.findViewById<RecyclerView>(R.id.media_photo_recycler_view)

    /** The first photo of the gallery grid, once it shows. */
    private fun media(screen: android.app.Activity) = grid(screen)
        ?.let { grid -> (0 until grid.childCount).mapNotNull { grid.getChildAt(it).findViewById<View>(R.id.iv_media_thumbnail) }.firstOrNull() }

    /** The last message of the conversation once the app asked the server to broadcast it. */
    private fun broadcast(chat: InboxServer.Conversation) = InboxServer.conversation(chat.id).messages.last()
        .takeIf { InboxServer.requests("POST", "/v3/messages/${it["id"].asLong}/broadcast").isNotEmpty() }
}
