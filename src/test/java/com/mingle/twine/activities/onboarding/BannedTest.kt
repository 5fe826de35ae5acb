/*
 * Covers the banned screen in two ways: a login by an account the stub server already bans, and a
 * ban issued while a user sits on the main screen. A channel setting on Anna's profile decides
 * whether the banned screen offers account deletion, so Bob, whose profile lacks it, sees no
 * delete button. The live-ban part also follows the code-of-conduct link and back. It then deletes
 * the account through the confirm dialog and checks that the server no longer holds it.
 */
package com.mingle.twine.activities.onboarding

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.settings.CodeOfConductActivity
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BannedTest {
    @Test
    fun aBannedLoginOrABanToldLiveOpensTheBannedScreenWhereTheChannelLetsTheAccountBeDeleted() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        AppDriver.markDailyScreensSeen(anna)
        // Only Anna's profile gets this flag, so Bob's login below reaches the same screen with
        // the delete button gone.
        anna.profile.getAsJsonObject("channel_setting").addProperty("allow_to_delete_account_if_user_has_been_banned", true)

        // A banned login opens the banned screen; this channel offers no delete.
        ApiServer.ban(bob)
        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "bob@example.com", "secret12")) { it is BannedActivity }
        check(screen.findViewById<View>(R.id.btnDeleteAccount)!!.visibility == View.GONE)
        screen.finish()

        // A ban told live sends a logged-in user there too; the screen links the code of conduct.
        screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.pause()
        // The ban is made only after the main screen is reached, so the banned screen must come
        // from the app learning of it while logged in.
        ApiServer.ban(anna)
        screen = AppDriver.waitFor(screen) { it is BannedActivity && it.findViewById<View>(R.id.tvCodeOfConduct)?.isShown == true }
        val link = screen.findViewById<TextView>(R.id.tvCodeOfConduct)!!
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java).single().onClick(link)
        screen = AppDriver.waitFor(screen) { it is CodeOfConductActivity }
        // Finishing the code-of-conduct screen returns to the banned screen beneath it.
        screen.finish()

        // Where the channel allows, the account is deleted from the banned screen.
        screen = AppDriver.waitFor(screen) { it is BannedActivity && it.findViewById<View>(R.id.btnDeleteAccount)?.isShown == true }
        AppDriver.click(screen, R.id.btnDeleteAccount)
        screen = AppDriver.waitFor(screen) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnDelete)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDelete)!!.performClick()
        AppDriver.waitFor(screen) { it is SignUpActivity && it.findViewById<View>(R.id.btnEmail)?.isShown == true }
        assertNull(ApiServer.account("anna@example.com"))
    }
}
