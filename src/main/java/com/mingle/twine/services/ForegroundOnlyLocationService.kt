/*
 * Runs a location service that gets a single high-accuracy fix, reverse-geocodes it through
 * FetchAddressJob, and saves the resulting address to the user's profile. Bound clients use
 * LocalBinder to call subscribeToLocationUpdates(). That call starts the service, asks for the
 * last known location and requests live updates. The first non-null live fix is sent for geocoding
 * and then removes the updates. While no client is bound, onUnbind() promotes the service to the
 * foreground with a notification, and a bind or rebind demotes it again. The companion's
 * processAddress() turns a geocoded Address into a TwineLocation, posts it and pushes it to the
 * server, reporting progress to listeners through FetchingLocationEvent on the EventBus.
 */
package com.mingle.twine.services

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.Task
import com.mingle.DutchCupid.R
import com.mingle.global.utils.ToastUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.onboarding.SplashScreenActivity
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.data.UserSharedPrefs
import com.mingle.twine.models.User
import com.mingle.twine.models.eventbus.FeedUserFilterChanged
import com.mingle.twine.models.eventbus.FetchingLocationEvent
import com.mingle.twine.models.requests.TwineLocation
import com.mingle.twine.net.jobs.FetchAddressJob
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.room.RoomDataBaseHelper
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.TwineUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import io.reactivex.disposables.Disposable
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException
import timber.log.Timber

/**
 * Holds state shared between the binding callbacks and the location callback. onCreate() must run
 * before subscribeToLocationUpdates(), because the client, request and callback are lateinit and
 * are only assigned there.
 */
class ForegroundOnlyLocationService : Service() {
    /**
     * Set to true by onConfigurationChanged() and cleared by onBind()/onRebind(). While it is
     * true, onUnbind() skips startForeground(), so an unbind caused by a configuration change does
     * not promote the service.
     */
    private var configurationChanging = false
    /**
     * True from onUnbind() until the next bind or rebind. The location callback refreshes the
     * notification only while this is set, that is, only while no client is bound.
     */
    private var unbound = false
    private val binder = LocalBinder()
    private lateinit var locationRequest: LocationRequest
    private lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    /**
     * Latest fix from either the last-known-location task or the update callback. It stays null
     * until one of them delivers a fix, and a null value makes the notification show the
     * unknown-location string.
     */
    private var lastLocation: Location? = null
    private lateinit var locationCallback: LocationCallback
    private lateinit var notificationManager: NotificationManager

    /**
     * Returns the [Notification] for this service's foreground notification.
     */
    private fun generateNotification(currentLocation: Location?): Notification {
        // Builds a fresh notification on each call. onUnbind() uses it for startForeground(), and
        // the location callback uses it to replace the notification under the same id.
        Timber.tag("LocationService").d("generateNotification()")

        // Main steps for building a BIG_TEXT_STYLE notification:
        //      0. Get data
        //      1. Create Notification Channel for O+ and beyond devices (26+).
        //      2. Build the BIG_TEXT_STYLE.
        //      3. Set up Intent / Pending Intent for notification.
        //      4. Build the notification.

        // 0. Get data
        val mainNotificationText =
            if (currentLocation == null) getString(R.string.tw_location_unknown) else currentLocation.formatLocation()
        // Serves as both the notification title and the channel name shown in system settings.
        val titleText = getString(R.string.tw_app_name)

        // 1. Create Notification Channel for O+ and beyond devices (26+).
        val notificationChannelId = "foreground_only_location_channel_01"
        // Android Oreo notification channel creation code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every build. Creating a channel whose id already exists does not reset the
            // importance a user may have changed.
            val name = titleText
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(notificationChannelId, name, importance)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // 2. Build the BIG_TEXT_STYLE.
        val bigTextStyle = NotificationCompat.BigTextStyle()
                .bigText(mainNotificationText)
                .setBigContentTitle(titleText)

        // 3. Set up main Intent/Pending Intents for notification.

        val launchActivityIntent = Intent(this, SplashScreenActivity::class.java)

        // The extra set on this intent is what onStartCommand() reads to unsubscribe and stop the
        // service when the notification's stop action is tapped.
        val cancelIntent = Intent(this, ForegroundOnlyLocationService::class.java)
        cancelIntent.putExtra("com.mingle.extra.CANCEL_LOCATION_TRACKING_FROM_NOTIFICATION", true)
        // API 31+ requires an explicit mutability flag, so the intent is immutable there. Older
        // versions use FLAG_ONE_SHOT, so the stop action can fire only once per pending intent.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getService(this, 0, cancelIntent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getService(
                this,
                0,
                cancelIntent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }


