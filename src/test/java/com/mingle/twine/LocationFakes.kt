package com.mingle.twine

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy

/**
 * The device's location services that Robolectric lacks, for the tests: Google Play services are
 * there, and their fused location is the GPS fix that Robolectric's location manager holds (its
 * last one, then each one it is given); the geocoder answers the addresses a test gives it. A
 * test names these in its @Config shadows, with the packages "com.google.android.gms.common" and
 * "com.google.android.gms.location" instrumented.
 */
object LocationFakes {
    /** The addresses the geocoder finds for any place, nearest first. */
    val addresses = mutableListOf<Address>()

    @Implements(Geocoder::class)
    class Geocoding {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = addresses.take(maxResults)

        companion object {
            @JvmStatic
            @Implementation
            fun isPresent() = true
        }
    }

    @Implements(GoogleApiAvailability::class)
    class Availability {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    @Implements(LocationServices::class)
    class FusedLocation {
        companion object {
            private val listeners = mutableMapOf<LocationCallback, LocationListener>()

            @JvmStatic
            @Implementation
            fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient {
                val manager = context.getSystemService(LocationManager::class.java)!!
                return Proxy.newProxyInstance(FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, method, args ->
                    when (method.name) {
                        "getLastLocation" -> Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER))
                        "requestLocationUpdates" -> {
                            val callback = args.first { it is LocationCallback } as LocationCallback
                            val listener = LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
                            listeners[callback] = listener
                            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, listener, Looper.getMainLooper())
                            Tasks.forResult(null)
                        }
                        "removeLocationUpdates" -> {
                            listeners.remove(args[0])?.let { manager.removeUpdates(it) }
                            Tasks.forResult(null)
                        }
                        else -> throw UnsupportedOperationException(method.name)
                    }
                } as FusedLocationProviderClient
            }
        }
    }
}
