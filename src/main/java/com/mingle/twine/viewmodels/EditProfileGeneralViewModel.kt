/*
 * Backs a profile screen that edits name, email, age and the public show-age setting. It loads a
 * user into userLiveData and takes edits through the update and set methods. After each edit it
 * re-checks the fields and compares them with the cached user to decide whether saving is allowed.
 * Saving is a two-step flow driven by the screen: continueAfterCheck emits either the show-age
 * setting or the user to confirm, and the result callbacks then move on, re-check, or emit an
 * error. EventBus handlers pull changes made elsewhere into the edited user.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.mingle.global.utils.date.DateTimeUtil
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.data.UserSharedPrefs
import com.mingle.twine.models.User
import com.mingle.twine.models.UserSetting
import com.mingle.twine.models.eventbus.FetchingLocationEvent
import com.mingle.twine.models.eventbus.UserInfoUpdatedEvent
import com.mingle.twine.models.eventbus.UserReloadedEvent
import com.mingle.twine.models.eventbus.UserSetttingUpdatedEvent
import com.mingle.twine.repository.UserRepository
import com.mingle.twine.utils.SingleLiveEvent
import com.mingle.twine.utils.TwineUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditProfileGeneralViewModel(application: Application, private val userRepository: UserRepository) : AndroidViewModel(application) {
    val userLiveData = MutableLiveData<User>()
    val ageInvalidLiveData = MutableLiveData<Boolean>()
    val emailInvalidLiveData = MutableLiveData<Boolean>()

    val canSaveEvent = SingleLiveEvent<Boolean>()
    val confirmUserEvent = SingleLiveEvent<User>()
    val showAgeSettingEvent = SingleLiveEvent<UserSetting>()
    val successEvent = SingleLiveEvent<Boolean>()
    val fetchingLocationEvent = SingleLiveEvent<FetchingLocationEvent>()
    val errorEvent = SingleLiveEvent<String>()

    /**
     * These flags hold the results of the last refreshValidation run. continueAfterCheck and
     * onAgeUpdateResult read the two changed flags, so those flags only reflect edits made up to
     * the last refresh.
     */
    private var nameInvalid = false
    private var emailInvalid = false
    private var ageInvalid = false
    private var showAgeChanged = false
    private var otherFieldsChanged = false

    /**
     * The isRegistered check avoids the exception EventBus throws on double registration, and
     * onCleared undoes the registration so the bus stops holding this ViewModel. A null repository
     * user falls back to an empty User, so the edit methods have an object to change.
     */
    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val user = userRepository.getUserWithDefaults()
        userLiveData.value = user ?: User()
    }

    private fun updateYearOfBirth(newYearOfBirth: Int) {
        userLiveData.value?.yearOfBirth = newYearOfBirth
        refreshValidation()
    }

    /**
     * Every validity and change flag is recomputed from scratch on each call. The change flags are
     * reset first because undoing an edit must turn them back to false.
     */
    private fun refreshValidation() {
        val userCached = UserDataManager.getCachedUser()
        showAgeChanged = false
        otherFieldsChanged = false
        userLiveData.value?.let {
            val nameLen = it.name?.length ?: 0
            // Names of 3 to 40 characters pass; for example "Al" (length 2), an empty name or a
            // null name fails.
            this.nameInvalid = TextUtils.isEmpty(it.name) || nameLen < 3 || nameLen > 40
            this.emailInvalid = !isEmailValid(it.email)
            // Age is derived from the stored year. A year of 0, stored for an empty or unparsable
            // age, gives an age equal to the current year, and that value is then tested against
            // the configured range.
            this.ageInvalid = !isAgeInRange(DateTimeUtil.getCurrentYear() - it.yearOfBirth)
        }
        // With no cached user the left side is null, so any non-null edited setting counts as a
        // change.
        if (userCached?.userSetting?.isPublicProfileShowAge != userLiveData.value?.userSetting?.isPublicProfileShowAge) {
            showAgeChanged = true
        }
        // Null names and emails are treated as empty, so null versus "" is not a change.
        // yearOfBirth has no such default, so a missing cached user marks the fields as changed.
        if ((userCached?.name ?: "") != (userLiveData.value?.name ?: "")
                || userCached?.yearOfBirth != userLiveData.value?.yearOfBirth
                || (userCached?.email ?: "") != (userLiveData.value?.email ?: "")) {
            otherFieldsChanged = true
        }

        ageInvalidLiveData.value = ageInvalid
        emailInvalidLiveData.value = emailInvalid
        // Saving is allowed only when all three checks pass and at least one change exists; a
        // valid but unchanged profile stays disabled.
        canSaveEvent.value = !nameInvalid && !emailInvalid
                && !ageInvalid && (showAgeChanged || otherFieldsChanged)
    }

    /**
     * A null or empty email is invalid without calling TwineUtils.
     */
    private fun isEmailValid(email: String?): Boolean {
        return email?.run {
            isNotEmpty() && TwineUtils.isValidEmail(this)
        } ?: false
    }

    /**
     * Both bounds are inclusive and are read from UserSharedPrefs on each call.
     */
    private fun isAgeInRange(age: Int): Boolean {
        return age >= UserSharedPrefs.getInstance().getMinAge(getApplication()) &&
                age <= UserSharedPrefs.getInstance().getMaxAge(getApplication())
    }

    fun setPublicProfileShowAge(isChecked: Boolean) {
        userLiveData.value?.userSetting?.isPublicProfileShowAge = isChecked
        refreshValidation()
    }

    /**
     * Turns typed age into a birth year. With current year Y, "30" stores Y − 30, while empty or
     * non-numeric text such as "3a" stores 0.
     */
    fun updateAge(ageStr: String) {
        if (TextUtils.isEmpty(ageStr)) {
            updateYearOfBirth(0)
            return
        }
        try {
            val age = Integer.parseInt(ageStr)
            updateYearOfBirth(DateTimeUtil.getCurrentYear() - age)
        } catch (ex: NumberFormatException) {
            updateYearOfBirth(0)
        }
    }

    fun updateEmail(email: String?) {
        userLiveData.value?.email = email ?: ""
        refreshValidation()
    }

    fun updateName(userName: String) {
        userLiveData.value?.name = userName
        refreshValidation()
    }

    override fun onCleared() {
        super.onCleared()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    val ageInvalidLiveData2: MutableLiveData<Boolean>
        get() = ageInvalidLiveData

    val userLiveData2: MutableLiveData<User>
        get() = userLiveData

    val emailInvalidLiveData2: MutableLiveData<Boolean>
        get() = emailInvalidLiveData

    val fetchingLocationEvent2: SingleLiveEvent<FetchingLocationEvent>
        get() = fetchingLocationEvent

    val successEvent2: SingleLiveEvent<Boolean>
        get() = successEvent

    val errorEvent2: SingleLiveEvent<String>
        get() = errorEvent

    val canSaveEvent2: SingleLiveEvent<Boolean>
        get() = canSaveEvent

    val confirmUserEvent2: SingleLiveEvent<User>
        get() = confirmUserEvent

    val showAgeSettingEvent2: SingleLiveEvent<UserSetting>
        get() = showAgeSettingEvent

    fun notifySuccess() {
        successEvent.value = true
    }

    /**
     * On success the flags are recomputed against the cached user, so the save state follows
     * whatever the cache now holds.
     */
    fun onUpdateResult(isSuccessful: Boolean, errorMessage: String?) {
        if (isSuccessful) {
            refreshValidation()
        } else {
            errorEvent.value = errorMessage
        }
    }

    /**
     * Called after the show-age setting is saved. If name, email or age also changed, the flow
     * continues by asking to confirm the user; otherwise the flags are refreshed.
     */
    fun onAgeUpdateResult(isSuccessful: Boolean, errorMessage: String?) {
        if (isSuccessful) {
            if (otherFieldsChanged) {
                confirmUserEvent.value = userLiveData.value
            } else {
                refreshValidation()
            }
        } else {
            errorEvent.value = errorMessage
        }
    }

    /**
     * A show-age change takes precedence; when both kinds changed, the other fields are reached
     * later through onAgeUpdateResult. Nothing is emitted when neither flag is set, or when
     * showAgeChanged is set but the user has no setting.
     */
    fun continueAfterCheck() {
        when {
            showAgeChanged -> {
                userLiveData.value?.userSetting?.let {
                    showAgeSettingEvent.value = it
                }
            }
            otherFieldsChanged -> {
                confirmUserEvent.value = userLiveData.value
            }
        }
    }

    /**
     * MAIN delivery matters because LiveData.value may only be set on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FetchingLocationEvent) {
        fetchingLocationEvent.value = event
    }

    /**
     * Overwrites email, about-me, profession and both education fields from the cached user in
     * place. userLiveData.value is not reassigned and refreshValidation is not run.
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
     * Copies only the enter-to-send and push-notification flags, so a pending
     * isPublicProfileShowAge edit is kept.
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
     * Replaces the whole edited user and drops unsaved edits; the flags keep their last
     * refreshValidation values until the next edit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserReloadedEvent?) {
        val user = userRepository.getUserWithDefaults()
        userLiveData.value = user ?: User()
    }
}
