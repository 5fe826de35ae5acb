/*
 * Backs an account settings screen with its own user object from the repository, whose
 * enter-to-send flag can be edited, compared with the cached user's flag to flag unsaved changes,
 * and saved. Server actions (save setting, delete account, unlink Google account, logout) run as
 * RxJava chains that toggle a loading LiveData and post results or errors to one-shot events;
 * deletion and logout then reset app data. Only the secondary constructor sets the repository,
 * seeds the LiveData and registers for EventBus events, and onCleared disposes subscriptions and
 * unregisters.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mingle.twine.TwineApplication
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.User
import com.mingle.twine.models.eventbus.CanLogoutChangedEvent
import com.mingle.twine.models.eventbus.UserSetttingUpdatedEvent
import com.mingle.twine.models.requests.Base
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.repository.UserRepository
import com.mingle.twine.utils.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountSettingsViewModel(application: Application) : AndroidViewModel(application) {

  /**
   * Every subscription started here is added so onCleared can dispose it.
   */
  private val disposables = CompositeDisposable()

  private val loadingLive = MutableLiveData<Boolean>()
  private val saveError = SingleLiveEvent<Throwable>()
  private val deleteError = SingleLiveEvent<Throwable>()
  private val enterToSendLive = MutableLiveData<Boolean>()
  private val hasEmailLive = MutableLiveData<Boolean>()
  private val deleteResult = SingleLiveEvent<DeleteAccountResult>()
  private val settingError = SingleLiveEvent<Throwable>()
  private val canLogoutLive = MutableLiveData<Boolean>()

  /**
   * Assigned only in the secondary constructor; saveSettings throws if it was never set.
   */
  private lateinit var userRepository: UserRepository

  /**
   * The edited user state; when null, saveSettings and verifyAccount return early and
   * setEnterToSend has no effect.
   */
  private var user: User? = null

  constructor(application: Application, userRepository: UserRepository) : this(application) {
    this.userRepository = userRepository
    this.user = userRepository.getUserWithDefaults()
    this.user?.let {
      // hasEmail is derived from whether a Google user id is set.
      hasEmailLive.postValue(!it.getGoogleUserId().isNullOrEmpty())
    }
    enterToSendLive.postValue(false)
    canLogoutLive.postValue(canLogout())
    // EventBus throws if an object registers twice, hence the check.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this)
    }
  }

  private fun refreshEnterToSendState() {
    val cachedUser = UserDataManager.getCachedUser()
    val asList = listOfNotNull(
      cachedUser?.userSetting,
      user?.userSetting
    )
    // listOfNotNull drops a missing setting, so anything but two entries means one side is absent
    // and nothing counts as changed.
    if (asList.size != 2 || asList.size < 2) {
      enterToSendLive.postValue(false)
      return
    }
    // Index 0 is the cached setting and 1 the edited one; cached false and edited true posts true,
    // meaning there is an unsaved change.
    asList[0]!!.let { settingFromCache ->
      asList[1]!!.let { settingFromState ->
        val isSameState = settingFromCache.isEnterToSend == settingFromState.isEnterToSend
        enterToSendLive.postValue(!isSameState)
      }
    }
  }

  /**
   * Copies name and Google id from the cached user into the edited user, leaving settings alone,
   * and refreshes hasEmail; nothing happens unless both users exist.
   */
  fun syncUserData() {
    val asList = listOfNotNull(
      UserDataManager.getCachedUser(),
      user
    )
    if (asList.size != 2) {
      return
    }
    val userCache = asList[0]!!
    val userState = asList[1]!!
    with(userState) {
      this.name = userCache.name
      this.setGoogleUserId(userCache.getGoogleUserId())
      hasEmailLive.postValue(!this.getGoogleUserId().isNullOrEmpty())
    }
  }

  fun setEnterToSend(value: Boolean) {
    // Changes only the local setting; nothing reaches the server until saveSettings.
    user?.userSetting?.isEnterToSend = value
    refreshEnterToSendState()
  }

  fun saveSettings() {
    // No request is made without a user and setting.
    val updatingSetting = user?.userSetting?.copy() ?: return
    // doOnEach turns loading off on any notification, whether success or error.
    disposables.add(
      userRepository.updateUserSetting(updatingSetting)
        .doOnSubscribe { loadingLive.postValue(true) }
        .doOnEach { loadingLive.postValue(false) }
        .subscribe(
          Consumer {
            // A null error tells observers the save worked, and the change indicator resets
            // because the edit is now stored.
            saveError.postValue(null)
            enterToSendLive.postValue(false)
          },
          Consumer { saveError.postValue(it) }
        )
    )
  }

  fun deleteAccount(openRating: Boolean) {
    // openRating is only passed through to the result for the UI; without a cached user id nothing
    // is sent.
    val userId = UserDataManager.getCachedUser()?.id ?: return
    // resetData runs only after deletion completes; an error from either step reaches
    // DeleteAccountResult with its throwable, and success carries null.
    disposables.add(
      AppRepository.getInstance()
        .deleteAccount(userId)
        .doOnSubscribe { loadingLive.postValue(true) }
        .doOnComplete { loadingLive.postValue(false) }
        .doOnError { loadingLive.postValue(false) }
      .andThen(TwineApplication.getApp().resetData())
        .subscribe(
          Action { deleteResult.postValue(DeleteAccountResult(openRating, null)) },
          Consumer { deleteResult.postValue(DeleteAccountResult(openRating, it)) }
        )
    )
  }

  fun verifyAccount() {
    // Unlinks the Google account on the server by sending its id as account_id along with the
    // common request params.
    val originalUser = user ?: return

    val map = Base(getApplication<Application>()).toParams() as MutableMap<String, Any?>
    map["account_id"] = originalUser.getGoogleUserId()
    // Failures are posted to deleteError.
    disposables.add(
      AppRepository.getInstance()
        .unlinkGoogleAccount(map)
        .doOnSubscribe { loadingLive.postValue(true) }
        .doOnEvent { user, per -> loadingLive.postValue(false) }
        .subscribe(Consumer { response ->
          val cachedUser = UserDataManager.getCachedUser()
          // On success, both the cached and the edited user lose their Google id and take the
          // server's canLogout, defaulting to false for a null response.
          cachedUser?.also {
            it.setGoogleUserId(null)
            it.canLogout = response?.canLogout ?: false
          }
          user?.setGoogleUserId(null)
          user?.canLogout = response?.canLogout ?: false
          hasEmailLive.postValue(false)
          // canLogout() reads the cached user, so it reflects the value just written.
          canLogoutLive.postValue(canLogout())
        }, Consumer { deleteError.postValue(it) })
    )
  }

  override fun onCleared() {
    disposables.clear()
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this)
    }
  }

  /**
   * Read from the cached user, not the edited one; false when nothing is cached.
   */
  fun canLogout() = UserDataManager.getCachedUser()?.canLogout ?: false


  fun getCanLogoutLive(): LiveData<Boolean> = canLogoutLive

  fun getEnterToSendLive(): LiveData<Boolean> = enterToSendLive

  fun getDeleteResultLive() : LiveData<DeleteAccountResult> = deleteResult

  fun getDeleteErrorLive(): LiveData<Throwable> = deleteError

  fun getHasEmailLive(): LiveData<Boolean> = hasEmailLive

  fun getSettingErrorLive(): LiveData<Throwable> = settingError

  fun getSaveErrorLive(): LiveData<Throwable> = saveError

  fun getLoadingLive(): LiveData<Boolean> = loadingLive

  /**
   * Re-reads canLogout from the cache whenever another component posts a change.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: CanLogoutChangedEvent) {
    canLogoutLive.postValue(canLogout())
  }

  fun isEnterToSend() : Boolean = user?.userSetting?.isEnterToSend ?: false

  /**
   * False when there is no user or its Google id is null or empty.
   */
  fun hasEmail() : Boolean = !user?.getGoogleUserId().isNullOrEmpty()

  /**
   * Needs a cached user; settingError carries the outcome, with null meaning logout and data reset
   * both succeeded.
   */
  fun logout() {
    UserDataManager.getCachedUser() ?: return
    disposables.add(
      AppRepository.getInstance()
        .logout()
        .doOnSubscribe { loadingLive.postValue(true) }
        .doOnComplete { loadingLive.postValue(false) }
        .doOnError { loadingLive.postValue(false) }
      .andThen(TwineApplication.getApp().resetData())
        .subscribe(
          Action { settingError.postValue(null) },
          Consumer { settingError.postValue(it) }
        )
    )
  }

  /**
   * Copies the cached enter-to-send and push notification flags into the edited setting so it
   * matches a save made elsewhere; skipped if either setting is missing.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: UserSetttingUpdatedEvent) {
    val asList = listOfNotNull(
      UserDataManager.getCachedUser()?.userSetting,
      user?.userSetting
    )
    if (asList.size != 2) {
      return
    }
    val settingCache = asList[0]!!
    val settingUser = asList[1]!!
    with(settingUser) {
      isEnterToSend = settingCache.isEnterToSend
      isPushNotificationNewPromotionEnable = settingCache.isPushNotificationNewPromotionEnable
      isPushNotificationNewHiEnable = settingCache.isPushNotificationNewHiEnable
      isPushNotificationNewLikeEnable = settingCache.isPushNotificationNewLikeEnable
      isPushNotificationNewMessageEnable = settingCache.isPushNotificationNewMessageEnable
    }
  }

  /**
   * Outcome of deleteAccount; throwable is null on success.
   */
  data class DeleteAccountResult(
    val openRating: Boolean,
    val throwable: Throwable?
  )
}
