/*
 * Keeps a page number and, through loadMeetings, asks the repository to clear the cached user's
 * feed-search-hidden flag. Loading and errors reach observers as SingleLiveEvent values, and the
 * Rx call is held in disposables until onCleared. loadMeetings needs the two-argument constructor,
 * since only that one sets userRepository.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.User
import com.mingle.twine.repository.UserRepository
import com.mingle.twine.utils.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class MeetViewModel : AndroidViewModel {
    private var page = 0
    /**
     * SingleLiveEvent fields carry one-off signals rather than lasting state.
     */
    private val errors = SingleLiveEvent<Throwable>()
    private val loadingState = SingleLiveEvent<Boolean>()
    private val disposables = CompositeDisposable()

    private lateinit var userRepository: UserRepository

    constructor(application: Application) : super(application)

    constructor(application: Application, userRepository: UserRepository) : this(application) {
        this.userRepository = userRepository
    }

    private fun readCurrentUser(): User? = UserDataManager.getCachedUser()

    private fun markLoading() {
        loadingState.postValue(true)
    }

    private fun markNotLoading() {
        loadingState.postValue(false)
    }

    private fun ignoreResult(result: Any?) {
    }

    private fun postError(e: Throwable) {
        errors.postValue(e)
    }

    override fun onCleared() {
        disposables.dispose()
    }

    fun getPage(): Int {
        return page
    }

    fun getErrors(): LiveData<Throwable> {
        return errors
    }

    fun getLoadingState(): LiveData<Boolean> {
        return loadingState
    }

    fun setPage(page: Int) {
        this.page = page
    }

    fun loadMeetings() {
        // With no cached user, nothing is sent and no loading state is posted.
        val currentUser = readCurrentUser() ?: return

        // false asks to make the user visible in feed search. doOnSubscribe posts true, and
        // doFinally posts false after success, error or disposal.
        disposables.add(userRepository.updateFeedSearchHidden(currentUser.id, false)
                .doOnSubscribe {
                    markLoading()
                }.doFinally {
                    markNotLoading()
                }.subscribe({
                    // The success value is dropped, so a successful call shows only as loading
                    // turning false.
                    ignoreResult(it)
                }, {
                    postError(it)
                }))
    }
}
