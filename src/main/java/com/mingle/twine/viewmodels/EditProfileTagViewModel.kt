/*
 * Holds an editable copy of the user for a tag-editing screen and reports whether its tags differ
 * from the user cached in UserDataManager. The copy comes from the repository on creation and on
 * each UserReloadedEvent. UserInfoUpdatedEvent and UserSetttingUpdatedEvent copy selected fields
 * from the cached user into the copy. updateTags and a successful handleSaveResult both rerun the
 * tag comparison, which sets hasChanges and emits it on hasChangesEvent. notifyIfChanged later
 * emits the edited user only if that last comparison found a difference.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.User
import com.mingle.twine.models.UserTag
import com.mingle.twine.models.eventbus.UserInfoUpdatedEvent
import com.mingle.twine.models.eventbus.UserReloadedEvent
import com.mingle.twine.models.eventbus.UserSetttingUpdatedEvent
import com.mingle.twine.repository.UserRepository
import com.mingle.twine.utils.SingleLiveEvent
import com.mingle.twine.utils.TwineUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditProfileTagViewModel(
    application: Application,
    private val userRepository: UserRepository
) :
    AndroidViewModel(application) {

    val userLiveData = MutableLiveData<User>()
    val hasChangesEvent = SingleLiveEvent<Boolean>()
    val userSavedEvent = SingleLiveEvent<User>()
    val errorEvent = SingleLiveEvent<String>()

    /**
     * Result of the latest tag comparison. It stays false until checkTagsChanged first runs, so
     * notifyIfChanged emits nothing before then.
     */
    private var hasChanges = false

    init {
        // The default EventBus throws when an object registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Falls back to an empty User so the LiveData always holds a value.
        userLiveData.value = userRepository.getUserWithDefaults() ?: User()
    }

    /**
     * On success the edited copy is compared again with the cached user. On failure only the
     * message is forwarded, and hasChanges keeps its last value.
     */
    fun handleSaveResult(isSuccessful: Boolean, errorMessage: String?) {
        if (isSuccessful) {
            checkTagsChanged()
        } else {
            errorEvent.value = errorMessage
        }
    }

    fun updateTags(tags: ArrayList<UserTag>) {
        // Copies the list, so later changes to the caller's list do not reach the user's tags.
        userLiveData.value?.tags = ArrayList<UserTag?>(tags)
        // An empty list sets the delete-all flag to true, and a list of one or more tags sets it
        // to false.
        userLiveData.value?.setDeleteAllTags(tags.isEmpty())
        checkTagsChanged()
    }

    private fun checkTagsChanged() {
        val userNew = UserDataManager.getCachedUser()
        // Reset before comparing, so a match clears a difference found earlier.
        hasChanges = false

        // hasChanges becomes true only when areTagListsEqual reports the cached and edited tag
        // lists as unequal. Either list may be null.
        if (!TwineUtils
                .areTagListsEqual(userNew?.tags as ArrayList<UserTag>?, userLiveData.value?.tags as ArrayList<UserTag>?)
        ) {
            hasChanges = true
        }
        hasChangesEvent.value = hasChanges
    }

    /**
     * Emits the edited user if it differs from the cached one.
     */
    fun notifyIfChanged() {
        if (hasChanges) {
            userSavedEvent.value = userLiveData.value
        }
    }

    override fun onCleared() {
        super.onCleared()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoUpdatedEvent) {
        // Without a cached user nothing is copied. Only these fields are refreshed, so edited tags
        // survive, and a null educationDegree sets both education fields to null.
        val user = UserDataManager.getCachedUser() ?: return
        userLiveData.value?.email = user.email
        userLiveData.value?.aboutMe = user.aboutMe
        userLiveData.value?.profession = user.profession
        userLiveData.value?.education = user.educationDegree?.value
        userLiveData.value?.educationDegree = user.educationDegree
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserSetttingUpdatedEvent) {
        // Both settings objects must exist. The copy's settings are changed in place, which does
        // not notify LiveData observers.
        val settingsNew = userLiveData.value?.userSetting ?: return
        val settingsChanged =
            UserDataManager.getCachedUser()?.userSetting ?: return

        settingsNew.isEnterToSend = settingsChanged.isEnterToSend
        settingsNew.isPushNotificationNewPromotionEnable =
            settingsChanged.isPushNotificationNewPromotionEnable
        settingsNew.isPushNotificationNewHiEnable =
            settingsChanged.isPushNotificationNewHiEnable
        settingsNew.isPushNotificationNewLikeEnable =
            settingsChanged.isPushNotificationNewLikeEnable
        settingsNew.isPushNotificationNewMessageEnable =
            settingsChanged.isPushNotificationNewMessageEnable
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserReloadedEvent?) {
        // Replaces the edited copy, which drops unsaved tag edits, and does not recompute
        // hasChanges.
        userLiveData.value = userRepository.getUserWithDefaults() ?: User()
    }
}
