package com.mingle.twine.services

import android.Manifest
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.LocationFakes
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [LocationFakes.Availability::class, LocationFakes.FusedLocation::class, LocationFakes.Geocoding::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.location"],
)
class LocationByGpsTest {
    @Test
    fun aGpsFixFromTheProfileBecomesTheUsersPlaceOnTheServer() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        AppDriver.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.FOREGROUND_SERVICE_LOCATION)
        val locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix is 52.37, 4.89, and the address added below carries the same coordinates.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.37; longitude = 4.89 })
        // The place the test expects, "Amsterdam, Netherlands", is this address's locality and
        // countryName joined by a comma; countryCode gives the "NL" checked after.
        LocationFakes.addresses += Address(Locale.ENGLISH).apply {
            locality = "Amsterdam"; adminArea = "North Holland"; countryName = "Netherlands"; countryCode = "NL"; latitude = 52.37; longitude = 4.89
        }
        // Waits until the location row is shown, not merely inflated, so the click below lands on
        // a visible view.
        var screen = AppDriver.openEditProfile("anna@example.com", "secret12") { it.findViewById<View>(R.id.location_layout)?.isShown == true }

        // The location row of the general sheet asks for the fix; its address is the user's place.
        AppDriver.click(screen, R.id.location_layout)
        // Reassigned because waitFor hands back the screen it ends on; the wait lasts until the
        // latest dialog holds the location-name field.
        screen = AppDriver.waitFor(screen) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.location_name_field) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.location_name_field)!!.performClick()
        screen = AppDriver.waitFor(screen) { anna.profile["location"]?.asString == "Amsterdam, Netherlands" && anna.profile["country_code"]?.asString == "NL" }
        // Compared as JSON text, so only the one-element array ["NL"] passes; a second country
        // fails.
        AppDriver.waitFor(screen) { anna.profile["looking_for_countries"]?.toString() == "[\"NL\"]" }
    }
}
