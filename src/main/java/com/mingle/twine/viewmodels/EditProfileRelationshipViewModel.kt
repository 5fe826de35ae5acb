/*
 * Holds an editable copy of the user for the lookingFor and iAmHereFor fields. After each setter
 * call it compares the copy with UserDataManager.getCachedUser() and posts on hasChangesEvent
 * whether they differ. The copy comes from userRepository at construction and is replaced on
 * UserReloadedEvent. Two other bus handlers refresh unrelated fields from the cache.
 * publishIfChanged emits the copy on saveEvent only after a comparison found a difference, and
 * handleResult re-compares on a successful save or posts the error otherwise.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.User
import com.mingle.twine.models.UserProfileProperty
import com.mingle.twine.models.eventbus.UserInfoUpdatedEvent
import com.mingle.twine.models.eventbus.UserReloadedEvent
import com.mingle.twine.models.eventbus.UserSetttingUpdatedEvent
import com.mingle.twine.repository.UserRepository
import com.mingle.twine.utils.SingleLiveEvent
import com.mingle.twine.utils.TwineUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Keeps an editable copy of the user for lookingFor and iAmHereFor and compares it with
 * UserDataManager.getCachedUser().
 */
class EditProfileRelationshipViewModel(application: Application, private val userRepository: UserRepository) : AndroidViewModel(application) {
    /**
     * Setters mutate the User object held here rather than posting a new one, so observers see
     * only full replacements.
     */
    val userLiveData = MutableLiveData<User>()
    val hasChangesEvent = SingleLiveEvent<Boolean?>()
    val saveEvent = SingleLiveEvent<User?>()

    val errorEvent = SingleLiveEvent<String?>()
    /**
     * Flag from the latest checkChanges, read by publishIfChanged. It stays false until the first
     * comparison.
     */
    private var hasChanges = false

    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The value arrives asynchronously on the main thread, so it is null right after
        // construction, and early setter calls are dropped by the ?. chain.
        userLiveData.postValue(userRepository.getUserWithDefaults() ?: User())
    }

    // Compares the edited user with the cached one and reports whether anything differs
    private fun checkChanges() {
        val updatedUser: User? = UserDataManager.getCachedUser()
        // Cleared before comparing, so undoing an edit turns the flag off again.
        hasChanges = false

        // Nulls become "" on both sides. For example, a cached null and an edited "" both compare
        // as "" and count as unchanged.
        if ((updatedUser?.lookingFor ?: "") != (userLiveData.value?.lookingFor ?: "")) {
            hasChanges = true
        }
        // The list comparison runs even if lookingFor already differs. It goes through
        // TwineUtils.arePropertyListsEqual rather than plain equality.
        if (!TwineUtils.arePropertyListsEqual(updatedUser?.iAmHereFor as ArrayList<UserProfileProperty>?, userLiveData.value?.iAmHereFor as ArrayList<UserProfileProperty>?)) {
            hasChanges = true
        }

        hasChangesEvent.postValue(hasChanges)
    }

    /**
     * A successful save triggers a fresh comparison against the current cache. A failure posts the
     * message and leaves hasChanges untouched.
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
        // Removes this instance from the default bus, so cleared models receive no more events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    fun setIAmHereFor(iAmHereFor: ArrayList<UserProfileProperty?>) {
        userLiveData.value?.iAmHereFor = iAmHereFor
        checkChanges()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoUpdatedEvent) {
        // Refreshes email, aboutMe, profession and education from the cache without touching the
        // relationship fields being edited. No comparison follows.
        val updatedUser: User? = UserDataManager.getCachedUser()
        if (updatedUser != null) {
            userLiveData.value?.email = updatedUser.email
            userLiveData.value?.aboutMe = updatedUser.aboutMe
            userLiveData.value?.profession = updatedUser.profession
            userLiveData.value?.education = updatedUser.educationDegree?.value
            userLiveData.value?.educationDegree = updatedUser.educationDegree
        }
    }

    fun setLookingFor(lookingForInfo: UserProfileProperty) {
        // Both lookingFor and lookingForInfo are updated, but checkChanges compares only
        // lookingFor.
        userLiveData.value?.lookingFor = lookingForInfo.value
        userLiveData.value?.lookingForInfo = lookingForInfo
        checkChanges()
    }

    /**
     * Emits the edited user when the last check found a difference.
     */
    fun publishIfChanged() {
        if (hasChanges) {
            saveEvent.postValue(userLiveData.value)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserSetttingUpdatedEvent) {
        // Copies the five flags into the copy's current settings object, skipping the copy if
        // either side has no settings.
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
        // Swaps in a freshly loaded user and discards pending edits. hasChanges still holds the
        // earlier result.
        userLiveData.postValue(userRepository.getUserWithDefaults() ?: User())
    }
}
