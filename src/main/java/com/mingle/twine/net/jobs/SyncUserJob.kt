/*
 * Background sync that refreshes the locally cached user from the server. schedule enqueues one
 * uniquely named one-time work request. When that request runs, doWork fetches the user by the
 * cached user's id and passes the old and new copies to applyReloadedUser. applyReloadedUser
 * stores the new copy and posts change events by comparing the two. Nothing is fetched when no
 * user is cached.
 */
package com.mingle.twine.net.jobs

import android.content.Context

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.mingle.global.utils.Log
import com.mingle.twine.TwineApplication
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.User
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent
import com.mingle.twine.models.eventbus.UserReloadedEvent
import com.mingle.twine.models.requests.Base
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.room.RoomDataBaseHelper
import com.mingle.twine.utils.TwineSessionManager

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus

class SyncUserJob (appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    /**
     * Returns success whether the fetch succeeds, fails into the error consumer or throws, so
     * WorkManager treats every run as finished and does not retry it.
     */
    override fun doWork(): Result {
        try {
            val base = Base(applicationContext)
            UserDataManager.getCachedUser()?.let { user ->
                AppRepository.getInstance().fetchUser(user.id, Base.getAuthToken(applicationContext)).subscribe(
                    Consumer {
                        applyReloadedUser(user, it)
                    },
                    Consumer {
                        Log.error("Update user info failed")
                    }
                )
            }
        } catch (exp: Throwable) {
            exp.printStackTrace()
        }

        return Result.success()
    }

    companion object {
        @JvmStatic
        fun schedule(){
            enqueueUniqueSync()
        }

        /**
         * The reloaded user is written to Room and the cache before any event is posted, so
         * subscribers that read the cache see the new data. An exception at any step is logged and
         * skips all later steps, including the events.
         */
        private fun applyReloadedUser(prevUser: User, reloadedUser: User) {
            try {
                RoomDataBaseHelper.mergeUser(reloadedUser)
                UserDataManager.setCachedUser( reloadedUser)

                TwineApplication.getApp().fetchUnreadCharmsCount()
                TwineSessionManager.getInstance().shareInviteLinkWithId(reloadedUser)

                // Power account expiry and credits are compared with the copy cached before the
                // fetch, and only a change posts the matching event. UserReloadedEvent is posted
                // on every successful pass.
                if (prevUser.isPowerAccountExpired != reloadedUser.isPowerAccountExpired) {
                    TwineSessionManager.getInstance().markUsersAsSeen()
                    EventBus.getDefault().post(PowerAccountUpdatedEvent())
                }

                if(prevUser.credits != reloadedUser.credits) {
                    EventBus.getDefault().post(UserCreditsUpdatedEvent())
                }

                EventBus.getDefault().post(UserReloadedEvent())
            } catch (exp: Throwable) {
                Log.logException(exp)
            }
        }

        // A newly scheduled sync replaces one that is still pending
        private fun enqueueUniqueSync(){
            // If no WorkManager can be obtained, the safe call skips enqueueing and no sync is
            // scheduled.
            WorkManagerInitDelegate.getWorkManager()?.enqueueUniqueWork(
                "SyncUserJob",
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequest.Builder(SyncUserJob::class.java).build()
            )
        }
    }
}
