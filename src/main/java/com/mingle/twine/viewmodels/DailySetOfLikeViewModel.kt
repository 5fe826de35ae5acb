/*
 * Loads a list of users for display and sends likes for a chosen set of user ids, exposing a
 * loading flag, the loaded list and the like outcome through LiveData. Both requests set
 * loadingState to true on subscribe and back to false on completion or error, and AutoDispose ends
 * them when the view model is cleared. After a like succeeds, the ids are written to shared prefs,
 * the Room store and the session manager, then FeedUsersLikedEvent is posted and likeResult is
 * set. The view model registers itself on the EventBus when built, so a FeedUserFilterChanged
 * event reloads the list, and it unregisters in onCleared.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.mingle.global.autodispose.AutoDisposeAndroidViewModel
import com.mingle.twine.data.AppSharedPrefs
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.User
import com.mingle.twine.models.eventbus.FeedUserFilterChanged
import com.mingle.twine.models.eventbus.FeedUsersLikedEvent
import com.mingle.twine.repository.UserRepository
import com.mingle.twine.room.RoomDataBaseHelper
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.global.utils.rx.RetryWhen
import com.uber.autodispose.AutoDispose
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.HttpException
import timber.log.Timber
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

class DailySetOfLikeViewModel(application: Application, private val userRepository: UserRepository) : AutoDisposeAndroidViewModel(application) {
    private val loadingState: MutableLiveData<Boolean> = MutableLiveData()
    private val users: MutableLiveData<ArrayList<User>> = MutableLiveData()
    /**
     * First is true on success with a null second; on failure first is false and second holds the
     * error.
     */
    private val likeResult: MutableLiveData<Pair<Boolean, Throwable?>> = MutableLiveData()

    fun loadUsers() {
        // Errors only reach the log and leave users unchanged, so observers keep the previous
        // list; loadingState still returns to false through doOnError.
        userRepository.fetchAllUsers()
                .doOnSubscribe { loadingState.setValue(true) }
                .doOnError { loadingState.setValue(false) }
                .doOnSuccess { loadingState.setValue(false) }
                .`as`(AutoDispose.autoDisposable<ArrayList<User>>(this))
                .subscribe({ users.postValue(it) },
                        { Timber.d(it) })
    }

    fun likeUsers(userIds: List<Int>) {
        // Only socket timeouts and HTTP errors are retried, up to three times with a 200 ms delay;
        // any other error, or a failure after the last retry, goes to the error handler.
        userRepository.fetchUsersByIds(userIds)
                .retryWhen(RetryWhen.forErrors(SocketTimeoutException::class.java, HttpException::class.java).maxRetries(3).delay(200, TimeUnit.MILLISECONDS).build())
                .doOnSubscribe { loadingState.setValue(true) }
                .doOnComplete { loadingState.setValue(false) }
                .doOnError { loadingState.setValue(false) }
                .`as`(AutoDispose.autoDisposable<JsonObject>(this))
                .subscribe({
                    // save to cache
                    AppSharedPrefs.getInstance().setLikedUserIds(getApplication(), UserDataManager.getCachedUser()!!.id,
                            userIds.map { it.toInt().toString() })
                    RoomDataBaseHelper.updateLikedUsers(userIds)
                    TwineSessionManager.getInstance().markUsersOnlineAsync(userIds)
                    // broadcast successful
                    EventBus.getDefault().post(FeedUsersLikedEvent(userIds))
                    // notify to ui
                    likeResult.setValue(Pair(true, null))
                },
                        { likeResult.setValue(Pair(false, it)) })
    }

    fun getLoadingState(): MutableLiveData<Boolean> {
        return loadingState
    }

    fun getUsersLiveData(): MutableLiveData<ArrayList<User>> {
        return users
    }

    fun getLikeResult(): MutableLiveData<Pair<Boolean, Throwable?>> {
        return likeResult
    }

    init {
        // The isRegistered check keeps this instance from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCleared() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Runs on the main thread, which the setValue calls that loadUsers makes need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FeedUserFilterChanged) {
        loadUsers()
    }


}
