/*
 * Tests e-mail sign-up against the stub server, with each test starting fresh servers that hold
 * one account and one place. signUpWithEmail fills the first form and saves. Each test then waits
 * on the result: either the taken-address error or the details form that asks for the age. The
 * Turkish test switches the app language and restores both it and the JVM default locale in a
 * finally block, so later tests do not inherit them.
 */
package com.mingle.twine.activities.onboarding

import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.utils.LanguageUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    @Before
    fun servers() {
        AppDriver.startServers()
        ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        // This Albanian place is the one the first test's new account ends up with, checked below
        // through country_code.
        ApiServer.seedPlace("AL", "Tirana", "Albania", 41.33f, 19.82f)
    }

    private fun shows(id: Int) = { it: android.app.Activity -> it.findViewById<View>(id)?.isShown == true }

    /** Chooses the e-mail sign-up, enters the e-mail and a password twice, and saves. */
    private fun signUpWithEmail(email: String): android.app.Activity {
        val choice = AppDriver.waitFor(AppDriver.launch()) { it is SignUpActivity && shows(R.id.btnSignUpEmail)(it) }
        AppDriver.click(choice, R.id.btnSignUpEmail)
        val screen = AppDriver.waitFor(choice) { it is SignUpInfoActivity && shows(R.id.etConfirmPassword)(it) }
        AppDriver.type(screen, R.id.etEmail, email)
        AppDriver.type(screen, R.id.etPassword, "secret34")
        AppDriver.type(screen, R.id.etConfirmPassword, "secret34")
        AppDriver.click(screen, R.id.btnSave)
        return screen
    }

    @Test
    fun aTakenEmailShowsItsErrorAndANewOneRegistersAndOpensTheNewUserTips() {
        var screen = signUpWithEmail("anna@example.com")
        val taken = "This e-mail address is already taken."
        screen = AppDriver.waitFor(screen) { taken in AppDriver.screenText(it) }
        // Dismisses the error dialog so the same form can be edited and saved again.
        AppDriver.clickText(screen, "OK")

        // Only the e-mail is replaced; the passwords typed earlier stay in their fields.
        AppDriver.type(screen, R.id.etEmail, "bert@example.com")
        AppDriver.click(screen, R.id.btnSave)
        screen = AppDriver.waitFor(screen, done = shows(R.id.etAge))
        AppDriver.type(screen, R.id.etName, "Bert")
        screen = AppDriver.signUpDetails(screen)

        AppDriver.waitFor(screen) { it is NewUserTipsActivity }
        val bert = ApiServer.account("bert@example.com")!!
        assertEquals("Bert", bert.profile.get("name").asString)
        assertEquals("AL", bert.profile.get("country_code").asString)
    }

    @Test
    fun anEmailWithACapitalIRegistersWithADottedIInTurkish() {
        // The app in Turkish, which it makes the default locale whenever a screen starts.
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val locale = java.util.Locale.getDefault()
        LanguageUtil.setLanguage(app, "tr")
        ApiServer.seedPlace("DE", "Berlin", "Germany", 52.52f, 13.40f)
        try {
            val screen = AppDriver.waitFor(signUpWithEmail("IRIS@example.com"), done = shows(R.id.etAge))
            AppDriver.type(screen, R.id.etName, "Iris")
            // Germany ("Almanya") leads the Turkish country list.
            AppDriver.waitFor(AppDriver.signUpDetails(screen, "Almanya", "Berlin")) { it is NewUserTipsActivity }
            assertEquals(listOf("anna@example.com", "iris@example.com"), ApiServer.accounts().map { it.email }.sorted())
        } finally {
            // The app keeps its language in memory: English again, as the other tests' devices give it.
            LanguageUtil.setLanguage(app, "en")
            java.util.Locale.setDefault(locale)
        }
    }
}
