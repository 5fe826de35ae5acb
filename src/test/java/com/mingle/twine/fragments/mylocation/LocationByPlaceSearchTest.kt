/*
 * Checks setting a location by name while the device's location is off. Two places are seeded, the
 * location permissions are granted, and the location manager is shadowed as disabled, so the
 * location sheet offers manual entry. The place search inside InputLocationActivity must list
 * Austin for "aus" and not Boston. Once Austin is picked and Next is pressed, the server profile
 * must hold "Austin, Texas" with the country code "US".
 */
package com.mingle.twine.fragments.mylocation

import android.Manifest
import android.location.LocationManager
import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.mylocation.InputLocationActivity
import com.mingle.twine.activities.mylocation.PlaceSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LocationByPlaceSearchTest {
    @Test
    fun withLocationOffAPlaceSearchedByNameBecomesTheUsersPlaceOnTheServer() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        // Each seeded place has a country code, city, region, latitude and longitude.
        ApiServer.seedPlace("US", "Austin", "Texas", 30.27f, -97.74f)
        ApiServer.seedPlace("US", "Boston", "Massachusetts", 42.36f, -71.06f)
        // Permissions are granted so that it is the disabled location service, not a missing
        // permission, that sends the flow to manual entry.
        AppDriver.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.FOREGROUND_SERVICE_LOCATION)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        var screen = AppDriver.openEditProfile("anna@example.com", "secret12") { it.findViewById<View>(R.id.location_layout)?.isShown == true }
        AppDriver.click(screen, R.id.location_layout)
        // The location sheet opens as a dialog, so its name field is found through the latest
        // dialog.
        screen = AppDriver.waitFor(screen) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.location_name_field) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.location_name_field)!!.performClick()

        // Location is off, so the sheet offers to enter one; the place is searched within the country.
        screen = AppDriver.clickInDialog(screen, R.id.btn_manual)
        screen = AppDriver.waitFor(screen) { it is InputLocationActivity && it.findViewById<View>(R.id.etCityOrStateName)?.isShown == true }
        AppDriver.click(screen, R.id.etCityOrStateName)
        screen = AppDriver.waitFor(screen) { it is PlaceSearchActivity && it.findViewById<View>(R.id.edtSearch)?.isShown == true }
        // "aus" matches Austin but not Boston, which the assertion after the wait checks.
        AppDriver.type(screen, R.id.edtSearch, "aus")
        screen = AppDriver.waitFor(screen) { "Austin" in AppDriver.screenText(it) }
        assertEquals(false, "Boston" in AppDriver.screenText(screen))
        AppDriver.clickText(screen, "Austin")
        screen = AppDriver.waitFor(screen) { it is InputLocationActivity && "Austin" in AppDriver.screenText(it) }
        AppDriver.pause()
        AppDriver.click(screen, R.id.tvNext)
        // The server stores the location as city and region joined with a comma, and the country
        // code separately.
        AppDriver.waitFor(screen) { anna.profile["location"]?.asString == "Austin, Texas" && anna.profile["country_code"]?.asString == "US" }
    }
}
