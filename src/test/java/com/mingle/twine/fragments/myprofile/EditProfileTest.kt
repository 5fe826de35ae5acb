/*
 * Checks three parts of the edit profile screen against the stub server. The typed about-me must
 * update the characters-left counter and be saved from the Save menu entry. An answer entered in a
 * question dialog must show up in questions_and_answers on the server. The religion row must show
 * the seeded value in its display form and open a sheet that offers other choices.
 */
package com.mingle.twine.fragments.myprofile

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EditProfileTest {
    @Test
    fun anAboutMeAndAnAnswerEditedOnTheProfileReachTheServer() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.givePhoto(anna)
        AppDriver.markDailyScreensSeen(anna)
        // The server value is the lowercase "buddhist", and the row must show "Buddhist".
        anna.profile.addProperty("religion", "buddhist")
        var screen = AppDriver.openEditProfile("anna@example.com", "secret12") { it.findViewById<View>(R.id.about_me_edit_text)?.isShown == true }

        // The about-me typed shows the characters left beside their name, and is saved from the menu.
        AppDriver.type(screen, R.id.about_me_edit_text, "I like long walks")
        assertEquals("483", AppDriver.around(screen, "Characters left", R.id.about_me_count_text)!!.findViewById<TextView>(R.id.about_me_count_text)!!.text.toString())
        // Save is a menu entry found by its text, not by an id.
        AppDriver.clickText(screen, "Save")
        screen = AppDriver.waitFor(screen) { anna.profile.get("about_you")?.asString == "I like long walks" }

        // A question answered in its dialog is saved at once.
        screen.findViewById<RecyclerView>(R.id.questions_recycler_view)!!.getChildAt(0).performClick()
        // The first question row opens an answer dialog, which is found as the latest dialog.
        screen = AppDriver.waitFor(screen) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.edt_answer)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edt_answer)!!.setText("Pancakes")
        screen = AppDriver.clickInDialog(screen, R.id.btn_save)
        AppDriver.waitFor(screen) {
            // Any answer equal to "Pancakes" on the server passes, whichever question it belongs
            // to.
            anna.profile.getAsJsonArray("questions_and_answers")?.any { q -> q.asJsonObject["answer"].asString == "Pancakes" } == true
        }

        // The religion row, found by its name, shows her religion beside it and opens its sheet.
        assertEquals("Buddhist", AppDriver.around(screen, "Religion", R.id.religion_text)!!.findViewById<TextView>(R.id.religion_text)!!.text.toString())
        // The row is found by its "Religion" label, and the tap opens the sheet whose "Christian"
        // choice is awaited next.
        AppDriver.clickOn(screen, "Religion", R.id.religion_layout)
        AppDriver.waitFor(screen) { "Christian" in AppDriver.screenText(it) }
    }
}
