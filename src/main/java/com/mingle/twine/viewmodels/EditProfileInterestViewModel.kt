/*
 * Lets a screen edit the user's interests. setInterests stores a new list on the user in
 * userLiveData, compares it with the cached user's interests and emits whether they differ.
 * confirmChanges emits the user for confirmation only when they differ. The screen reports the
 * save result through onSaveResult, which re-runs the comparison or emits the error. EventBus
 * handlers, registered in init and removed in onCleared, pull changes made on other screens into
 * the user.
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
 * ViewModel for editing the user's interests
 */
class EditProfileInterestViewModel(application: Application, private val userRepository: UserRepository) : AndroidViewModel(application) {
    val userLiveData = MutableLiveData<User>()

    val interestsChangedEvent = SingleLiveEvent<Boolean>()
    val confirmEvent = SingleLiveEvent<User>()
    val errorEvent = SingleLiveEvent<String>()

    private var interestsChanged = false

    /**
     * Registration pairs with onCleared, and the isRegistered check avoids registering twice. A
     * null repository user falls back to an empty User.
     */
    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val user = userRepository.getUserWithDefaults()
        userLiveData.value = user ?: User()
    }

    /**
     * The casts require both interest lists to be an ArrayList or null, and TwineUtils decides
     * equality. The flag is emitted on every call, whether true or false, so the screen can both
     * enable and disable its save action.
     */
    private fun updateChangedFlag() {
        val userCached = UserDataManager.getCachedUser()
        interestsChanged = false
        if (!TwineUtils.arePropertyListsEqual(userCached?.interests as ArrayList<UserProfileProperty>?, userLiveData.value?.interests as ArrayList<UserProfileProperty>?)) {
            interestsChanged = true
        }
        interestsChangedEvent.value = interestsChanged

    }

    override fun onCleared() {
        super.onCleared()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    val userLiveData2: MutableLiveData<User>
        get() = userLiveData

    val errorEvent2: SingleLiveEvent<String>
        get() = errorEvent

    val interestsChangedEvent2: SingleLiveEvent<Boolean>
        get() = interestsChangedEvent

    val confirmEvent2: SingleLiveEvent<User>
        get() = confirmEvent

    /**
     * On success the lists are compared again with the cached user, so the flag follows whatever
     * the cache holds after the save.
     */
    fun onSaveResult(isSuccessful: Boolean, errorMessage: String?) {
        if (isSuccessful) {
            updateChangedFlag()
        } else {
            errorEvent.value = errorMessage
        }
    }

    fun setInterests(interests: ArrayList<UserProfileProperty>) {
        // Wraps the list in a new ArrayList, so later changes to the caller's list do not reach
        // the user.
        userLiveData.value?.interests = ArrayList<UserProfileProperty?>(interests)
        updateChangedFlag()
    }

    /**
     * Copies profile text fields from the cached user in place without touching interests or
     * reassigning userLiveData.value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoUpdatedEvent) {
        UserDataManager.getCachedUser()?.let { latestUser ->
            userLiveData.value?.email = latestUser.email
            userLiveData.value?.aboutMe = latestUser.aboutMe
            userLiveData.value?.profession = latestUser.profession
            userLiveData.value?.education = latestUser.educationDegree?.value
            userLiveData.value?.educationDegree = latestUser.educationDegree
        }
    }

    /**
     * Copies only the enter-to-send and push-notification flags, so pending interests are
     * unaffected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserSetttingUpdatedEvent) {
        userLiveData.value?.userSetting?.let {
            UserDataManager.getCachedUser()?.userSetting?.let { latestUserSetting ->
                it.isEnterToSend = latestUserSetting.isEnterToSend
                it.isPushNotificationNewPromotionEnable = latestUserSetting.isPushNotificationNewPromotionEnable
                it.isPushNotificationNewHiEnable = latestUserSetting.isPushNotificationNewHiEnable
                it.isPushNotificationNewLikeEnable = latestUserSetting.isPushNotificationNewLikeEnable
                it.isPushNotificationNewMessageEnable = latestUserSetting.isPushNotificationNewMessageEnable
            }
        }
    }

    /**
     * Reload drops pending interests but leaves interestsChanged as it was, so confirmChanges may
     * still emit until the next comparison.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserReloadedEvent?) {
        val user = userRepository.getUserWithDefaults()
        userLiveData.value = user ?: User()
    }

    /**
     * interestsChanged starts false, so nothing is emitted until setInterests or a successful save
     * has compared the lists.
     */
    fun confirmChanges() {
        if (interestsChanged) {
            confirmEvent.value = userLiveData.value
        }
    }
}
