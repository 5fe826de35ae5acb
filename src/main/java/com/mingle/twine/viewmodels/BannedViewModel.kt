/*
 * Lets a banned user leave: it reports whether the channel allows deleting a banned account, and
 * leaveChannel deletes the cached user's account on the server and then resets app data. Observers
 * see a loading flag and a one-shot error event, where null means success.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mingle.twine.TwineApplication
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.utils.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class BannedViewModel(application: Application) : AndroidViewModel(application) {

  private val loadingLive = MutableLiveData<Boolean>()
  private val errorLive = SingleLiveEvent<Throwable?>()

  private val disposables = CompositeDisposable()

  fun getErrorLive(): LiveData<Throwable?> = errorLive

  fun getLoadingLive(): LiveData<Boolean> = loadingLive

  /**
   * False when no user, channel setting or flag is cached.
   */
  fun isChannelBanned(): Boolean {
    return UserDataManager.getCachedUser()?.channelSetting?.isAllowToDeleteAccountIfUserHasBeenBanned
      ?: false
  }

  override fun onCleared() {
    super.onCleared()
    disposables.clear()
  }

  fun leaveChannel() {
    // Nothing happens without a cached user id; resetData runs only after the deletion completes.
    val userId = UserDataManager.getCachedUser()?.id ?: return
    disposables.add(
      AppRepository.getInstance()
        .deleteAccount(userId)
        .doOnSubscribe { loadingLive.postValue(true) }
        .doOnComplete { loadingLive.postValue(false) }
        .doOnError { loadingLive.postValue(false) }
      .andThen(TwineApplication.getApp().resetData())
        .subscribe(
          io.reactivex.functions.Action { errorLive.postValue(null) },
          Consumer { errorLive.postValue(it) }
        )
    )
  }
}
