/*
 * Holds an editable copy of the user for the profile-editing screen and tracks whether its
 * about-me text differs from the user cached in UserDataManager. setPrimaryMedia writes to both
 * the copy and the cached user. removeMedia changes and persists only the cached user, and
 * syncMediaFromUser pulls its media lists back into the copy. Question-and-answer edits change the
 * copy and emit it on userSavedEvent right away. About-me edits and successful saves rerun the
 * about-me comparison that feeds hasChangesEvent, isChanged and notifyIfChanged.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.User
import com.mingle.twine.models.UserMedia
import com.mingle.twine.models.UserPhoto
import com.mingle.twine.models.UserProfileProperty
import com.mingle.twine.models.UserQuestionAnswer
import com.mingle.twine.models.UserVideo
import com.mingle.twine.models.eventbus.UserInfoUpdatedEvent
import com.mingle.twine.models.eventbus.UserReloadedEvent
import com.mingle.twine.models.eventbus.UserSetttingUpdatedEvent
import com.mingle.twine.repository.UserRepository
import com.mingle.twine.utils.SingleLiveEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditProfileViewModel(
    application: Application,
    private val userRepository: UserRepository
) :
    AndroidViewModel(application) {

    val userLiveData = MutableLiveData<User>()
    val hasChangesEvent = SingleLiveEvent<Boolean?>()
    val userSavedEvent = SingleLiveEvent<User?>()
    val errorEvent = SingleLiveEvent<String>()

    /**
     * Result of the latest about-me comparison. Only checkAboutMeChanged writes it.
     */
    private var hasChanges = false

    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        userLiveData.value = userRepository.getUserWithDefaults() ?: User()
    }

    /**
     * Only one kind of media stays primary: choosing photo 42 sets primaryPhotoId to 42 and
     * primaryVideoId to 0. Other UserMedia types change nothing. The cached user is changed in
     * place but not persisted here.
     */
    fun setPrimaryMedia(userMedia: UserMedia) {
        userLiveData.value?.let {
            if (userMedia is UserPhoto) {
                it.primaryPhotoId = userMedia.id
                it.primaryVideoId = 0
            } else if (userMedia is UserVideo) {
                it.primaryVideoId = userMedia.id
                it.primaryPhotoId = 0
            }
        }

        val user: User? = UserDataManager.getCachedUser()
        if (user != null) {
            if (userMedia is UserPhoto) {
                user.primaryPhotoId = userMedia.id
                user.primaryVideoId = 0
            } else if (userMedia is UserVideo) {
                user.primaryVideoId = userMedia.id
                user.primaryPhotoId = 0
            }
        }
    }

    /**
     * Reports the last comparison, not a fresh one.
     */
    val isChanged: Boolean
        get() = hasChanges

    /**
     * Assigns the cached user's photo and video lists to the copy, for example after removeMedia
     * changed the cache. No LiveData update is emitted.
     */
    fun syncMediaFromUser() {
        val user = UserDataManager.getCachedUser() ?: return
        userLiveData.value?.photos = user.photos
        userLiveData.value?.videos = user.videos
    }

    /**
     * On success the about-me comparison runs again. On failure only the message is forwarded, and
     * hasChanges keeps its last value.
     */
    fun handleSaveResult(isSuccessful: Boolean, errorMessage: String) {
        if (isSuccessful) {
            checkAboutMeChanged()
        } else {
            errorEvent.setValue(errorMessage)
        }
    }

    /**
     * When all three values match the existing entry, nothing is emitted. Otherwise the entry is
     * edited in place or a new one is appended, and the whole copy is emitted on userSavedEvent
     * without touching hasChanges.
     */
    fun saveQuestionAnswer(
        currentQuestionAnswer: UserQuestionAnswer?, newQuestion: UserProfileProperty, newAnswer: String
    ) {
        if (currentQuestionAnswer != null) {
            // Comparisons are case-sensitive, so changing an answer from "Hi" to "hi" counts as a
            // change.
            if (currentQuestionAnswer.question
                    .equals(newQuestion.value, ignoreCase = false) && currentQuestionAnswer.questionDisplayValue.equals(
                    newQuestion.displayValue,
                    ignoreCase = false
                ) &&
                currentQuestionAnswer.answer.equals(newAnswer, ignoreCase = false)
            ) {
                // No changes
                return
            }
            // Update existing question and answer
            currentQuestionAnswer.question = newQuestion.value
            currentQuestionAnswer.questionDisplayValue = newQuestion.displayValue
            currentQuestionAnswer.answer = newAnswer
        } else {
            // Add new QuestionAnswer
            val newQuestionAnswer = UserQuestionAnswer(
                newQuestion.value,
                newQuestion.displayValue,
                newAnswer
            )
            // If the list is null, the new entry is dropped, but userSavedEvent still fires below.
            userLiveData.value?.questionsAndAnswers
                ?.add(newQuestionAnswer)
        }
        userSavedEvent.setValue(userLiveData.value)
    }

    /**
     * Only the cached user loses the media. The edited copy keeps it until syncMediaFromUser runs.
     */
    fun removeMedia(userMedia: UserMedia) {
        val userDataManager: UserDataManager = UserDataManager
        val cachedUser: User = userDataManager.getCachedUser() ?: return

        if (userMedia is UserVideo) {
            cachedUser.videos?.remove(userMedia)
        } else if (userMedia is UserPhoto) {
            cachedUser.photos?.remove(userMedia)
        }
        // Persists even when nothing matched and nothing was removed.
        userDataManager.persistUser(cachedUser)
    }

    fun setAboutMe(aboutMe: String) {
        userLiveData.value?.aboutMe = aboutMe
        checkAboutMeChanged()
    }

    /**
     * A null argument does nothing. Otherwise the copy is emitted whether or not the entry was in
     * the list.
     */
    fun removeQuestionAnswer(currentQuestionAnswer: UserQuestionAnswer?) {
        if (currentQuestionAnswer != null) {
            userLiveData.value?.questionsAndAnswers
                ?.remove(currentQuestionAnswer)
            userSavedEvent.setValue(userLiveData.value)
        }
    }

    private fun checkAboutMeChanged() {
        val user = UserDataManager.getCachedUser()
        // A null about-me counts as "", so null against "" is no change, while "Hi" against "Hi "
        // is a change.
        val about = user?.aboutMe ?: ""
        val currentAbout = userLiveData.value?.aboutMe ?: ""
        hasChanges = false

        if (about != currentAbout) {
            hasChanges = true
        }

        hasChangesEvent.setValue(hasChanges)
    }

    /**
     * Emits the edited user if it differs from the cached one.
     */
    fun notifyIfChanged() {
        if (hasChanges) {
            userSavedEvent.setValue(userLiveData.value)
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
        // Overwrites any unsaved about-me edit with the cached text and does not recompute
        // hasChanges.
        val user = UserDataManager.getCachedUser() ?: return
        userLiveData.value?.email = user.email
        userLiveData.value?.aboutMe = user.aboutMe
        userLiveData.value?.profession = user.profession
        userLiveData.value?.education = user.educationDegree?.value
        userLiveData.value?.educationDegree = user.educationDegree
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserSetttingUpdatedEvent) {
        // Both settings objects must exist. Fields are copied in place, which does not notify
        // LiveData observers.
        val settingsNew = userLiveData.value?.userSetting ?: return
        val settingsChanged = UserDataManager.getCachedUser()
            ?.userSetting ?: return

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
        // Replaces the whole edited copy, which discards unsaved edits, and leaves hasChanges as
        // it was.
        userLiveData.value = userRepository.getUserWithDefaults() ?: User()
    }
}
