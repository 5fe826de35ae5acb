/*
 * Holds an editable copy of the user for the drink, smoke, exercise, dietary preference, sleeping
 * habit and favorite pets fields. Each setter writes into that copy and then compares it with
 * UserDataManager.getCachedUser(), posting the result on hasChangesEvent. The copy is loaded from
 * userRepository at construction and again on UserReloadedEvent. Two other bus handlers copy
 * unrelated fields from the cache into the copy. The screen calls publishIfChanged to receive the
 * user on saveEvent, then reports the save outcome through handleResult.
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
 * Keeps an editable copy of the user for the lifestyle fields and compares it with
 * UserDataManager.getCachedUser() to decide whether a save is needed.
 */
class EditProfileLifestyleViewModel(application: Application, private val userRepository: UserRepository) : AndroidViewModel(application) {
    /**
     * The edited copy. Setters change the held User in place without posting, so observers hear
     * only about whole-user replacements, not about single field edits.
     */
    val userLiveData = MutableLiveData<User>()
    val hasChangesEvent = SingleLiveEvent<Boolean?>()
    val saveEvent = SingleLiveEvent<User?>()

    val errorEvent = SingleLiveEvent<String?>()
    /**
     * Result of the most recent checkChanges. It stays false until a setter or a successful
     * handleResult runs, so publishIfChanged posts nothing before then.
     */
    private var hasChanges = false

    init {
        // The isRegistered guard avoids registering the same instance twice with the default bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // postValue delivers on the main thread later, so value is still null right after
        // construction. A setter called before delivery changes nothing because of the ?. chain.
        userLiveData.postValue(userRepository.getUserWithDefaults() ?: User())
    }

    // Compares the edited user with the cached one and reports whether anything differs
    private fun checkChanges() {
        val updatedUser: User? = UserDataManager.getCachedUser()
        // Reset first, so that reverting an edit back to the cached value clears the flag on the
        // next check.
        hasChanges = false

        // A null on either side becomes "" before comparing, so a cached null and an edited null
        // count as equal. The else-if chain stops at the first differing field, since one
        // difference is enough.
        if ((updatedUser?.drink ?: "") != (userLiveData.value?.drink ?: "")) {
            hasChanges = true
        } else if ((updatedUser?.smoke ?: "") != (userLiveData.value?.smoke ?: "")) {
            hasChanges = true
        } else if ((updatedUser?.exercise ?: "") != (userLiveData.value?.exercise ?: "")) {
            hasChanges = true
        } else if ((updatedUser?.dietaryPreference ?: "") != (userLiveData.value?.dietaryPreference ?: "")) {
            hasChanges = true
        } else if ((updatedUser?.sleepingHabit ?: "") != (userLiveData.value?.sleepingHabit ?: "")) {
            hasChanges = true
        }
        // The pet list sits outside the else-if chain and is compared through
        // TwineUtils.arePropertyListsEqual, so it is checked even when a field above already
        // differs.
        if (!TwineUtils.arePropertyListsEqual(updatedUser?.favoritePets as ArrayList<UserProfileProperty>?, userLiveData.value?.favoritePets as ArrayList<UserProfileProperty>?)) {
            hasChanges = true
        }

        hasChangesEvent.postValue(hasChanges)
    }

    /**
     * On success the copy is compared again with whatever the cache now holds. On failure only the
     * message is posted, and hasChanges keeps its last value.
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
        // Unregistering drops the bus's reference to this cleared model, so no handler runs
        // afterwards.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun setDietaryPreference(dietaryPreference: UserProfileProperty) {
        userLiveData.value?.dietaryPreference = dietaryPreference
        checkChanges()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoUpdatedEvent) {
        // Copies only profile text fields from the cache, leaving the lifestyle fields under edit
        // untouched. It does not rerun checkChanges.
        val updatedUser: User? = UserDataManager.getCachedUser()
        if (updatedUser != null) {
            userLiveData.value?.email = updatedUser.email
            userLiveData.value?.aboutMe = updatedUser.aboutMe
            userLiveData.value?.profession = updatedUser.profession
            // education is taken from educationDegree?.value, so the two fields agree after the
            // copy.
            userLiveData.value?.education = updatedUser.educationDegree?.value
            userLiveData.value?.educationDegree = updatedUser.educationDegree
        }
    }

    fun setDrink(drink: UserProfileProperty) {
        userLiveData.value?.drink = drink
        checkChanges()
    }

    fun setExercise(exercise: UserProfileProperty) {
        userLiveData.value?.exercise = exercise
        checkChanges()
    }

    fun setFavoritePets(favoritePets: ArrayList<UserProfileProperty?>) {
        userLiveData.value?.favoritePets = favoritePets
        checkChanges()
    }

    fun setSleepingHabit(sleepingHabit: UserProfileProperty) {
        userLiveData.value?.sleepingHabit = sleepingHabit
        checkChanges()
    }

    fun setSmoke(smoke: UserProfileProperty) {
        userLiveData.value?.smoke = smoke
        checkChanges()
    }

    /**
     * Publishes the edited user only when the last comparison found a difference.
     */
    fun publishIfChanged() {
        if (hasChanges) {
            saveEvent.postValue(userLiveData.value)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserSetttingUpdatedEvent) {
        // The five flags are written into the copy's existing settings object, and only when both
        // the copy and the cache have settings.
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
        // Replaces the whole copy, discarding unsaved edits. hasChanges is not recomputed here, so
        // it keeps the value from the last check.
        userLiveData.postValue(userRepository.getUserWithDefaults() ?: User())
    }
}
