package com.mingle.twine.activities.onboarding

import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.mylocation.PlaceSearchActivity
import com.mingle.twine.activities.selection.CountrySelectionActivity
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
        AppDriver.type(screen, R.id.etAge, "30")
        AppDriver.clickText(screen, "Man")
        AppDriver.clickText(screen, "Women")
        AppDriver.click(screen, R.id.btnSave)
        screen = AppDriver.waitFor(screen) { "You are a man, 30 years old. These cannot be changed later." in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "OK")

        // No location fix here, so the location step asks for the country and the city.
        screen = AppDriver.waitFor(screen, done = shows(R.id.etCountryName))
        AppDriver.click(screen, R.id.etCountryName)
        screen = AppDriver.waitFor(screen) { it is CountrySelectionActivity && "Albania" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "Albania")
        screen = AppDriver.waitFor(screen) { it is SignUpInfoActivity }
        AppDriver.click(screen, R.id.etCityOrStateName)
        screen = AppDriver.waitFor(screen) { it is PlaceSearchActivity && shows(R.id.edtSearch)(it) }
        AppDriver.type(screen, R.id.edtSearch, "Tir")
        screen = AppDriver.waitFor(screen) { "Tirana" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "Tirana")
        screen = AppDriver.waitFor(screen) { it is SignUpInfoActivity }
        AppDriver.click(screen, R.id.tvNext)

        AppDriver.waitFor(screen) { it is NewUserTipsActivity }
        val bert = ApiServer.account("bert@example.com")!!
        assertEquals("Bert", bert.profile.get("name").asString)
        assertEquals("AL", bert.profile.get("country_code").asString)
    }
}
