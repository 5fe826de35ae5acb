/*
 * Signs in with Google to an account seeded without a password, then uses the settings row that
 * offers to set one. The set-password dialog leads to the reset screen, here with an e-mail field,
 * where an address and a password are entered and confirmed. The row then reads Change password,
 * and the server holds that password under the new address for the same account.
 */
package com.mingle.twine.activities.settings

import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.onboarding.SignUpActivity
import com.mingle.twine.activities.onboarding.password.ResetPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SetPasswordTest {
    @Test
    fun aGoogleUserSetsAnEmailAndPasswordThatThenLogIn() {
        AppDriver.startServers()
        // The null password is why settings shows Set password below instead of Change password.
        val anna = ApiServer.seedAccount("anna.g@gmail.com", null, "Anna", "female")
        ApiServer.linkGoogle(anna, "anna.g@gmail.com")
        AppDriver.markDailyScreensSeen(anna)
        var screen = AppDriver.waitFor(AppDriver.launch()) { it is SignUpActivity && it.findViewById<View>(R.id.btnGoogle)?.isShown == true }
        AppDriver.click(screen, R.id.btnGoogle)
        AppDriver.signInWithGoogle(screen, "anna.g@gmail.com", "Anna")
        screen = AppDriver.waitFor(screen) { it is MainActivity }
        AppDriver.click(screen, R.id.tab_action_me)
        screen = AppDriver.waitFor(screen) { it.findViewById<View>(R.id.settings_item)?.isShown == true }
        AppDriver.click(screen, R.id.settings_item)

        // With no password the row offers to set one; the e-mail and password are set on the server.
        screen = AppDriver.waitFor(screen) { it is AccountSettingsActivity && "Set password" in AppDriver.screenText(it) }
        // In this state the row with this id reads Set password, and tapping it opens the
        // set-password dialog instead of logging out.
        AppDriver.click(screen, R.id.logout_item)
        screen = AppDriver.waitFor(screen) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_set_password)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_set_password)!!.performClick()
        screen = AppDriver.waitFor(screen) { it is ResetPasswordActivity && it.findViewById<View>(R.id.etEmail)?.isShown == true }
        AppDriver.type(screen, R.id.etEmail, "anna@example.com")
        AppDriver.type(screen, R.id.etPassword, "secret12")
        AppDriver.type(screen, R.id.etConfirmPassword, "secret12")
        AppDriver.click(screen, R.id.btnSave)
        screen = AppDriver.clickInDialog(screen, R.id.ok_button)
        AppDriver.waitFor(screen) { it is AccountSettingsActivity && "Change password" in AppDriver.screenText(it) }
        assertEquals("secret12", anna.password)
        // Equality with the seeded object shows the address was changed on the existing account,
        // not on a newly made one.
        assertEquals(anna, ApiServer.account("anna@example.com"))
    }
}
