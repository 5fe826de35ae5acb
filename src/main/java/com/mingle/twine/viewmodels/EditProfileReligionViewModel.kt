/*
 * Holds an editable copy of the user for the religion field. Each setReligion call writes into the
 * copy and compares it with UserDataManager.getCachedUser(), posting the result on
 * hasChangesEvent. The copy is loaded from userRepository at construction and reloaded on
 * UserReloadedEvent. Two other bus handlers copy profile and settings fields from the cache into
 * it. publishIfChanged sends the copy on saveEvent when the last comparison saw a difference, and
 * handleResult re-checks after a successful save or reports the error.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.User
import com.mingle.twine.models.eventbus.UserInfoUpdatedEvent
import com.mingle.twine.models.eventbus.UserReloadedEvent
import com.mingle.twine.models.eventbus.UserSetttingUpdatedEvent
import com.mingle.twine.repository.UserRepository
import com.mingle.twine.utils.SingleLiveEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Keeps an editable copy of the user for the religion field and compares it with
 * UserDataManager.getCachedUser().
 */
class EditProfileReligionViewModel(application: Application, private val userRepository: UserRepository) : AndroidViewModel(application) {
    /**
     * setReligion changes the held User in place, so observers are not notified of that edit.
     */
    val userLiveData = MutableLiveData<User>()
    val hasChangesEvent = SingleLiveEvent<Boolean?>()
    val saveEvent = SingleLiveEvent<User?>()

    val errorEvent = SingleLiveEvent<String?>()
    /**
     * Last comparison result, used by publishIfChanged. It is false until the first check runs.
     */
    private var hasChanges = false

    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Posted rather than set, so the value is null until the main thread delivers it.
        // setReligion before then has no effect.
        userLiveData.postValue(userRepository.getUserWithDefaults() ?: User())
    }

    // Compares the edited religion with the cached one and reports whether it differs
    private fun checkChanges() {
        val updatedUser: User? = UserDataManager.getCachedUser()
        // Reset on every check, so choosing the cached religion again clears the flag.
        hasChanges = false

        // Missing values on either side are treated as "". For example, cached null and edited
        // null compare as "" == "" and count as unchanged.
        if ((updatedUser?.religion ?: "") != (userLiveData.value?.religion ?: "")) {
            hasChanges = true
        }

        hasChangesEvent.postValue(hasChanges)
    }

    /**
     * Success re-compares with the current cache. Failure posts errorMessage and leaves hasChanges
     * as it was.
     */
    fun handleResult(isSuccessful: Boolean, errorMessage: String?) {
        if (isSuccessful) {
            checkChanges()
        } else {
            errorEvent.postValue(errorMessage)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering at clear time stops bus events from reaching a discarded model.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun setReligion(religion: String) {
        userLiveData.value?.religion = religion
        checkChanges()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoUpdatedEvent) {
        // Pulls email, aboutMe, profession and education from the cache into the copy. religion is
        // left as edited, and no comparison runs.
        val updatedUser: User? = UserDataManager.getCachedUser()
        if (updatedUser != null) {
            userLiveData.value?.email = updatedUser.email
            userLiveData.value?.aboutMe = updatedUser.aboutMe
            userLiveData.value?.profession = updatedUser.profession
            userLiveData.value?.education = updatedUser.educationDegree?.value
            userLiveData.value?.educationDegree = updatedUser.educationDegree
        }
    }

    /**
     * Emits the edited user only when hasChanges is true.
     */
    fun publishIfChanged() {
        if (hasChanges) {
            saveEvent.postValue(userLiveData.value)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserSetttingUpdatedEvent) {
        // The flags are copied into the copy's existing settings object, and only when both the
        // copy and the cache have settings.
        val userSetting = userLiveData.value?.userSetting
        if (userSetting != null) {
            val updatedSetting = UserDataManager.getCachedUser()?.userSetting
            if (updatedSetting != null) {
                userSetting.isEnterToSend = updatedSetting.isEnterToSend
                userSetting.isPushNotificationNewPromotionEnable = updatedSetting.isPushNotificationNewPromotionEnable
                userSetting.isPushNotificationNewHiEnable = updatedSetting.isPushNotificationNewHiEnable
                userSetting.isPushNotificationNewLikeEnable = updatedSetting.isPushNotificationNewLikeEnable
                userSetting.isPushNotificationNewMessageEnable = updatedSetting.isPushNotificationNewMessageEnable
            }
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserReloadedEvent?) {
        // Replaces the copy with a fresh load, discarding an unsaved religion. hasChanges is not
        // recalculated here.
        userLiveData.postValue(userRepository.getUserWithDefaults() ?: User())
    }
}
