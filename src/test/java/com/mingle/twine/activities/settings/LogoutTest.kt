/*
 * Logs out from settings through the confirm dialog, then checks that the server session has ended
 * and that a fresh launch does not restore it.
 */
package com.mingle.twine.activities.settings

import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.onboarding.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    @Test
    fun aConfirmedLogoutEndsTheSessionAndTheNextStartAsksToSignIn() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        var screen = AppDriver.openSettings("anna@example.com", "secret12")
        AppDriver.click(screen, R.id.logout_item)
        screen = AppDriver.waitFor(screen) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_logout)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_logout)!!.performClick()
        AppDriver.waitFor(screen) { it is SignUpActivity && it.findViewById<View>(R.id.btnEmail)?.isShown == true }
        // The server's view of the session is checked, not only the screen the app shows.
        assertEquals(false, ApiServer.loggedIn(anna))
        // A second launch must land on the sign-in choice, proving that no saved session lets the
        // app skip it.
        AppDriver.waitFor(AppDriver.launch()) { it is SignUpActivity && it.findViewById<View>(R.id.btnEmail)?.isShown == true }
    }
}
