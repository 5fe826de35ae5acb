package com.mingle.twine.activities.onboarding

import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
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
        ApiServer.seedPlace("AL", "Tirana", "Albania", 41.33f, 19.82f)
    }

    private fun shows(id: Int) = { it: android.app.Activity -> it.findViewById<View>(id)?.isShown == true }

    @Test
    fun aTakenEmailShowsItsErrorAndANewOneRegistersAndOpensTheNewUserTips() {
        val choice = AppDriver.waitFor(AppDriver.launch()) { it is SignUpActivity && shows(R.id.btnSignUpEmail)(it) }
        AppDriver.click(choice, R.id.btnSignUpEmail)
        var screen = AppDriver.waitFor(choice) { it is SignUpInfoActivity && shows(R.id.etConfirmPassword)(it) }
        AppDriver.type(screen, R.id.etEmail, "anna@example.com")
        AppDriver.type(screen, R.id.etPassword, "secret34")
        AppDriver.type(screen, R.id.etConfirmPassword, "secret34")
        AppDriver.click(screen, R.id.btnSave)
        val taken = "This e-mail address is already taken."
        screen = AppDriver.waitFor(screen) { taken in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "OK")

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
}
