/*
 * Lets a screen edit the languages the user knows. setLanguagesIKnow stores the chosen values on
 * the user in userLiveData, compares them with the cached user's list and emits whether they
 * differ. confirmChanges emits the user for confirmation only when they differ. The screen reports
 * the save result through onSaveResult, which re-runs the comparison or emits the error. EventBus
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
 * Our ViewModel for activity LanguagesIKnow
 */
class EditProfileLanguagesIKnowViewModel(application: Application, private val userRepository: UserRepository) : AndroidViewModel(application) {
    val userLiveData = MutableLiveData<User>()

    val languagesChangedEvent = SingleLiveEvent<Boolean>()
    val confirmEvent = SingleLiveEvent<User>()
    val errorEvent = SingleLiveEvent<String>()

    private var languagesChanged = false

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
     * The casts require both language lists to be an ArrayList or null, and TwineUtils decides
     * equality. The flag is emitted on every call, whether true or false, so the screen can both
     * enable and disable its save action.
     */
    private fun updateChangedFlag() {
        val userCached = UserDataManager.getCachedUser()
        languagesChanged = false
        if (!TwineUtils.areStringListsEqual(userCached?.languagesIKnow as ArrayList<String>?, userLiveData.value?.languagesIKnow as ArrayList<String>?)) {
            languagesChanged = true
        }
        languagesChangedEvent.value = languagesChanged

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

    val languagesChangedEvent2: SingleLiveEvent<Boolean>
        get() = languagesChangedEvent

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

    /**
     * Keeps only each property's value string; for example, properties with values "en" and "fr"
     * become ["en", "fr"] in a new list.
     */
    fun setLanguagesIKnow(languagesIKnow: ArrayList<UserProfileProperty>) {
        userLiveData.value?.languagesIKnow = ArrayList(languagesIKnow.map {
            it.value
        })
        updateChangedFlag()
    }

    /**
     * Copies profile text fields from the cached user in place without touching languagesIKnow or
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
     * Copies only the enter-to-send and push-notification flags, so pending languages are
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
     * Reload drops pending languages but leaves languagesChanged as it was, so confirmChanges may
     * still emit until the next comparison.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserReloadedEvent?) {
        val user = userRepository.getUserWithDefaults()
        userLiveData.value = user ?: User()
    }

    /**
     * languagesChanged starts false, so nothing is emitted until setLanguagesIKnow or a successful
     * save has compared the lists.
     */
    fun confirmChanges() {
        if (languagesChanged) {
            confirmEvent.value = userLiveData.value
        }
    }
}
