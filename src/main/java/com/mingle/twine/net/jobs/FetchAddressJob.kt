/*
 * A WorkManager worker that turns a latitude and longitude from its input data into one postal
 * address and passes it to the location service on the main thread. enqueue packs the coordinates
 * and a mock-location flag under fixed keys that doWork reads back. A running flag held in the
 * companion is set when doWork starts and cleared when it ends or onStopped is called. cancel acts
 * only while that flag is set: it cancels all work under the shared tag and posts a
 * fetching-location event carrying false.
 */
package com.mingle.twine.net.jobs

import android.content.Context
import android.location.Address
import android.location.Geocoder
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.mingle.global.utils.Log
import com.mingle.twine.models.eventbus.FetchingLocationEvent
import com.mingle.twine.services.ForegroundOnlyLocationService
import com.mingle.twine.utils.TwineUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.IOException
import java.util.Locale
import org.greenrobot.eventbus.EventBus

/**
 * Looks up one address for a coordinate pair and hands the first match, or null, to
 * ForegroundOnlyLocationService.processAddress.
 */
class FetchAddressJob(
    appContext: Context, workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        // The flag is a companion field, so it is shared by all instances of this worker rather
        // than kept per run.
        running = true
        val geocoder = Geocoder(applicationContext, Locale.getDefault())

        var addresses: MutableList<Address>? = null
        // If a key is missing, the coordinate defaults to 0.0 and the mock flag to false.
        val latitude = inputData.getDouble("EXTRA_LATITUDE", 0.0)
        val longitude = inputData.getDouble("EXTRA_LONGITUDE", 0.0)
        val isMockLocation = inputData.getBoolean("EXTRA_IS_MOCK_LOCATION", false)

        try {
            addresses = geocoder.getFromLocation(
                latitude,
                longitude,
                // We get just a single address.
                1
            )
            if (addresses != null && !TwineUtils.isNullOrEmpty(addresses)) {
                // When the device locale's country differs from the address country, the lookup is
                // repeated with an English geocoder. For example, a device locale country of "US"
                // and an address countryCode of "fr" differ even ignoring case, so the second
                // result replaces the first.
                if (addresses[0] != null &&
                    addresses[0].countryCode != null &&
                    !Locale.getDefault().country.equals(addresses[0].countryCode, ignoreCase = true)
                ) {
                    // This second lookup may return null or an empty list; the check below treats
                    // either as no address.
                    addresses = Geocoder(applicationContext, Locale.ENGLISH)
                        .getFromLocation(
                            latitude,
                            longitude,
                            // We get just a single address.
                            1
                        )
                }
            }
        } catch (ioException: IOException) {
            // Catch network or other I/O problems.
            Log.error(TAG, ioException.message)
        } catch (illegalArgumentException: IllegalArgumentException) {
            // Catch invalid latitude or longitude values.
            Log.error(TAG, illegalArgumentException.message)
        }

        // Handle case where no address was found.
        val address: Address? = if (addresses == null || addresses.isEmpty()) {
            null
        } else {
            addresses[0]
        }

        // processAddress runs on the main thread through this subscription, and doWork does not
        // wait for it. The flag can therefore be cleared and success returned before the address
        // is processed.
        Single.fromCallable {
            ForegroundOnlyLocationService.processAddress(address, isMockLocation)
            true
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe()

        running = false
        // Success is returned even after an I/O or argument error, because those failures only
        // leave the address null.
        return Result.success()
    }

    /**
     * Clears the shared flag when WorkManager stops this work before doWork finishes.
     */
    override fun onStopped() {
        super.onStopped()
        running = false
    }

    companion object {
        private const val TAG = "FetchAddressJob"
        private const val WORK_NAME = "FetchAddressJob"
        private var running = false

        fun isRunning(): Boolean {
            return running
        }

        /**
         * cancel uses this to clear the shared flag before cancelling the queued work.
         */
        fun setRunning(running: Boolean) {
            this.running = running
        }

        fun enqueue(latitude: Double, longitude: Double, isMockLocation: Boolean) {
            val inputData = workDataOf(
                "EXTRA_LATITUDE" to latitude,
                "EXTRA_LONGITUDE" to longitude,
                "EXTRA_IS_MOCK_LOCATION" to isMockLocation,
            )
            // If no WorkManager is available, the request is dropped without any error. The tag
            // added here is the one that cancel uses to find this work.
            WorkManagerInitDelegate.getWorkManager()?.enqueue(
                OneTimeWorkRequestBuilder<FetchAddressJob>()
                    .setInputData(inputData)
                    .addTag(WORK_NAME)
                    .build()
            )
        }

        fun cancel() {
            // When no run is flagged, nothing is cancelled and no event is posted.
            if (isRunning()) {
                setRunning(false)
                WorkManagerInitDelegate.getWorkManager()?.cancelAllWorkByTag(WORK_NAME)
                EventBus.getDefault()
                    .post(FetchingLocationEvent(false))
            }
        }
    }
}
