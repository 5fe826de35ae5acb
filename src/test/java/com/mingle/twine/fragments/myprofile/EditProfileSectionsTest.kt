/*
 * Checks two paths that save profile sections to the server. With about_you_prompt set in the
 * channel settings and no about-me on the profile, MainActivity asks for one once two minutes of
 * main looper time have passed. The text entered there must become about_you on the server. Then
 * the Me tab opens the edit profile screen, whose religion sheet must save the picked value.
 */
package com.mingle.twine.fragments.myprofile

import android.view.View
import android.widget.EditText
import android.os.Looper
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.myprofile.EditProfileActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EditProfileSectionsTest {
    @Test
    fun aSectionSheetAndTheAboutMeAskedForLaterReachTheServer() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        // Anna gets a photo before login.
        AppDriver.givePhoto(anna)
        AppDriver.markDailyScreensSeen(anna)
        // The flag is set on the server's channel settings before login, so the app reads it when
        // it loads the profile.
        anna.profile.getAsJsonObject("channel_setting").addProperty("about_you_prompt", true)
        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }

        // Without an about-me, the main screen asks for one two minutes on, and the answer is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        screen = AppDriver.waitFor(screen) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.edt_about)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edt_about)!!.setText("I like long walks")
        // clickInDialog returns the screen to continue with.
        screen = AppDriver.clickInDialog(screen, R.id.btn_submit)
        screen = AppDriver.waitFor(screen) { anna.profile.get("about_you")?.asString == "I like long walks" }

        // The religion sheet of the profile saves the religion picked.
        AppDriver.click(screen, R.id.tab_action_me)
        // The edit profile entry must be shown on the Me tab before it is clicked.
        screen = AppDriver.waitFor(screen) { it.findViewById<View>(R.id.edit_profile_item)?.isShown == true }
        AppDriver.click(screen, R.id.edit_profile_item)
        screen = AppDriver.waitFor(screen) { it is EditProfileActivity && it.findViewById<View>(R.id.religion_layout)?.isShown == true }
        AppDriver.click(screen, R.id.religion_layout)
        screen = AppDriver.waitFor(screen) { "Christian" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "Christian")
        // The save button belongs to the religion sheet, which is the latest dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.save_button)!!.performClick()
        // The server stores the lowercase "christian" for the "Christian" label.
        AppDriver.waitFor(screen) { anna.profile.get("religion")?.asString == "christian" }
    }
}
