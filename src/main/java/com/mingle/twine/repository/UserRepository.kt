/*
 * Wraps the app repository's user requests with local side effects. After a server call succeeds,
 * it patches or replaces the cached user, sometimes merges it into Room, and posts EventBus events
 * so screens can refresh. These side effects live in doOnNext or doOnComplete, so they run only
 * once a caller subscribes and the request succeeds.
 */
package com.mingle.twine.repository

import android.app.Application

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.mingle.global.utils.ArrayUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.data.UserSharedPrefs
import com.mingle.twine.models.User
import com.mingle.twine.models.UserSetting
import com.mingle.twine.models.eventbus.FeedSearchHiddenChanged
import com.mingle.twine.models.eventbus.UnblockUserEvent
import com.mingle.twine.models.eventbus.UserReloadedEvent
import com.mingle.twine.models.eventbus.UserSetttingUpdatedEvent
import com.mingle.twine.models.requests.UpdateFeedSearchHidden
import com.mingle.twine.models.requests.UpdateUserSetting
import com.mingle.twine.models.response.SuggestionsResponse
import com.mingle.twine.room.RoomDataBaseHelper
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.scheduler.SchedulerUtils

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Callable

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class UserRepository(private val application: Application,
                     private val appRepository: AppRepository) {
    /**
     * The cache is patched with the setting sent in the request, not with the server's response,
     * then persisted and announced on the io scheduler. The subscriber receives the response on
     * the main thread.
     */
    fun updateUserSetting(newUserSetting: UserSetting): Observable<User> {
        val request = UpdateUserSetting(application, newUserSetting)
        return AppRepository.getInstance().updateUserSetting(request.getFeedUserId(), request)
            .observeOn(Schedulers.io())
            .doOnNext(Consumer {
                val cachedUser = UserDataManager.getCachedUser()
                cachedUser?.userSetting = newUserSetting
                UserDataManager.persistUser(cachedUser)
                EventBus.getDefault().post(UserSetttingUpdatedEvent())
            })
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun fetchMatchingUsers(userId: Int, keywords: List<String>): Flowable<SuggestionsResponse> {
        return AppRepository.getInstance().fetchMatchingUsers(userId, keywords)
            .compose(SchedulerUtils.applySchedulers())
    }

    fun fetchMatchingUsersFor(userId: Int, keywords: List<String>): Flowable<SuggestionsResponse> {
        return AppRepository.getInstance().fetchMatchingUsersFor(userId, keywords)
            .compose(SchedulerUtils.applySchedulers())
    }

    fun fetchAllUsers(): Single<ArrayList<User>> {
        return AppRepository.getInstance().fetchAllUsers().compose(SchedulerUtils.applySchedulers())
    }

    /**
     * Returns a deep copy made by a Gson round trip, so edits to it leave the cached user
     * untouched. A null cache serializes to JSON null and yields null. A copy without settings
     * gets a new UserSetting with these six flags set true, and every other field keeps its
     * default.
     */
    fun getUserWithDefaults(): User? {
        val cloneUser = Gson().let { gson ->
            gson.fromJson(gson.toJson(UserDataManager.getCachedUser()), com.mingle.twine.models.User::class.java)
        }
        cloneUser?.let { user ->
            if (user.userSetting == null) {
                user.userSetting = UserSetting().apply {
                    isPublicProfileShowAge = true
                    isEnterToSend = true
                    isPushNotificationNewHiEnable = true
                    isPushNotificationNewLikeEnable = true
                    isPushNotificationNewMessageEnable = true
                    isPushNotificationNewPromotionEnable = true
                }
            }
            return user
        }?: return null
    }

    fun fetchUsersByIds(ids: List<Int?>): Flowable<JsonObject> {
        return AppRepository.getInstance().fetchUsersByIds(ids).compose(SchedulerUtils.applySchedulers())
    }

    /**
     * On success, userId is removed from the cached blocked list and persisted only when the list
     * contains it, but an unblock_user_success event is posted in every case. On failure, an
     * unblock_user_failed event is posted with the same id, then the error is logged.
     */
    fun unblockUser(userId: Int): Completable {
        return AppRepository.getInstance().unblockUser(userId)
            .doOnComplete(Action {
                val user = UserDataManager.getCachedUser()
                if (user != null
                    && ArrayUtil.contains(user.blockedUserIds, userId)) {
                    user.blockedUserIds = ArrayUtil.remove(
                        user.blockedUserIds,
                        userId
                    )
                    UserDataManager.persistUser(user)
                }
                EventBus.getDefault().post(UnblockUserEvent().apply {
                    setStatus("unblock_user_success")
                    setFeedUserId(userId)
                })
            })
            .doOnError(Consumer {
                EventBus.getDefault().post(UnblockUserEvent().apply {
                    setStatus("unblock_user_failed")
                    setFeedUserId(userId)
                })
                Timber.Forest.d(it)
            })
    }

    /**
     * Only the in-memory cached user gets the requested value before FeedSearchHiddenChanged is
     * posted with that same value.
     */
    fun updateFeedSearchHidden(userId: Int, isFeedSearchHidden: Boolean): Observable<User> {
        val request = UpdateFeedSearchHidden(application).apply{
            setFeedUserId(userId)
            setFeedSearchHidden(isFeedSearchHidden)
        }

        return AppRepository.getInstance().updateFeedSearchHidden(request.getFeedUserId(), request)
            .doOnNext(Consumer {
                val cachedUser = UserDataManager.getCachedUser()
                cachedUser?.isFeedSearchHidden = request.isFeedSearchHidden()
                EventBus.getDefault().post(FeedSearchHiddenChanged(request.isFeedSearchHidden()))
            })
    }

    fun updateUser(newUser: User): Observable<User> {
        // The sale state is read before the request, so onUserRefreshed can compare it with the
        // campaign in the server's response.
        var isSaleEvent = TwineSessionManager.getInstance().isSaleEventActive
        // The device id from shared prefs is written onto the passed-in object, so the caller's
        // user changes as well.
        newUser.deviceId = UserSharedPrefs.getInstance().getDeviceId(application)
        return AppRepository.getInstance().updateUser(newUser.id, newUser)
            .flatMapSingle(Function {
                // Each server response is merged into Room on the io scheduler, and the user
                // returned by mergeUser is what gets cached and emitted.
                Single.fromCallable(Callable { RoomDataBaseHelper.mergeUser(it)}).subscribeOn(Schedulers.io())
            })
            .doOnNext(Consumer{
                onUserRefreshed(isSaleEvent, it)
            })
            .compose(SchedulerUtils.applySchedulers())
    }

    /**
     * The cache is replaced and UserReloadedEvent posted before any notification check is
     * considered. The check starts when the response has no sale campaign, or when the campaign's
     * not-expired flag differs from the sale state captured earlier. For example, a sale active
     * before the update whose campaign now reports expired compares true with false, so the check
     * starts; true with true skips it.
     */
    private fun onUserRefreshed(saleEvent: Boolean, updatedUser: User?) {
        UserDataManager.setCachedUser( updatedUser)
        EventBus.getDefault().post(UserReloadedEvent())
        if ((updatedUser?.saleEventCampaign) != null) {
            if (!(saleEvent == updatedUser?.saleEventCampaign?.isNotExpired())) {
                TwineSessionManager.getInstance().startNotificationCheck(
                    TwineApplication.getApp().currentActivity
                )
            }
        } else {
            TwineSessionManager.getInstance().startNotificationCheck(
                TwineApplication.getApp().currentActivity
            )
        }
    }
}
