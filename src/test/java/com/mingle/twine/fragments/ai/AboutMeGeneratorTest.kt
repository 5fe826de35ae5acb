/*
 * Exercises the about-me generator sheet. With the channel flag on and a photo given, edit profile
 * shows the generator button. Keywords are typed into the sheet, the server's suggestion is
 * applied to the about-me field, and Save must store it in the stub profile. The sheet is always
 * the latest dialog known to ShadowDialog, looked up again each time it is used.
 */
package com.mingle.twine.fragments.ai

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AboutMeGeneratorTest {
    /**
     * Looked up fresh on each call, so it follows whichever dialog was shown last. The ?. on its
     * first use allows for no dialog being shown yet.
     */
    private fun sheet() = ShadowDialog.getLatestDialog()

    /** Types a keyword into the sheet and ends it as the keyboard's Done does. */
    private fun keyword(text: String) {
        sheet().findViewById<EditText>(R.id.keyword_input)!!.setText(text)
        AppDriver.pause()
        sheet().findViewById<EditText>(R.id.keyword_input)!!.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    @Test
    fun theKeywordsTypedBringTheServersAboutMeSuggestionsAndOneIsSaved() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        anna.profile.getAsJsonObject("channel_setting").addProperty("about_me_generator_enabled", true)
        AppDriver.givePhoto(anna)
        AppDriver.markDailyScreensSeen(anna)
        var screen = AppDriver.openEditProfile("anna@example.com", "secret12") { it.findViewById<View>(R.id.about_me_generator_button)?.isShown == true }
        AppDriver.click(screen, R.id.about_me_generator_button)
        screen = AppDriver.waitFor(screen) { sheet()?.findViewById<View>(R.id.keyword_input)?.isShown == true }

        // A keyword under three letters is refused; two others are taken.
        keyword("ab")
        // The two-letter keyword ab must make the error text visible. Whether the error clears
        // after the later keywords is not checked.
        assertEquals(View.VISIBLE, sheet().findViewById<View>(R.id.error_text)!!.visibility)
        keyword("hiking")
        keyword("jazz")
        sheet().findViewById<View>(R.id.generate_button)!!.performClick()
        // The expected text holds both accepted keywords, hiking and jazz, but not the refused ab.
        val suggestion = "I love hiking, jazz, and I'm looking for someone to share them with."
        screen = AppDriver.waitFor(screen) { suggestion in AppDriver.screenText(it) }

        // The first suggestion is applied and saved as the about-me.
        sheet().findViewById<TextView>(R.id.apply_button)!!.performClick()
        // Applying must copy the whole suggestion into the about-me field before Save is pressed.
        screen = AppDriver.waitFor(screen) { it.findViewById<TextView>(R.id.about_me_edit_text)!!.text.toString() == suggestion }
        AppDriver.pause()
        AppDriver.clickText(screen, "Save")
        // The ?. makes a missing about_you read as not yet saved instead of throwing.
        AppDriver.waitFor(screen) { anna.profile.get("about_you")?.asString == suggestion }
    }
}
