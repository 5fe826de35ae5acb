/*
 * Opens settings, taps the delete row and confirms in the dialog, then expects the sign-in choice
 * and no account left on the stub server.
 */
package com.mingle.twine.activities.settings

import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.onboarding.SignUpActivity
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DeleteAccountTest {
    @Test
    fun aConfirmedDeleteRemovesTheAccountOnTheServerAndLeavesTheApp() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        var screen = AppDriver.openSettings("anna@example.com", "secret12")
        AppDriver.click(screen, R.id.delete_account_item)
        // The dialog is found through Robolectric's record of the latest dialog, since a dialog
        // has its own window and is not in the activity's views.
        screen = AppDriver.waitFor(screen) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnDelete)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDelete)!!.performClick()
        AppDriver.waitFor(screen) { it is SignUpActivity && it.findViewById<View>(R.id.btnEmail)?.isShown == true }
        // Looking the address up on the server proves that the delete went through, not only that
        // the app returned to sign-in.
        assertNull(ApiServer.account("anna@example.com"))
    }
}
