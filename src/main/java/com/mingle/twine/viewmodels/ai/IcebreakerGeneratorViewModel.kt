/*
 * Holds the cached user's icebreaker suggestions in LiveData and requests new ones for a set of
 * keywords. Each load reads UserDataManager's cached user, which happens in init, on every
 * UserReloadedEvent and after a successful generate. loading is true from subscription until the
 * request errors or completes. EventBus registration made in init is undone in onCleared so the
 * bus drops this instance.
 */
package com.mingle.twine.viewmodels.ai

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.mingle.global.autodispose.AutoDisposeAndroidViewModel
import com.mingle.twine.TwineApplication
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.eventbus.UserReloadedEvent
import com.mingle.twine.repository.UserRepository
import com.mingle.twine.utils.SingleLiveEvent
import com.uber.autodispose.AutoDispose
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class IcebreakerGeneratorViewModel(application: Application,
                                   private val userRepository: UserRepository)
    : AutoDisposeAndroidViewModel(application) {

    val suggestions: MutableLiveData<ArrayList<String>?> = MutableLiveData()
    val hasSuggestions: MutableLiveData<Boolean> = MutableLiveData(false)
    val loading: MutableLiveData<Boolean> = MutableLiveData(false)
    val errorMessage: SingleLiveEvent<String> = SingleLiveEvent()

    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        loadSuggestions()
    }

    fun resetHasSuggestions() {
        // Clears just the flag; the suggestions list is kept as it is.
        hasSuggestions.value = false
    }

    private fun loadSuggestions() {
        val user = UserDataManager.getCachedUser()
        // For example, an empty stored list gives suggestions empty and hasSuggestions false, the
        // same as a null list.
        suggestions.value = user?.icebreakerSuggestions as ArrayList<String>?
        hasSuggestions.value = suggestions.value?.isNotEmpty() == true
    }

    override fun onCleared() {
        super.onCleared()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread, so loadSuggestions can write LiveData values directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserReloadedEvent?) {
        loadSuggestions()
    }

    fun generate(keywords: ArrayList<String>) {
        // Nothing happens for empty keywords or when no user is cached.
        if (keywords.isNotEmpty()) {
            val user = UserDataManager.getCachedUser() ?: return
            userRepository.fetchMatchingUsersFor(user.id, keywords)
                    .doOnSubscribe { loading.value = true }
                    .doOnError { loading.value = false }
                    .doOnComplete { loading.value = false }
                    .`as`(AutoDispose.autoDisposable(this))
                    .subscribe({
                        // Stores the result on the cached user, persists it, then reloads so
                        // observers see the saved list.
                        user.icebreakerSuggestions = it.suggestions
                        UserDataManager.persistUser(user)
                        loadSuggestions()
                    }, {
                        Timber.d(it)
                        // A null retrofitHelperInstance leaves the posted message null.
                        errorMessage.value = TwineApplication
                                .getApp()
                                .retrofitHelperInstance
                                ?.getErrorMessage(it)
                    })
        }
    }
}
