/*
 * Base for bottom sheets that edit the user profile or user settings through UserRepository. Each
 * update shows blocking progress on the host activity while it runs and hides it on the outcome.
 * The request is disposed when the activity is destroyed. Subclasses learn the outcome through
 * onUpdateResult or onSettingResult, with an empty message on success. A profile change that
 * alters lookingFor also notifies other screens over EventBus and refreshes the liked-people list.
 */
package com.mingle.twine.fragments.dialog

import android.os.Bundle

import androidx.lifecycle.Lifecycle

import com.mingle.DutchCupid.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.User
import com.mingle.twine.models.UserSetting
import com.mingle.twine.models.eventbus.FeedUserFilterChanged
import com.mingle.twine.models.eventbus.UpdateLookingForGenderEvent
import com.mingle.twine.repository.UserRepository
import com.mingle.twine.utils.TwineSessionManager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import cz.msebera.android.httpclient.util.TextUtils

import org.greenrobot.eventbus.EventBus

/**
 * Contains base functions for bottom sheet dialog fragment.
 */

abstract class BaseEditProfileBottomSheetDialogFragment
  : BaseBottomSheetAllowStateLossDialogFragment() {

  // Assigned in onCreate, so updateUser and updateUserSetting must not run before it.
  protected lateinit var userRepository: UserRepository

  protected abstract fun onUpdateResult(isSuccessful: Boolean, errorMessage: String?)

  protected abstract fun onSettingResult(isSuccessful: Boolean, errorMessage: String?)

  // A null user does nothing and gives no callback.
  protected fun updateUser(newUser: User?) {
    newUser?.run {
      val user = UserDataManager.getCachedUser()

      // Compared against the cached user before the request; if no user is cached, any non-null
      // lookingFor counts as a change.
      val isPeopleFilterUpdated = (user?.lookingFor != this.lookingFor)

      userRepository.updateUser(this)
          .doOnSubscribe { baseTwineActivity.showBlockingProgress(false) }
          .doOnEach { baseTwineActivity.dismissProgress() }
          .`as`(AutoDispose.autoDisposable(
              AndroidLifecycleScopeProvider.from(baseTwineActivity.lifecycle,
                  Lifecycle.Event.ON_DESTROY)))
          .subscribe(
              { _ ->
                if (isPeopleFilterUpdated) {
                  // Sent only after the server accepts the change, so listeners never reload
                  // filters for a failed update.
                  EventBus.getDefault().post(UpdateLookingForGenderEvent())
                  EventBus.getDefault().post(FeedUserFilterChanged())
                  TwineSessionManager.getInstance().fetchPeopleILiked(true)
                }

                onUpdateResult(true, "")
              },
              {
                // A null or empty server message falls back to tw_error_unknown. The string is
                // read from the application so the fragment need not still be attached.
                val errorMessage = TwineApplication.instance.retrofitHelperInstance?.getErrorMessage(it)
                onUpdateResult( false,
                    if (TextUtils.isEmpty(errorMessage)) TwineApplication.instance.getString(R.string.tw_error_unknown)
                    else errorMessage)
              })
    }
  }

  // Mirrors updateUser without the filter-change events; a null setting does nothing.
  protected fun updateUserSetting(newUserSetting: UserSetting?) {
    newUserSetting?.run {
      userRepository.updateUserSetting(this)
          .doOnSubscribe { baseTwineActivity.showBlockingProgress(false) }
          .doOnEach { baseTwineActivity.dismissProgress() }
          .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
              baseTwineActivity.lifecycle,
              Lifecycle.Event.ON_DESTROY)))
          .subscribe(
              { _ -> onSettingResult(true, "")},
              {
                // As in updateUser, an empty or missing server message falls back to
                // tw_error_unknown.
                val errorMessage = TwineApplication.instance.retrofitHelperInstance?.getErrorMessage(it)
                onSettingResult(false,
                    if (TextUtils.isEmpty(errorMessage)) TwineApplication.instance.getString(R.string.tw_error_unknown)
                    else errorMessage)
              })
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    userRepository = TwineApplication.instance.appComponent.userRepository
  }

}
