/*
 * Checks e-mail login: a wrong password leaves the user on the login screen with the server's
 * error text, and the right one then opens the main screen.
 */
package com.mingle.twine.activities.onboarding

import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun servers() {
        AppDriver.startServers()
        ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
    }

    /**
     * Launches the app, picks the e-mail option on the sign-in choice and returns the login
     * activity once its e-mail field exists.
     */
    private fun loginScreen() = AppDriver.launch().let { start ->
        val choice = AppDriver.waitFor(start) { it is SignUpActivity && it.findViewById<android.view.View>(R.id.btnEmail)?.isShown == true }
        AppDriver.click(choice, R.id.btnEmail)
        AppDriver.waitFor(choice) { it is LoginActivity && it.findViewById<android.view.View>(R.id.etEmail) != null }
    }

    @Test
    fun rightPasswordOpensTheMainScreenAndAWrongOneShowsTheServersError() {
        var screen = loginScreen()
        AppDriver.type(screen, R.id.etEmail, "anna@example.com")
        AppDriver.type(screen, R.id.etPassword, "wrong-one")
        AppDriver.click(screen, R.id.btnSave)
        val error = "The e-mail or password is incorrect."
        screen = AppDriver.waitFor(screen) { error in AppDriver.screenText(it) }

        AppDriver.type(screen, R.id.etPassword, "secret12")
        AppDriver.click(screen, R.id.btnSave)
        AppDriver.waitFor(screen) { it is MainActivity }
        // Exactly two login requests means one per tap on Save, so the failed attempt was neither
        // retried nor skipped.
        assertEquals(2, ApiServer.requests("POST", "/users/login").size)
    }
}
