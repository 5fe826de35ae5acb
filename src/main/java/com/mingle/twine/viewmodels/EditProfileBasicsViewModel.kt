/*
 * Holds an editable copy of the user's basic profile fields and tells the screen whether it
 * differs from the cached user. Each setter changes the User held in userData in place and then
 * runs checkForChanges, which compares it against UserDataManager's cached user and emits
 * changedEvent. publishSaveIfChanged emits saveEvent with the edited user only when the latest
 * comparison found a difference. The screen reports the save outcome through onSaveResult, which
 * either reruns the comparison or emits errorEvent. EventBus subscriptions, registered in init and
 * removed in onCleared, pull updated info, settings or a fully reloaded user into the edited copy.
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

class EditProfileBasicsViewModel(application: Application, private val userRepository: UserRepository) : AndroidViewModel(application) {
    // data
    private val userData: MutableLiveData<User> = MutableLiveData()
    /**
     * Result of the latest checkForChanges; it stays false until a setter or onSaveResult runs
     * that check, so publishSaveIfChanged does nothing before any edit.
     */
    private var hasChanges = false

    //Events
    private val changedEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val saveEvent: SingleLiveEvent<User> = SingleLiveEvent()
    private val errorEvent: SingleLiveEvent<String> = SingleLiveEvent()

    // LiveData
    fun getChangedEvent(): SingleLiveEvent<Boolean> {
        return changedEvent
    }

    fun getSaveEvent(): SingleLiveEvent<User> {
        return saveEvent
    }

    fun getErrorEvent(): SingleLiveEvent<String> {
        return errorEvent
    }

    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // get user
        val user = userRepository.getUserWithDefaults()
        // A null from the repository becomes an empty User, so the setters always have an object
        // to write into.
        userData.setValue(user ?: User())
    }

    private fun checkForChanges() {
        val cachedUser = UserDataManager.getCachedUser()
        val currentUser = userData.value
        hasChanges = false
        // A null on either side counts as 0 or empty, so a cached heightCm of null and an edited
        // heightCm of 0 are equal and add no change. hasChanges is reset above and only OR-ed with
        // later checks, so any single difference keeps it true.
        hasChanges = hasChanges or !((cachedUser?.heightCm ?: 0) == (currentUser?.heightCm ?: 0)
                && (cachedUser?.heightInches ?: 0) == (currentUser?.heightInches ?: 0)
                && (cachedUser?.bodyType ?: "") == (currentUser?.bodyType ?: "")
                && (cachedUser?.maritalStatus ?: "") == (currentUser?.maritalStatus ?: "")
                && (cachedUser?.haveChildren ?: "") == (currentUser?.haveChildren ?: "")
                && (cachedUser?.wantChildren ?: "") == (currentUser?.wantChildren ?: "")
                && (cachedUser?.profession ?: "") == (currentUser?.profession ?: "")
                && (cachedUser?.educationDegree ?: "") == (currentUser?.educationDegree ?: "")
                && (cachedUser?.zodiac ?: "") == (currentUser?.zodiac ?: "")
                && (cachedUser?.personalityType ?: "") == (currentUser?.personalityType ?: ""))
        // Ethnicities are compared through ethnicitiesInfo only; the plain ethnicities list that
        // setEthnicities also writes is not checked.
        hasChanges = hasChanges or !TwineUtils.arePropertyListsEqual(cachedUser?.ethnicitiesInfo as ArrayList<UserProfileProperty>?, currentUser?.ethnicitiesInfo as ArrayList<UserProfileProperty>?)
        hasChanges = hasChanges or !TwineUtils.arePropertyListsEqual(cachedUser?.interests as ArrayList<UserProfileProperty>?, currentUser?.interests as ArrayList<UserProfileProperty>?)
        hasChanges = hasChanges or !TwineUtils.arePropertyListsEqual(cachedUser?.loveLanguages as ArrayList<UserProfileProperty>?, currentUser?.loveLanguages as ArrayList<UserProfileProperty>?)
        changedEvent.setValue(hasChanges)
    }

    fun publishSaveIfChanged() {
        // Sends the same User instance held in userData, not a copy, so later setters also change
        // the object the observer received.
        if (hasChanges) saveEvent.setValue(userData.value)
    }

    override fun onCleared() {
        super.onCleared()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun getUser(): MutableLiveData<User> {
        return userData
    }

    fun onSaveResult(isSuccessful: Boolean, errorMessage: String?) {
        if (isSuccessful) {
            // On success the comparison runs again against whatever the cached user now holds,
            // which refreshes the changed flag.
            checkForChanges()
        } else {
            errorEvent.setValue(errorMessage)
        }
    }

    fun setBodyType(bodyType: UserProfileProperty) {
        // Setters change the User in place without calling setValue, so observers of getUser are
        // not notified; only changedEvent fires.
        val user = userData.value
        user?.bodyType = bodyType
        checkForChanges()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoUpdatedEvent) {
        val cachedUser = UserDataManager.getCachedUser()
        if (cachedUser != null) {
            userData.value?.email = cachedUser.email
            userData.value?.aboutMe = cachedUser.aboutMe
            userData.value?.profession = cachedUser.profession
            // education holds the plain value of educationDegree, matching what setEducation
            // writes. No comparison runs here, so changedEvent is not emitted again.
            userData.value?.education = cachedUser.educationDegree?.value
            userData.value?.educationDegree = cachedUser.educationDegree
        }
    }

    fun setEducation(education: UserProfileProperty) {
        userData.value?.educationDegree = education
        userData.value?.education = education.value
        checkForChanges()
    }

    fun setEthnicities(ethnicities: ArrayList<UserProfileProperty>) {
        userData.value?.ethnicitiesInfo = ArrayList<UserProfileProperty?>(ethnicities)
        // Both the property list and a list of its values are stored; each new ArrayList copies
        // the caller's list, so later edits to that list don't reach the user.
        userData.value?.ethnicities = ArrayList(ethnicities.map { it.value })
        checkForChanges()
    }

    fun setHaveChildren(haveChildren: UserProfileProperty) {
        userData.value?.haveChildren = haveChildren
        checkForChanges()
    }

    fun setHeight(height: Float) {
        userData.value?.height = height
        // For a US user, setHeight(70f) sets height and heightInches to 70 with units "inches";
        // for any other country, setHeight(170f) sets heightCm to 170 with "cm". Only the field
        // for the chosen unit changes, and the other keeps its old value.
        if ("US" == userData.value?.getCountryCode()) {
            userData.value?.heightInches = height
            userData.value?.unitsOfHeight="inches"

        } else {
            userData.value?.heightCm = height
            userData.value?.unitsOfHeight="cm"
        }
        checkForChanges()
    }

    fun setLoveLanguages(loveLanguages: ArrayList<UserProfileProperty>) {
        userData.value?.loveLanguages = ArrayList<UserProfileProperty?>(loveLanguages)
        checkForChanges()
    }

    fun setMaritalStatus(maritalStatus: UserProfileProperty) {
        userData.value?.maritalStatus = maritalStatus
        checkForChanges()
    }

    fun setPersonalityType(personalityType: UserProfileProperty) {
        userData.value?.personalityType = personalityType
        checkForChanges()
    }

    fun setProfession(profession: String?) {
        userData.value?.profession = profession
        checkForChanges()
    }

    fun setWantChildren(wantChildren: UserProfileProperty) {
        userData.value?.wantChildren = wantChildren
        checkForChanges()
    }

    fun setZodiac(zodiac: UserProfileProperty) {
        userData.value?.zodiac = zodiac
        checkForChanges()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserSetttingUpdatedEvent) {
        // Settings are copied only when both the edited user and the cached user already have a
        // setting object; otherwise nothing changes.
        if (userData.value?.userSetting != null) {
            val cachedUser = UserDataManager.getCachedUser()
            val cachedSetting = cachedUser?.userSetting
            if (cachedSetting != null) {
                userData.value?.userSetting?.isEnterToSend = cachedSetting.isEnterToSend
                userData.value?.userSetting?.isPushNotificationNewPromotionEnable = cachedSetting.isPushNotificationNewPromotionEnable
                userData.value?.userSetting?.isPushNotificationNewHiEnable = cachedSetting.isPushNotificationNewHiEnable
                userData.value?.userSetting?.isPushNotificationNewLikeEnable = cachedSetting.isPushNotificationNewLikeEnable
                userData.value?.userSetting?.isPushNotificationNewMessageEnable = cachedSetting.isPushNotificationNewMessageEnable
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserReloadedEvent?) {
        // Replaces the edited user with a fresh copy from the repository, dropping unsaved edits;
        // hasChanges is not recomputed here.
        userData.setValue(userRepository.getUserWithDefaults() ?: User())
    }

}
