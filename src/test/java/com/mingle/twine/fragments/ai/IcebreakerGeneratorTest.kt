/*
 * Checks the icebreaker generator inside a chat. Anna has sent Bob one message and has no reply,
 * and the channel flag is set. She opens the limited icebreaker button, enters a keyword in the
 * dialog and generates. The chosen suggestion must then appear as a message in the inbox server's
 * conversation. The dialog is captured once and reused for every later step.
 */
package com.mingle.twine.fragments.ai

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.InboxServer
import com.mingle.twine.AppDriver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class IcebreakerGeneratorTest {
    @Test
    fun anIcebreakerMadeFromAKeywordIsSentInAConversationWithNoReplyYet() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        anna.profile.getAsJsonObject("channel_setting").addProperty("icebreaker_generator_enabled", true)
        AppDriver.markDailyScreensSeen(anna)
        val chat = InboxServer.seedConversation(AppDriver.inboxId(anna), AppDriver.inboxId(bob))
        // The only seeded message is Anna's own, so the conversation has no reply from Bob, which
        // is the case the test is named for.
        InboxServer.seedMessage(chat.id, AppDriver.inboxId(anna), "Hello Bob")
        var screen = AppDriver.openConversation("anna@example.com", "secret12", "Bob", "Hello Bob")

        screen = AppDriver.waitFor(screen) { it.findViewById<View>(R.id.limited_ice_breaker_button)?.isShown == true }
        AppDriver.click(screen, R.id.limited_ice_breaker_button)
        screen = AppDriver.waitFor(screen) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.et_keyword)?.isShown == true }
        // Held once, so later clicks go to this dialog even if another dialog is shown after it.
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.et_keyword)!!.setText("jazz")
        AppDriver.pause()
        sheet.findViewById<EditText>(R.id.et_keyword)!!.onEditorAction(EditorInfo.IME_ACTION_DONE)
        sheet.findViewById<View>(R.id.btn_generate)!!.performClick()
        // The suggestion is first found in the screen text; the same text is then expected among
        // the stored messages.
        screen = AppDriver.waitFor(screen) { "What got you into jazz?" in AppDriver.screenText(it) }

        sheet.findViewById<View>(R.id.btn_use_suggestion)!!.performClick()
        // Passes when any stored message has a content field equal to the suggestion.
        AppDriver.waitFor(screen) { InboxServer.conversation(chat.id).messages.any { it["content"].asString == "What got you into jazz?" } }
    }
}
