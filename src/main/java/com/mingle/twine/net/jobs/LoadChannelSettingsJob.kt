/*
 * Runs as a background WorkManager job that fetches channel settings from AppRepository and stores
 * them on the cached user. On success the settings are set on the cached user, the user is
 * persisted, and a UserReloadedEvent is posted. Errors are only logged.
 */
package com.mingle.twine.net.jobs

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.ChannelSettings
import com.mingle.twine.models.eventbus.UserReloadedEvent
import com.mingle.twine.repository.AppRepository
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class LoadChannelSettingsJob(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {
        AppRepository.getInstance().getChannelSettings("dutchcupid").subscribe(Consumer {
            saveChannelSettings(it)
        }, Consumer {
            logError(it)
        })
        // Success is returned in every case, and a failed request is only passed to logError.
        return Result.success()
    }

    private fun saveChannelSettings(channelSetting: ChannelSettings) {
        // With no cached user, the loaded settings are dropped and no event is posted.
        UserDataManager.getCachedUser()?.let {
            it.channelSetting = channelSetting
            UserDataManager.persistUser(it)
            EventBus.getDefault().post(UserReloadedEvent())
        }
    }

    private fun logError(throwable: Throwable) {
        Timber.d(throwable)
    }

    companion object {

        @JvmStatic
        fun enqueue() {
            // Under this unique name, REPLACE swaps any pending or running job for the new
            // request. Nothing is queued when getWorkManager returns null.
            WorkManagerInitDelegate.getWorkManager()?.enqueueUniqueWork(
                "LoadChannelSettingsJob",
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequest.Builder(LoadChannelSettingsJob::class.java)
                    .build()
            )
        }
    }


}