        // The open-app action launches the splash activity, using the same version-dependent flags
        // as the stop action.
        val openAppPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                this, 0, launchActivityIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                this, 0, launchActivityIntent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }


        // 4. Build the notification.
        // Notification Channel Id is ignored for Android pre O (26).
        val notificationCompatBuilder = NotificationCompat.Builder(
            applicationContext, notificationChannelId
        )

        // setOngoing(true) keeps the user from swiping the notification away while the service is
        // in the foreground. The two actions are open app and stop receiving.
        return notificationCompatBuilder
            .setStyle(bigTextStyle)
            .setContentTitle(titleText)
            .setContentText(mainNotificationText)
            .setSmallIcon(R.mipmap.tw_app_icon)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setOngoing(true).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .addAction(
                R.drawable.ic_launcher_foreground,
                getString(R.string.tw_location_open_app),
                openAppPendingIntent
            )
            .addAction(
                R.drawable.ic_cancel,
                getString(R.string.tw_location_stop_receiving), pendingIntent
            ).build()
    }

    /**
     * Called by bound clients through LocalBinder. If a required permission is missing, it returns
     * without posting any FetchingLocationEvent. On API 34+ it needs FOREGROUND_SERVICE_LOCATION,
     * and on every version it needs both fine and coarse location.
     */
    fun subscribeToLocationUpdates() {
        Timber.tag("LocationService").d("subscribeToLocationUpdates()")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            ContextCompat.checkSelfPermission(
                TwineApplication.instance,
                Manifest.permission.FOREGROUND_SERVICE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            return
        } else if (ContextCompat.checkSelfPermission(
                TwineApplication.instance,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                TwineApplication.instance,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        try {
            // Starts the service as well as binding it, so it keeps running after the last client
            // unbinds and can be promoted in onUnbind(). The intent carries no cancel extra, so
            // onStartCommand() only returns START_NOT_STICKY for it.
            startService(
                Intent(
                    applicationContext,
                    ForegroundOnlyLocationService::class.java
                )
            )
            // Signals that fetching has begun. The paths that end the fetch post a
            // FetchingLocationEvent with false, or false plus a location name.
            EventBus.getDefault().post(FetchingLocationEvent(true))

            // The cached last location and the first live fix each call fetchAddressFor(), so one
            // subscription can enqueue an address job from both paths.
            val lastLocation = fusedLocationProviderClient.lastLocation
            lastLocation.addOnCompleteListener { task -> onLastLocationComplete(task) }
            // Callbacks are delivered on the main looper, so onLocationResult() runs on the main
            // thread.
            fusedLocationProviderClient.requestLocationUpdates(
                locationRequest,
                locationCallback, Looper.getMainLooper()
            )
        } catch (unlikely: SecurityException) {
            Timber.tag("LocationService").w(
                "Lost location permissions. Couldn't remove updates. $unlikely"
            )
            EventBus.getDefault().post(FetchingLocationEvent(false))
        } catch (e: Exception) {
            Timber.tag("LocationService").e(e)
        }
    }

    /**
     * A client is bound, so the service leaves the foreground and removes its notification. Both
     * flags are reset, so a later unbind can promote it again.
     */
    override fun onBind(intent: Intent): IBinder? {
        Timber.tag("LocationService").d("onBind()")

        try {
            stopForeground(true)
        } catch (e: Exception) {
            Timber.e(e)
        }
        unbound = false
        configurationChanging = false
        return binder
    }

    /**
     * Only marks the change. onUnbind() reads the flag, and a bind or rebind clears it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configurationChanging = true
    }

    /**
     * Creates the notification manager, fused client, request and callback that every other
     * instance method relies on.
     */
    override fun onCreate() {
        Timber.tag("LocationService").d("onCreate()")
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        // Requests a fix every 10 s, at most every 6 s, with no batching beyond 10 s.
        // checkLocationSettings() builds the same request, so the settings check matches it.
        locationRequest = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            TimeUnit.SECONDS.toMillis(10)
        )
            .setMinUpdateIntervalMillis(TimeUnit.SECONDS.toMillis(6))
            .setMaxUpdateDelayMillis(TimeUnit.SECONDS.toMillis(10))
            .build()

        // Handles one result. The first non-null fix is stored, shown in the notification if no
        // client is bound, sent for geocoding, and then the updates are removed. Each subscription
        // therefore yields at most one live fix.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)

                if (locationResult.lastLocation != null) {
                    lastLocation = locationResult.lastLocation

                    // Updates notification content if this service is running as a foreground
                    // service.
                    if (unbound) {
                        // Uses the same id as startForeground() in onUnbind(), so this replaces
                        // the foreground notification instead of adding a second one.
                        notificationManager.notify(12345678, generateNotification(lastLocation))
                    }

                    fetchAddressFor(lastLocation)
                    // Removes the callback. Once removal succeeds, onRemoveUpdatesComplete() calls
                    // stopSelf().
                    unsubscribeFromLocationUpdates()

                }
            }
        }

    }

    override fun onDestroy() {
        Timber.tag("LocationService").d("onDestroy()")
    }

    /**
     * Does the same as onBind(). It is reached because onUnbind() returns true.
     */
    override fun onRebind(intent: Intent) {
        Timber.tag("LocationService").d("onRebind()")

        try {
            stopForeground(true)
        } catch (e: Exception) {
            Timber.e(e)
        }
        unbound = false
        configurationChanging = false
        super.onRebind(intent)
    }

    /**
     * A start whose intent carries the cancel extra comes from the notification's stop action. It
     * removes updates and stops the service, while any other start does nothing beyond logging.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Timber.tag("LocationService").d("onStartCommand()")
        val cancelLocationTrackingFromNotification = intent.getBooleanExtra(
            "com.mingle.extra.CANCEL_LOCATION_TRACKING_FROM_NOTIFICATION",
            false
        )
        if (cancelLocationTrackingFromNotification) {
            unsubscribeFromLocationUpdates()
            stopSelf()
        }
        // Tells the system to not try to recreate the service after it has been killed.
        return START_NOT_STICKY
    }

    /**
     * Promotes the service only when the unbind is not due to a configuration change and every
     * permission that subscribeToLocationUpdates() checks is granted.
     */
    override fun onUnbind(intent: Intent): Boolean {
        Timber.tag("LocationService").d("onUnbind()")

        // When the last client unbinds (and not because of a configuration change), keep
        // running as a foreground service if the location permissions are granted.
        try {
            // Mirrors the checks in subscribeToLocationUpdates(). On API 34+ a location
            // foreground service also needs FOREGROUND_SERVICE_LOCATION. If startForeground()
            // throws, the error is logged and the service stays unpromoted.
            if (!configurationChanging && (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
                        ContextCompat.checkSelfPermission(
                            applicationContext,
                            Manifest.permission.FOREGROUND_SERVICE_LOCATION
                        )
                        == PackageManager.PERMISSION_GRANTED)
                && ContextCompat
                    .checkSelfPermission(
                        applicationContext,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat
                    .checkSelfPermission(
                        applicationContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
            ) {
                Timber.d("Start foreground service")
                // If there has been no fix yet, lastLocation is null and the notification shows
                // the unknown-location string.
                startForeground(
                    12345678,
                    generateNotification(lastLocation)
                )
            }
        } catch (e: Exception) {
            Timber.e(e)
        }

        // Ensures onRebind() is called if a client rebinds.
        unbound = true
        return true
    }

    /**
     * Removal is asynchronous, and stopSelf() happens in onRemoveUpdatesComplete() only if the
     * task succeeds. cancelAll() clears every notification this app has posted through the
     * manager, not only this service's.
     */
    fun unsubscribeFromLocationUpdates() {
        Timber.tag("LocationService").d("unsubscribeToLocationUpdates()")
        try {
            FetchAddressJob.cancel()
            val removeTask = fusedLocationProviderClient.removeLocationUpdates(locationCallback)
            removeTask.addOnCompleteListener { task -> onRemoveUpdatesComplete(task) }
            notificationManager.cancelAll()
        } catch (unlikely: SecurityException) {
            Timber.tag("LocationService").w("Lost location permissions. Couldn't remove updates. $unlikely")
        } catch (e: Exception) {
            Timber.tag("LocationService").e(e)
        }
    }

    /**
     * Gives clients in the same process a direct reference to the service, so they can call its
     * public methods.
     */
    inner class LocalBinder : Binder() {
        val service: ForegroundOnlyLocationService
            get() = this@ForegroundOnlyLocationService
    }

    /**
     * A null location returns silently, without posting any event. If no Geocoder backend exists,
     * the user gets a toast and listeners get a false FetchingLocationEvent instead of an enqueued
     * job.
     */
    fun fetchAddressFor(location: Location?) {
        if (location != null) {
            if (!Geocoder.isPresent()) {
                ToastUtil.showToastOnMainThread(applicationContext,
                    applicationContext.getString(R.string.tw_setting_unknown_location),
                    Toast.LENGTH_LONG)
                EventBus.getDefault().post(FetchingLocationEvent(false))
                return
            }
            var isMock = false
            // isMock replaces isFromMockProvider from API 31 onward, and both report whether the
            // fix came from a mock provider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                isMock = location.isMock
            } else {
                @Suppress("DEPRECATION")
                isMock = location.isFromMockProvider
            }
            // Passes only the coordinates and the mock flag, and processAddress() takes the
            // resulting address with that flag.
            FetchAddressJob.enqueue(location.latitude, location.longitude, isMock)
        }
    }

    companion object {


        @JvmStatic
        fun isLocationEnabled(context: Context): Boolean {
            val locationManager =
                context.getSystemService(LOCATION_SERVICE) as LocationManager
            val isEnabled = locationManager.isProviderEnabled(
                LocationManager.GPS_PROVIDER
            ) || locationManager.isProviderEnabled(
                LocationManager.NETWORK_PROVIDER
            )
            return isEnabled
        }

        /**
         * Static, so it is shared by all calls to updateUserLocation(). While it holds a
         * disposable that is not yet disposed, a new update is dropped with a false
         * FetchingLocationEvent.
         */
        private var locationSubscription: Disposable? = null
        /**
         * A null address ends the fetch with a false event. Otherwise every Address field that
         * might be null becomes an empty string before the display name is built.
         */
        fun processAddress(address: Address?, isLocationFaked: Boolean) {
            if (address == null) {
                EventBus.getDefault().post(FetchingLocationEvent(false))
                return
            }
            val locality = if (address.locality == null) "" else address.locality
            val adminArea = if (address.adminArea == null) "" else address.adminArea
            val countryName = if (address.countryName == null) "" else address.countryName
            val countryCode = if (address.countryCode == null) "" else address.countryCode
            val zipCode = if (address.postalCode == null) "" else address.postalCode
            // Falls back to the country code when the country name is empty.
            var cityOrStateCountry = countryName
            if(TextUtils.isEmpty(cityOrStateCountry)) {
                cityOrStateCountry = countryCode
            }

            // US addresses keep the locality, admin area and country, for example "Austin",
            // "Texas", "United States". Elsewhere the locality is used, or the admin area if the
            // locality is empty, followed by the country.
            var exactAddress = if ("US".equals(address.countryCode, ignoreCase = true)) {
                arrayOf(locality, adminArea, cityOrStateCountry)
            } else {
                val city = if (TextUtils.isEmpty(locality)) adminArea else locality
                arrayOf(city, cityOrStateCountry)
            }

            val sb = StringBuilder()


            // Empty parts are skipped, and ", " follows every part except the last array slot. For
            // example, "Austin", "Texas", "United States" gives "Austin, Texas, United States",
            // and "", "Bavaria", "Germany" outside the US gives "Bavaria, Germany".
            for (i in exactAddress.indices) {
                if (!TextUtils.isEmpty(exactAddress[i])) {
                    if (i < exactAddress.size - 1) {
                        sb.append(exactAddress[i]).append(", ")
                    } else
                        sb.append(exactAddress[i])
                }
            }
            // Keeps the raw parts separately from the joined display string, along with the
            // coordinates that the Address reports.
            val location = TwineLocation(TwineApplication.instance)
            location.city = locality
            location.state = adminArea
            location.zipCode = zipCode
            location.countryCode = countryCode
            location.latitude = address.latitude
            location.longitude = address.longitude

            if (!TextUtils.isEmpty(sb.toString())) {
                location.location = sb.toString()
            } else {
                location.location = cityOrStateCountry
            }

            location.isLocationFaked = isLocationFaked
            // Listeners receive the new location before the server update starts, whether or not
            // that update later succeeds.
            EventBus.getDefault().post(location)
            updateUserLocation(location)
        }

        /**
         * Sends the location to the server only when a cached user exists, no earlier update is in
         * flight, and the location reports itself valid. Otherwise it just ends the fetch with a
         * false event.
         */
        private fun updateUserLocation(location: TwineLocation) {
            val user = UserDataManager.getCachedUser()
            if (user == null || (locationSubscription != null && !locationSubscription!!.isDisposed)
                    || !location.isLocationValid) {
                EventBus.getDefault().post(FetchingLocationEvent(false))
                return
            }
            val updateLocationTask = AppRepository.getInstance()
                    .updateLocation(user.id, location)
            // On success the country code is stored on the user and in prefs. The display name
            // comes from location.location if it is not empty, otherwise from the country's
            // display name in the default locale. For example, Locale("", "DE").displayCountry
            // gives "Germany" in an English locale.
            locationSubscription = updateLocationTask.subscribe({
                user.setCountryCode(location.countryCode)
                UserSharedPrefs.getInstance().setCountryCode(TwineApplication.instance, location.countryCode)
                if (!TextUtils.isEmpty(location.location)) {
                    UserSharedPrefs.getInstance().setLocationName(TwineApplication.instance, location.location)
                    user.location = location.location
                    EventBus.getDefault().post(FetchingLocationEvent(false, location.location))
                } else if (location.countryCode != null) {
                    val countryLocationName = Locale("", location.countryCode).displayCountry
                    if (!TextUtils.isEmpty(countryLocationName)) {
                        UserSharedPrefs.getInstance().setLocationName(TwineApplication.instance, countryLocationName)
                        user.location = countryLocationName
                        EventBus.getDefault().post(FetchingLocationEvent(false, countryLocationName))
                    } else {
                        EventBus.getDefault().post(FetchingLocationEvent(false))
                    }
                } else {
                    EventBus.getDefault().post(FetchingLocationEvent(false))
                }
                // A null list is started fresh, and so is a list holding exactly one other
                // country. For example, ["FR"] with "DE" becomes ["DE"], while ["FR","NL"] with
                // "DE" becomes ["FR","NL","DE"].
                var lookingForCountries = user.lookingForCountries
                if (lookingForCountries == null || (lookingForCountries.size == 1
                                && !TwineUtils.equalsNullSafe(lookingForCountries[0], location.countryCode))) {
                    lookingForCountries = ArrayList()
                }
                // The user is re-saved only if the code was added. ["DE"] with "DE" triggers no
                // second request.
                if (!lookingForCountries.contains(location.countryCode)) {
                    lookingForCountries.add(location.countryCode)
                    user.lookingForCountries = lookingForCountries
                    // With the UNBOUND scope, no lifecycle disposes this request. A successful
                    // response is merged into Room, the feed filter is refreshed, and the
                    // liked-people list is re-fetched.
                    AppRepository.getInstance().updateUser(user.id, user).`as`(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                            .subscribe({ updatedUser: User ->
                                RoomDataBaseHelper.mergeUser(updatedUser)
                                EventBus.getDefault().post(FeedUserFilterChanged())
                                TwineSessionManager.getInstance().fetchPeopleILiked(true)
                            }) { th: Throwable ->
                                th.printStackTrace()
                                EventBus.getDefault().post(FetchingLocationEvent(false))
                            }

                }
            }) { e: Throwable ->
                if (e is HttpException && e.code() == 422) {
                    //Show custom server error
                    EventBus.getDefault().post(FetchingLocationEvent(false, null, true))
                } else {
                    EventBus.getDefault().post(FetchingLocationEvent(false))
                }
                Timber.e(e)
            }

        }

        @JvmStatic
        fun checkLocationSettings(activity: Activity, onSuccess: () -> Unit) {
            val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, TimeUnit.SECONDS.toMillis(10))
                    .setMinUpdateIntervalMillis(TimeUnit.SECONDS.toMillis(6))
                    .setMaxUpdateDelayMillis(TimeUnit.SECONDS.toMillis(10))
                    .build()
            // Build the location settings request object
            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
            builder.setAlwaysShow(true)

            // Check the location settings of the device and if not satisfied, show the user a dialog
            // to enable location updates.
            val locationSettingsResponse = LocationServices.getSettingsClient(activity)
                    .checkLocationSettings(builder.build())

            // When the settings are satisfied, the caller's callback runs.
            locationSettingsResponse.addOnSuccessListener { settingsResponse -> onSettingsSuccess(onSuccess, settingsResponse) }

            // When they are not, the failure goes to startResolution(), which may show the system
            // dialog.
            locationSettingsResponse.addOnFailureListener { ex -> startResolution(activity, ex) }
        }


        private fun onSettingsSuccess(onSuccess: () -> Unit, response: LocationSettingsResponse) {
            onSuccess()
        }


        /**
         * Only a ResolvableApiException shows a dialog, and its result reaches the activity with
         * request code 3001. Other failures are dropped, so onSuccess never runs and no event is
         * posted.
         */
        private fun startResolution(activity: Activity, ex: java.lang.Exception) {
            if (ex is ResolvableApiException) {
                // Location settings are NOT satisfied, but this can be fixed
                // by showing the user a dialog.
                try {
                    // Show the dialog by calling startResolutionForResult().
                    ex.startResolutionForResult(activity, 3001)
                } catch (sendEx: IntentSender.SendIntentException) {

                }

            }
        }

    }

    /**
     * Formats as "(lat, lng)". generateNotification() substitutes its own string for null before
     * calling this.
     */
    private fun Location?.formatLocation(): String {
        // For example, latitude 52.37 and longitude 4.89 give "(52.37, 4.89)", using Double's
        // default string form.
        if (this != null) {
            return "(" + latitude + ", " + longitude + ")"
        }
        return "Unknown location"
    }

    /**
     * A successful task can still hold a null result when no cached location exists. In that case
     * lastLocation becomes null and fetchAddressFor() ignores it.
     */
    private fun onLastLocationComplete(task: Task<Location>) {
        if (task.isSuccessful) {
            lastLocation = task.result
            fetchAddressFor(lastLocation)
        }
    }

    /**
     * stopSelf() ends the started state, and the service is destroyed only once no client is
     * bound. If removal fails, the service keeps running.
     */
    private fun onRemoveUpdatesComplete(task: Task<Void?>) {
        if (task.isSuccessful) {
            Timber.tag("LocationService").d("Location Callback removed.")
            stopSelf()
        } else {
            Timber.tag("LocationService").d("Failed to remove Location Callback.")
            // Unsubscribe error.
        }
    }
}
