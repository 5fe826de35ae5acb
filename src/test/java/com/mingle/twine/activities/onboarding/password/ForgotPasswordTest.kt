/*
 * Walks the forgotten-password flow from the login screen: a malformed address keeps Send
 * disabled, and a valid one requests a reset link, for which the stub server records a token. The
 * test then starts the reset screen with that token, as the e-mailed link would, sets a new
 * password and confirms it by logging in. The server's account object is read directly to check
 * that the password changed and the token was cleared.
 */
package com.mingle.twine.activities.onboarding.password

import android.content.Intent
import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.onboarding.LoginActivity
import com.mingle.twine.activities.onboarding.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {
    @Test
    fun aMalformedEmailIsRefusedAndTheResetLinkSetsANewPasswordThatLogsIn() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        var screen = AppDriver.waitFor(AppDriver.launch()) { it is SignUpActivity && it.findViewById<View>(R.id.btnEmail)?.isShown == true }
        AppDriver.click(screen, R.id.btnEmail)
        screen = AppDriver.waitFor(screen) { it is LoginActivity && it.findViewById<View>(R.id.tvForgotPassword)?.isShown == true }
        AppDriver.click(screen, R.id.tvForgotPassword)
        screen = AppDriver.waitFor(screen) { it is ForgotPasswordActivity && it.findViewById<View>(R.id.etEmail)?.isShown == true }

        // A malformed e-mail is refused: the field says so and Send stays off.
        AppDriver.type(screen, R.id.etEmail, "anna@")
        assertEquals(true, "Please enter a valid e-mail address." in AppDriver.screenText(screen))
        // Send stays disabled while the address is malformed and becomes enabled as soon as a
        // valid one is typed.
        assertEquals(false, screen.findViewById<View>(R.id.btnSave)!!.isEnabled)
        AppDriver.type(screen, R.id.etEmail, "anna@example.com")
        assertEquals(true, screen.findViewById<View>(R.id.btnSave)!!.isEnabled)

        // Send asks for the reset link once Branch's link is had or refused; the e-mail is said to be sent.
        AppDriver.click(screen, R.id.btnSave)
        screen = AppDriver.clickInDialog(screen, R.id.btnOk)
        // The token exists only once the server has handled the reset request; the !! fails the
        // test if no request was made.
        val token = anna.resetToken!!

        // The e-mailed link opens the reset screen with its token; the new password is set and logs in.
        RuntimeEnvironment.getApplication().startActivity(Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity::class.java)
            .putExtra("token", token).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // The reset screen above is started from the application context, which is why its intent
        // carries FLAG_ACTIVITY_NEW_TASK; the wait hands over to it once its confirm field shows.
        screen = AppDriver.waitFor(screen) { it is ResetPasswordActivity && it.findViewById<View>(R.id.etConfirmPassword)?.isShown == true }
        AppDriver.type(screen, R.id.etPassword, "newpass99")
        AppDriver.type(screen, R.id.etConfirmPassword, "newpass99")
        AppDriver.click(screen, R.id.btnSave)
        screen = AppDriver.clickInDialog(screen, R.id.ok_button)
        assertEquals("newpass99", anna.password)
        // A cleared token means the same link cannot be used for a second reset.
        assertNull(anna.resetToken)
        AppDriver.waitFor(AppDriver.logIn(screen, "anna@example.com", "newpass99")) { it is MainActivity }
    }
}
