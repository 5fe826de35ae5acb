/*
 * Holds an editable copy of the user's four push-notification toggles and reports whether they
 * differ from the cached user's settings. Each setter writes one toggle into that copy and then
 * recomputes settingsChanged against UserDataManager's cached user. saveSettings sends the edited
 * setting through the repository, with loading set around the request and the outcome posted to
 * errorEvent. Only the two-argument constructor sets the repository and the user. With the
 * one-argument form, user stays null, so the getters read false and saveSettings returns before
 * touching the repository.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.User
import com.mingle.twine.repository.UserRepository
import com.mingle.twine.utils.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class PushNotificationConfigViewModel : AndroidViewModel {

    private val _loading = MutableLiveData<Boolean>()
    /**
     * Carries the save outcome: null after a successful update, the throwable after a failed one.
     */
    private val _errorEvent = SingleLiveEvent<Throwable>()
    private val _settingsChanged = MutableLiveData<Boolean>()
    private lateinit var userRepository: UserRepository

    private val disposables = CompositeDisposable()

    /**
     * Edited settings; the setters change its userSetting in place, so the toggle getters read
     * back each edit at once.
     */
    private var user: User? = null

    constructor(application: Application, userRepository: UserRepository) : this(application) {
        this.userRepository = userRepository
        this.user = userRepository.getUserWithDefaults()
    }

    constructor(application: Application) : super(application)

    val settingsChanged: LiveData<Boolean>
        get() = _settingsChanged

    val errorEvent: LiveData<Throwable>
        get() = _errorEvent

    val loading: LiveData<Boolean>
        get() = _loading

    val isNewHiEnabled: Boolean
        get() = user?.userSetting?.isPushNotificationNewHiEnable ?: false

    val isNewLikeEnabled: Boolean
        get() = user?.userSetting?.isPushNotificationNewLikeEnable ?: false

    val isNewMessageEnabled: Boolean
        get() = user?.userSetting?.isPushNotificationNewMessageEnable ?: false

    val isNewPromotionEnabled: Boolean
        get() = user?.userSetting?.isPushNotificationNewPromotionEnable ?: false

    /**
     * If either the cached or the edited setting is null, the filtered list has fewer than two
     * entries and the result is false. Otherwise any differing flag gives true; e.g. cached Hi
     * true and edited Hi false gives true, and setting Hi back to true gives false again.
     */
    private fun refreshSettingsChanged() {
        val currentSetting = UserDataManager.getCachedUser()?.userSetting
        val changedSetting = user?.userSetting
        val settings = listOf(currentSetting, changedSetting).filterNotNull()

        if (settings.size == 2) {
            val mSettings1 = settings[0]
            val mSettings2 = settings[1]
            _settingsChanged.value =
                    !(mSettings1.isPushNotificationNewHiEnable == mSettings2.isPushNotificationNewHiEnable &&
                            mSettings1.isPushNotificationNewMessageEnable == mSettings2.isPushNotificationNewMessageEnable &&
                            mSettings1.isPushNotificationNewPromotionEnable == mSettings2.isPushNotificationNewPromotionEnable &&
                            mSettings1.isPushNotificationNewLikeEnable == mSettings2.isPushNotificationNewLikeEnable)
        } else {
            _settingsChanged.value = false
        }
    }

    fun setNewHiEnabled(nowEnable: Boolean) {
        user?.userSetting?.isPushNotificationNewHiEnable = nowEnable
        refreshSettingsChanged()
    }

    fun setNewLikeEnabled(nowEnable: Boolean) {
        user?.userSetting?.isPushNotificationNewLikeEnable = nowEnable
        refreshSettingsChanged()
    }

    fun setNewMessageEnabled(nowEnable: Boolean) {
        user?.userSetting?.isPushNotificationNewMessageEnable = nowEnable
        refreshSettingsChanged()
    }

    fun setNewPromotionEnabled(nowEnable: Boolean) {
        user?.userSetting?.isPushNotificationNewPromotionEnable = nowEnable
        refreshSettingsChanged()
    }

    fun saveSettings() {
        val setting = user?.userSetting ?: return
        disposables.add(userRepository.updateUserSetting(setting)
                .doOnSubscribe { _loading.value = true }
                .doOnEach { _loading.value = false }
                .subscribe({ _errorEvent.value = null }, { _errorEvent.value = it }))
    }

    /**
     * Clearing disposes a save still in flight, so its callbacks do not touch the LiveData after
     * the ViewModel is gone.
     */
    override fun onCleared() {
        disposables.clear()
    }


}
