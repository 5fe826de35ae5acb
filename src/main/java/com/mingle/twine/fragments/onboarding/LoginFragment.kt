/*
 * Logs a user in with the typed email and password and routes the result. onSaveClicked sends the
 * credentials through AppRepository and wipes every Room table when a user comes back. It then
 * passes that user to handleUserLogin, or passes the failure to handleLoginError, and the
 * subscription is disposed at ON_DESTROY. A banned or scammed user is cached and sent to
 * BannedActivity. Any other user has device info, age range, country code and location saved to
 * UserSharedPrefs before the hosting BaseLogOnActivity handles the login.
 */
package com.mingle.twine.fragments.onboarding

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.mingle.DutchCupid.R
import com.mingle.global.utils.Log
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.onboarding.BannedActivity
import com.mingle.twine.activities.onboarding.BaseLogOnActivity
import com.mingle.twine.activities.onboarding.password.ForgotPasswordActivity
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.data.UserSharedPrefs
import com.mingle.twine.databinding.FragmentLoginBinding
import com.mingle.twine.models.User
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.room.TwineRoomDatabase
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.utils.TwineFileUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import retrofit2.HttpException

class LoginFragment : BaseEmailPasswordConfirmFragment() {
    private lateinit var binding : FragmentLoginBinding


    /**
     * Only a click on the forgot-password text acts; onViewCreated attaches this listener to that
     * view alone.
     */
    private val debounceListener : DebouncedOnClickListener = object : DebouncedOnClickListener() {
        override fun onDebouncedClick(v: View?) {
            v?.let{
                if (it === binding.tvForgotPassword) { // Forgot Password
                    openForgotPassword()
                }
            }

        }
    }

    /**
     * Non-HTTP failures, and HTTP errors that parse to null or to an unlisted code, all end in the
     * retry dialog; only the three codes in the second branch show nothing.
     */
    private fun handleLoginError(error : Throwable?) {
        if (error is HttpException) {
            val twineError = TwineApplication.getApp().retrofitHelperInstance?.parseError(error)


            when {
                // The server's message is passed on as is, and showAccountNotFound drops it
                // silently if it is null.
                twineError!=null && "account_is_not_found" == twineError.errorCode -> {
                    showAccountNotFound(twineError.errorMessage)
                }
                twineError!=null && ("under_maintenance" == twineError.errorCode ||
                        "action_token_is_invalid" == twineError.errorCode ||
                        "google_token_unauthorized" == twineError.errorCode) -> {
                    // No retry dialog for these errors
                }
                else -> {
                    showRetryDialog()
                }
            }

        } else {
            showRetryDialog()
        }
    }


    /**
     * Does nothing if the fragment is detached, the user is null, or the host is not a
     * BaseLogOnActivity.
     */
    private fun handleUserLogin(user: User?) {
        val activity = activity ?: return
        if (user != null && activity is BaseLogOnActivity) {
            // This path returns before any preference is written, so the cached user is the only
            // state kept for a banned account.
            if (user.isBannedOrScammed) {
                UserDataManager.setCachedUser(user)
                BannedActivity.start(activity)
                activity.finish()
                return
            }

            // save device info
            TwineFileUtil.saveDeviceInfo(
                TwineApplication.getApp().applicationContext,
                UserSharedPrefs.getInstance().getDeviceId(TwineApplication.getApp()),
                user.authToken
            )
            // ageRange must hold exactly two integers split by a comma: "18,35" stores min 18 and
            // max 35, while "18", "18,x" or "18,35,40" yield a list whose size is not 2, and
            // nothing is stored.
            user.channelSetting?.ageRange?.let { ageRange ->
                ageRange.split(",")
                    .mapNotNull { it.toIntOrNull() }
                    .takeIf { it.size == 2 }
                    ?.let { (minAge, maxAge) ->
                        try {
                            UserSharedPrefs.getInstance().setMinAge(TwineApplication.getApp(), minAge)
                            UserSharedPrefs.getInstance().setMaxAge(TwineApplication.getApp(), maxAge)
                        } catch (e: java.lang.Exception) {
                            Log.debugThrowable(e)
                        }

                    }
            }

            if (!TextUtils.isEmpty(user.getCountryCode())) {
                UserSharedPrefs.getInstance().setCountryCode(TwineApplication.getApp().applicationContext, user.getCountryCode())
            }
            if (!TextUtils.isEmpty(user.location)) {
                UserSharedPrefs.getInstance().setLocationName(TwineApplication.getApp().applicationContext, user.location)
            }

            // Reached only for users who are not banned, after every preference write above.
            activity.handleLogin(user)

        }
    }



    private fun showAccountNotFound(data: String?) {
        if (data != null && activity != null) {
            TwineDialogHelper.showCommonErrorDialog(activity, data, null)
        }
    }

    private fun showRetryDialog() {
        val activity = activity
        if (activity != null) {
            // Confirm re-runs the login with the current field values; the other button finishes
            // the host activity.
            TwineDialogHelper.showConfirmDialogNoCancel(
                activity, activity.getString(R.string.tw_error),
                activity.getString(R.string.tw_confirm_retry), { onSaveClicked() }
            ) { activity.finish() }
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding= FragmentLoginBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onSaveClicked() {

        // The email is trimmed but the password is sent exactly as typed.
        AppRepository.getInstance().login(binding.etEmail.getText().toString().trim(), binding.etPassword.getText().toString())
            .doOnSubscribe { setActivityLoading(false) }
            .map { user ->
                TwineRoomDatabase.getInstance(TwineApplication.getApp()).clearAllTables()
                user
            }
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY)))
            .subscribe({ user ->
                notifyActivityUpdate()
                handleUserLogin(user)
            }) { throwable ->
                notifyActivityUpdate()
                handleLoginError(throwable)
            }
    }


    private fun openForgotPassword() {
        withActivity { activity ->
            startActivity(Intent(activity, ForgotPasswordActivity::class.java))
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val content = SpannableString(getString(R.string.tw_forgot_password))
        // The underline spans the whole string, from index 0 to its length.
        content.setSpan(UnderlineSpan(), 0, content.length, 0)
        binding.tvForgotPassword.text = content
        applyTermsLinks(binding.tvTermsAndPrivacy)

        binding.tvForgotPassword.setOnClickListener(debounceListener)

    }
}
