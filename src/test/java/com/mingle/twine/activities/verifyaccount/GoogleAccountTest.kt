/*
 * Drives the Google verification flow end to end against the stub servers. A seeded account opens
 * settings, links a Google account through the verify screen, and then unlinks it from settings.
 * Each step acts on the activity that the previous waitFor returned. Most waits tie a screen
 * condition to the stub account's state, so the test checks both what is shown and what reached
 * the server.
 */
package com.mingle.twine.activities.verifyaccount

import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.settings.AccountSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoogleAccountTest {
    @Test
    fun aGoogleAccountVerifiesTheAccountAndIsUnlinkedAgain() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        var screen = AppDriver.openSettings("anna@example.com", "secret12")
        // Before linking, the Google log-out entry must not be shown; the last wait expects this
        // same state again.
        assertEquals(false, screen.findViewById<View>(R.id.google_logout_item)!!.isShown)

        // Verifying with Google links the Google account on the server.
        AppDriver.click(screen, R.id.verify_account_item)
        screen = AppDriver.waitFor(screen) { it is VerifyAccountActivity && it.findViewById<View>(R.id.google_button)?.isShown == true }
        AppDriver.click(screen, R.id.google_button)
        AppDriver.signInWithGoogle(screen, "anna.g@gmail.com", "Anna")
        // The wait needs both the server-side googleEmail and the on-screen verified icon, so a
        // link that changes only the screen does not pass.
        screen = AppDriver.waitFor(screen) { anna.googleEmail == "anna.g@gmail.com" && it.findViewById<View>(R.id.verified_icon)?.isShown == true }
        AppDriver.click(screen, R.id.close_button)

        // The settings now offer to log out of Google, which unlinks it there.
        screen = AppDriver.waitFor(screen) { it is AccountSettingsActivity && it.findViewById<View>(R.id.google_logout_item)?.isShown == true }
        AppDriver.click(screen, R.id.google_logout_item)
        screen = AppDriver.waitFor(screen) { "OK" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "OK")
        // The !! means the log-out item must still be in the returned screen; only its shown state
        // is expected to change.
        AppDriver.waitFor(screen) { anna.googleEmail == null && !it.findViewById<View>(R.id.google_logout_item)!!.isShown }
        // Unlinking must also clear google_user_id from the stored profile, not only the email.
        assertNull(anna.profile["google_user_id"])
    }
}
