/*
 * Wraps the app's Room database behind static companion methods that Java code can call, getting
 * the database from TwineRoomDatabase.getInstance on the application object at every call. Most
 * public members forward to a private helper that calls twineDao for charms, notifications, feed
 * users, the user record or file uploads. Helpers differ in threading: some block the calling
 * thread, some return a Single or Completable that does nothing until subscribed, and some
 * subscribe themselves on the io scheduler and drop or print errors. Deleting charms by group or
 * by ids also restarts the session's notification check and posts ReloadNotifications on EventBus,
 * so listeners reload after the rows are gone.
 */
package com.mingle.twine.room

import androidx.lifecycle.LiveData
import com.mingle.global.utils.Log
import com.mingle.twine.TwineApplication
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.Charm
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.FileUploadData
import com.mingle.twine.models.InteractionInfo
import com.mingle.twine.models.Notification
import com.mingle.twine.models.User
import com.mingle.twine.models.eventbus.ReloadNotifications
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.scheduler.SchedulerUtils
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * Holds no instance state; every member sits in the companion object.
 */
class RoomDataBaseHelper {

    companion object {

        /**
         * Returns null for a null charm, not a Completable; otherwise nothing is written until the
         * caller subscribes, after which the save runs on io and completion arrives on the main
         * thread.
         */
        @JvmStatic
        fun insertCharm(charm: Charm?): Completable? {
            return insertCharmAsync(charm)
        }

        /**
         * Blocking on the calling thread: the delete, the notification check and the
         * ReloadNotifications post all happen before this returns.
         */
        @JvmStatic
        fun deleteByGroupId(groupId: Long) {
            deleteCharmsByGroupId(groupId)
        }

        @JvmStatic
        fun deleteByIds(ids: List<Long>) {
            deleteCharmsByIds(ids)
        }

        /**
         * Returns at once; the delete of charms older than 60 days runs through the SchedulerUtils
         * transformer and its errors are only printed.
         */
        @JvmStatic
        fun deleteExpired() {
            deleteExpiredCharms()
        }

        /**
         * Blocking read; a null id returns null without reaching the database.
         */
        @JvmStatic
        fun getCharm(charmId: Int?): Charm? {
            return getCharmById(charmId)
        }

        @JvmStatic
        fun observeUser(userId: Int): LiveData<FeedUser> {
            return observeUserById(userId)
        }

        @JvmStatic
        fun getFeedUser(userId: String): FeedUser? {
            return getFeedUserById(userId)
        }

        @JvmStatic
        fun getUsersByIds(ids: List<String>?): Single<List<FeedUser>>? {
            // A null list yields null here, while getFeedUsersByIds yields an error Single for the
            // same input, so callers of this method must null-check the result.
            if (ids != null) {
                return TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.getFeedUsers(ids)
            }
            return null
        }

        @JvmStatic
        fun getNotification(groupId: Long): Notification? {
            return getNotificationByGroupId(groupId)
        }

        @JvmStatic
        fun getAllNotifications(): List<Notification> {
            return loadAllNotifications()
        }

        @JvmStatic
        fun loadAllFeedUsers(): Single<List<FeedUser>> {
            return fetchAllFeedUsers()
        }

        @JvmStatic
        fun getAllCharms(): List<Charm> {
            return loadAllCharms()
        }

        @JvmStatic
        fun getCount(): Long {
            return countCharms()
        }

        /**
         * Fire-and-forget: returns before the write finishes, ignores a null charm and swallows
         * any error.
         */
        @JvmStatic
        fun saveCharm(charm: Charm?) {
            persistCharm(charm)
        }

        @JvmStatic
        fun saveCharms(charms: List<Charm>?) {
            persistCharms(charms)
        }

        /**
         * No scheduler is applied, so the insert runs on whichever thread subscribes.
         */
        @JvmStatic
        fun insertNotification(notification: Notification): Single<Long> {
            return persistNotification(notification)
        }

        /**
         * Asynchronous, unlike deleteCharmByIdInline; the unread count drops only after the delete
         * completes, and a failed delete is silently ignored.
         */
        @JvmStatic
        fun deleteCharmById(id: Long) {
            deleteCharmByIdAsync(id)
        }

        /**
         * Runs saveFeedUserInline on io; saveFeedUser below runs the same write blocking on the
         * caller's thread.
         */
        @JvmStatic
        fun saveFeedUserAsync(feedUser: FeedUser?) {
            persistFeedUser(feedUser)
        }

        @JvmStatic
        fun saveFeedUser(feedUser: FeedUser?) {
            saveFeedUserInline(feedUser)
        }

        @JvmStatic
        fun clearFeedUsers() {
            deleteAllFeedUsers()
        }

        /**
         * Blocks on a database read of the stored charm with the same id.
         */
        @JvmStatic
        fun mergeCharm(newCharm: Charm, needSummary: Boolean) {
            enrichCharm(newCharm, needSummary)
        }

        @JvmStatic
        fun deleteFeedUsersByIds(userIds: List<Int>) {
            removeFeedUsersByIds(userIds)
        }

        /**
         * Also saves the merged user through UserDataManager.persistUser and returns the same
         * instance it was given.
         */
        @JvmStatic
        fun mergeUser(newUser: User): User {
            return enrichUser(newUser)
        }

        private fun fetchAllFeedUsers(): Single<List<FeedUser>> {
            return TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.getAllFeedUsers()
        }

        private fun getFeedUserById(userId: String): FeedUser? {
            return TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.getFeedUser(userId)
        }

        fun getFeedUsersByIds(ids: List<Int>?): Single<List<FeedUser>> {
            if (ids == null) {
                // The error carries a bare Throwable with no message.
                return Single.error(Throwable())
            }
            // The dao takes string ids, so [7, 12] becomes ["7", "12"].
            val stringIds = ids.map { it.toString() }
            return TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.getFeedUsers(stringIds)
        }

        private fun loadAllNotifications(): List<Notification> {
            return TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.getAllNotifications()
        }

        /**
         * Emits whether any notifications are stored; the read runs when the Single is subscribed.
         */
        fun getStoredNotificationsSingle(): Single<Boolean> {
            return Single.fromCallable { loadAllNotifications().isNotEmpty() }
        }

        /**
         * Blocking update on the calling thread.
         */
        fun markNotificationRead(id: Long) {
            TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.markNotificationRead(id)
        }

        private fun loadAllCharms(): List<Charm> {
            return TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.getAllCharms()
        }

        fun getFileUploads() =
            TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.getAllFileUploads()

        private fun getCharmById(charmId: Int?): Charm? {
            // A null id skips the query and yields null.
            return charmId?.let {
                TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.getCharm(it)
            }
        }

        private fun observeUserById(userId: Int): LiveData<FeedUser> {
            return TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.observeUser(userId)
        }

        private fun countCharms(): Long {
            return TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.getCount()
        }

        private fun getNotificationByGroupId(groupId: Long): Notification? {
            return TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.getNotification(groupId)
        }

        private fun deleteCharmsByGroupId(groupId: Long) {
            TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.deleteByGroupId(groupId)
            // Runs after the delete, so the check sees the reduced set of rows; the listeners
            // notified next reload from the same state.
            TwineSessionManager.getInstance().startNotificationCheck(TwineApplication.getApp().currentActivity)
            EventBus.getDefault().post(ReloadNotifications())
        }

        private fun deleteCharmsByIds(ids: List<Long>) {
            TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.deleteByIds(ids)
            TwineSessionManager.getInstance().startNotificationCheck(TwineApplication.getApp().currentActivity)
            EventBus.getDefault().post(ReloadNotifications())
        }

        private fun deleteCharmByIdAsync(id: Long) {
            // fromAction defers the delete until subscribe below, which starts it at once on io.
            Completable.fromAction { TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.deleteById(id) }
                .subscribeOn(Schedulers.io())
                .doOnComplete { TwineSessionManager.getInstance().decrementUnreadCount(TwineApplication.getApp()) }
                .subscribe(Action { }, { })
        }

        private fun insertCharmAsync(charm: Charm?): Completable? {
            if (charm == null) {
                return null
            }
            // The value returned by saveCharm is discarded; subscribers only learn completion or
            // error.
            return Completable.fromCallable { TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.saveCharm(charm) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }

        private fun persistCharm(charm: Charm?) {
            if (charm != null) {
                Completable.fromAction { TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.saveCharm(charm) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action { }, { })
            }
        }

        private fun persistCharms(charms: List<Charm>?) {
            if (charms != null) {
                Completable.fromAction { TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.saveCharms(charms) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action { }, { })
            }
        }

        // Keeps the locally stored name and photo (and optionally the summary) on the new charm.
        private fun enrichCharm(charm: Charm, needSummary: Boolean) {
            try {
                // A blocking read on the caller's thread; exceptions from it land in the catch
                // below.
                val existingCharm = getCharmById(charm.id)
                if (existingCharm != null) {
                    val name = existingCharm.name
                    val userIcon = existingCharm.profilePhotoUrl
                    // Stored name and photo always win over whatever the incoming charm carried.
                    charm.name = name
                    charm.profilePhotoUrl = userIcon
                    // Without a summary request, the new charm keeps its own summaryMessage; with
                    // one, the stored summary replaces it.
                    if (!needSummary) {
                        return
                    }
                    charm.summaryMessage = existingCharm.summaryMessage
                }
            } catch (e: Throwable) {
                // A failed lookup is logged and leaves the charm as it arrived.
                Log.debugThrowable(e)
            }
        }

        private fun persistFeedUser(user: FeedUser?) {
            // The callable returns Unit; only errors are observed, and they are printed.
            Single.fromCallable {
                saveFeedUserInline(user)
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({}, { it.printStackTrace() })
        }

        private fun saveFeedUserInline(user: FeedUser?) {
            if (user != null) {
                TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.saveFeedUser(user)
            }
        }

        private fun deleteAllFeedUsers() {
            TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.deleteAllFeedUsers()
        }

        private fun removeFeedUsersByIds(ids: List<Int>) {
            TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.deleteFeedUsers(ids)
        }

        /**
         * Marks the stored feed users with these ids as liked, in one transaction; ids with no
         * stored row are skipped.
         */
        fun updateLikedUsers(userIds: List<Number>) {
            val database = TwineRoomDatabase.getInstance(TwineApplication.getApp())
            // All lookups and saves in the loop commit together; an exception rolls back every row
            // changed so far.
            database.runInTransaction {
                for (userId in userIds) {
                    // Each Number is converted to Int and then to text, so 42L looks up "42"; ids
                    // with no row are skipped.
                    val feedUser = database.twineDao.getFeedUser(userId.toInt().toString()) ?: continue
                    // A user stored with no interaction info gets a new InteractionInfo so the
                    // liked flag can be set and saved.
                    val interactionInfo = feedUser.interactionInfo ?: InteractionInfo()
                    interactionInfo.liked = true
                    feedUser.interactionInfo = interactionInfo
                    database.twineDao.saveFeedUser(feedUser)
                }
            }
        }

        // Carries the locally kept fields of the stored user over to the new one before saving it.
        private fun enrichUser(user: User): User {
            val userDataManager = UserDataManager
            // With no stored user, the new user is saved without any carried-over fields.
            val currentUser = userDataManager.fetchUserFromDb()
            if (currentUser != null) {
                // These four fields are always overwritten with the stored values, even when the
                // incoming user has its own.
                user.sayHiCountMap = currentUser.sayHiCountMap
                user.matchIds = currentUser.matchIds
                user.flagIds = currentUser.flagIds
                user.remindedUserIds = currentUser.remindedUserIds
                // channelSetting is copied only when the incoming user lacks one, so a server
                // value takes precedence.
                if (user.channelSetting == null) {
                    user.channelSetting = currentUser.channelSetting
                }
            }
            userDataManager.persistUser(user)
            return user
        }

        private fun insertNotificationRecord(notification: Notification): Long {
            return TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.insertNotification(notification)
        }

        private fun insertNotificationAsync(notification: Notification): Single<Long> {
            return Single.fromCallable {
                insertNotificationRecord(notification)
            }.doOnSuccess {
                EventBus.getDefault().post(ReloadNotifications())
            }
        }

        private fun persistNotification(notification: Notification): Single<Long> {
            return insertNotificationAsync(notification)
        }

        private fun deleteExpiredCharms() {
            // 60 × 24 × 60 × 60 × 1000 = 5,184,000,000 ms, beyond Int range; the L on the first
            // factor keeps the product in Long.
            val days60BeforeTime = System.currentTimeMillis().minus(60L * 24 * 60 * 60 * 1000)
            Completable.fromCallable { TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.deleteOlderThan(days60BeforeTime) }
                .compose(SchedulerUtils.applyCompletableSchedulers())
                .subscribe(Action { }, { it.printStackTrace() })
        }

        /**
         * Blocking; if deleteById throws, the exception propagates and the unread count is left as
         * it was.
         */
        fun deleteCharmByIdInline(id: Long) {
            TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.deleteById(id)
            TwineSessionManager.getInstance().decrementUnreadCount(TwineApplication.getApp())
        }

        /**
         * Close errors are printed and not rethrown to the caller.
         */
        fun closeDatabase() {
            try {
                TwineRoomDatabase.getInstance(TwineApplication.getApp()).close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun clearDatabaseInternal(): Boolean {
            TwineRoomDatabase.getInstance(TwineApplication.getApp()).clearAllTables()
            return true
        }

        /**
         * Blocking clear of every table on the calling thread.
         */
        fun clearAllData() {
            clearDatabaseInternal()
        }

        /**
         * The unread count is reset only after clearAllTables succeeds; clearDatabaseInternal
         * always reports true, so failure shows up only as an error.
         */
        fun clearDatabaseAsyncInternal(): Single<Boolean> {
            return Single.fromCallable { clearDatabaseInternal() }
                .compose(SchedulerUtils.applySchedulers())
                .doOnSuccess {
                    TwineSessionManager.getInstance().resetUnreadCount(TwineApplication.getApp())
                }
        }

        /**
         * A null user is ignored without error.
         */
        private fun saveUserRecord(user: User?) {
            if (user != null) {
                TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.saveUser(user)
            }
        }

        /**
         * Returns before the write; there is no observeOn, and errors are only printed.
         */
        fun saveUserAsync(user: User?) {
            Single.fromCallable { saveUserRecord(user) }
                .subscribeOn(Schedulers.io())
                .subscribe({}, { it.printStackTrace() })
        }

        /**
         * Used only by persistFileUpload, which skips null before calling it.
         */
        private fun saveFileUploadRecord(data: FileUploadData) {
            TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.saveFileUpload(data)
        }

        /**
         * Blocking write on the caller's thread; a null file is ignored.
         */
        fun saveFileUpload(file: FileUploadData?) {
            if (file != null) {
                TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.saveFileUpload(file)
            }
        }

        /**
         * Blocking delete on the calling thread.
         */
        fun deleteUploadData(file: FileUploadData) {
            TwineRoomDatabase.getInstance(TwineApplication.getApp()).twineDao.deleteFileUpload(file)
        }

        /**
         * Asynchronous counterpart of saveFileUpload: it returns before the write, and any error
         * is swallowed without a log.
         */
        fun persistFileUpload(file: FileUploadData?) {
            if (file != null) {
                Completable.fromAction { saveFileUploadRecord(file) }
                    .subscribeOn(Schedulers.io())
                    .subscribe(Action { }, { })
            }
        }
    }
}
