/*
 * Loads feed user profiles in a background WorkManager job and merges them into the Room database.
 * enqueueWork packs the ID list and flags into the work's input Data, and doWork reads them back
 * under the same keys. handleLoadUserIds then drops IDs whose cached copy is fresh unless
 * forceRefresh is set, fetches the rest, and saves them in one transaction. LoadFeedUsersDoneEvent
 * is posted with the full requested ID array whether or not anything was fetched, and
 * FeedUserLoadedEvent follows with the fetched users.
 */
package com.mingle.twine.net.jobs

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.mingle.twine.TwineApplication
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.eventbus.FeedUserLoadedEvent
import com.mingle.twine.models.eventbus.LoadFeedUsersDoneEvent
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.room.RoomDataBaseHelper
import com.mingle.twine.room.TwineRoomDatabase
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.rx.BaseSingleObserver
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class LoadUserProfileJob(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    /**
     * Filter out userIds are not cached
     */
    private fun filterUncachedIds(
        lstUserIds: Array<String>?,
        forceRefresh: Boolean
    ): MutableList<String> {
        // A null array yields an empty list, which handleLoadUserIds treats as fully cached. With
        // forceRefresh, every ID is kept without a database lookup.
        val lstFiltered = ArrayList<String>()
        lstUserIds?.map {
            if (forceRefresh) {
                lstFiltered.add(it)
            } else {
                // For example, a row cached 40 minutes ago is 2,400,000 ms old, over the 1,800,000
                // limit, so its ID is kept. A row cached 10 minutes ago is skipped.
                val feedUser = RoomDataBaseHelper.getFeedUser(it)
                // Cached users older than 30 minutes are loaded again
                if (feedUser == null || System.currentTimeMillis() - feedUser.cacheTime > 1800000L) {
                    lstFiltered.add(it)
                }
            }
        }
        return lstFiltered
    }

    private fun handleLoadUserIds(
        lstUserIds: Array<String>?,
        forceRefresh: Boolean,
        getInteractionInfo: Boolean,
        isBlockUser: Boolean
    ) {
        val lstFiltered = filterUncachedIds(lstUserIds, forceRefresh)
        // Listeners still get the done event, with the original IDs, even when no network call is
        // made.
        if (lstFiltered.isEmpty()) {
            EventBus.getDefault().post(LoadFeedUsersDoneEvent(lstUserIds, isBlockUser))
            return
        }
        AppRepository.getInstance()
            .getFeedUsers(lstFiltered, getInteractionInfo)
            .subscribe(object : BaseSingleObserver<ArrayList<FeedUser>>() {
                override fun onSuccess(feedUpdated: ArrayList<FeedUser>) {
                    // Room runs the whole body, including the event posts, inside one transaction.
                    TwineRoomDatabase.getInstance(TwineApplication.getApp()).runInTransaction {
                        saveFeedUsers(feedUpdated, lstUserIds, isBlockUser)
                    }
                }

                private fun saveFeedUsers(
                    feedUpdated: ArrayList<FeedUser>,
                    lstUserIds: Array<String>?,
                    isBlockUser: Boolean
                ) {
                    feedUpdated.map {
                        // An existing row gets the fetched fields copied into it. Otherwise the
                        // fetched user is saved as a new row.
                        val feedUser = RoomDataBaseHelper.getFeedUser(it.id.toString())
                        if (feedUser != null) {
                            TwineSessionManager.getInstance()
                                .copyUserFieldsToDatabase(it, feedUser)
                        } else {
                            TwineSessionManager.getInstance().saveUserToDatabase(it)
                        }
                    }
                    // The event carries every requested ID, including those skipped as fresh.
                    EventBus.getDefault().post(LoadFeedUsersDoneEvent(lstUserIds, isBlockUser))
                    // Post an event to let UI is updated for interaction statuses
                    EventBus.getDefault().post(FeedUserLoadedEvent(feedUpdated))
                }
            })
    }


    override fun doWork(): Result {
        try {
            // These keys must match those written by enqueueWork. Missing flags read as false.
            val forceRefresh = inputData.getBoolean("arg-force-refresh", false)
            val getInteractionInfo = inputData.getBoolean("arg-get-interaction-info", false)
            val isBlockUser = inputData.getBoolean("arg-block-users", false)
            // Without an ID array, nothing is loaded and no event is posted.
            inputData.getStringArray("arg-user-ids")?.let {
                handleLoadUserIds(it, forceRefresh, getInteractionInfo, isBlockUser)
            }
        } catch (e: Throwable) {
            // Only the message of any thrown error is logged, and the job still reports success.
            Timber.e("onHandleIntent: %s", e.message)
        }
        return Result.success()
    }

    companion object {

        /**
         * Forwards to enqueueWork with isBlockUser left at false.
         */
        @JvmStatic
        fun enqueueUsers(
            lstUserIds: List<String>?,
            lstInboxIds: List<String>?,
            forceRefresh: Boolean,
            getInteractionInformation: Boolean
        ) {
            enqueueWork(lstUserIds, lstInboxIds, forceRefresh, getInteractionInformation)
        }

        fun enqueueWork(
            userIds: List<String>?,
            inboxUserIds: List<String>?,
            forceRefresh: Boolean,
            getInteractionInfo: Boolean,
            isBlockUser: Boolean = false
        ) {
            // Each pair goes through the generic put, so the arrays and booleans can be read back
            // with getStringArray and getBoolean in doWork.
            val data = Data.Builder().apply {
                listOf(
                    "arg-user-ids" to userIds?.toTypedArray(),
                    "arg-inbox-ids" to inboxUserIds?.toTypedArray(),
                    "arg-force-refresh" to forceRefresh,
                    "arg-get-interaction-info" to getInteractionInfo,
                    "arg-block-users" to isBlockUser
                ).forEach {
                    put(it.first, it.second)
                }
            }.build()
            // This is a plain enqueue, so repeated calls queue separate jobs. Nothing is queued
            // when getWorkManager returns null.
            WorkManagerInitDelegate.getWorkManager()?.enqueue(
                OneTimeWorkRequest.Builder(LoadUserProfileJob::class.java).setInputData(data).build()
            )
        }

    }


}
