package com.mingle.sticker.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.GiphyServer
import com.mingle.stubserver.InboxServer
import com.mingle.sticker.GiphyManagement
import com.mingle.twine.BuildConfig
import com.mingle.twine.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SendTextAndGiphyTest {
    @Test
    fun aTextAndAGiphyFromTheInputBarReachTheInboxServerAndAreBroadcast() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        AppDriver.markDailyScreensSeen(anna)
        val chat = InboxServer.seedConversation(AppDriver.inboxId(anna), AppDriver.inboxId(bob))
        InboxServer.seedMessage(chat.id, AppDriver.inboxId(bob), "Hi Anna")
        GiphyServer.seedGif("g1", "Happy dance")
        GiphyServer.seedGif("g2", "Sad cat")
        // Giphy's key comes from the app's native library, which is not had here: the picker's
        // repository is set up with a key of the test's own, as StickerHolderFragment does with the library's.
        GiphyManagement.getInstance().initRepository(BuildConfig.GIPHY_URL, "test-key")
        var screen = AppDriver.openConversation("anna@example.com", "secret12", "Bob", "Hi Anna")

        AppDriver.type(screen, R.id.edt_message, "Hello Bob")
        AppDriver.click(screen, R.id.btn_send)
        screen = AppDriver.waitFor(screen) { broadcast(chat)?.get("content")?.asString == "Hello Bob" }

        // The picker searches Giphy; the GIF picked is sent with its renditions' addresses. The actions
        // folded behind the expand button while the text was typed.
        AppDriver.click(screen, R.id.btn_expand)
        AppDriver.click(screen, R.id.btn_gif)
        AppDriver.type(screen, R.id.edt_gif_search, "dance")
        screen = AppDriver.waitFor(screen) { it.findViewById<RecyclerView>(R.id.rv_gif)!!.childCount == 1 }
        screen.findViewById<RecyclerView>(R.id.rv_gif)!!.getChildAt(0).findViewById<View>(R.id.iv_giphy)!!.performClick()
        AppDriver.waitFor(screen) { broadcast(chat)?.get("message_type")?.asString == "giphy" }
        assertEquals(GiphyServer.url("g1", "downsized"), broadcast(chat)!!.getAsJsonObject("giphy_content")["mobile_url"].asString)
    }

    /** The last message of the conversation once the app asked the server to broadcast it. */
    private fun broadcast(chat: InboxServer.Conversation) = InboxServer.conversation(chat.id).messages.last()
        .takeIf { InboxServer.requests("POST", "/v3/messages/${it["id"].asLong}/broadcast").isNotEmpty() }
}
