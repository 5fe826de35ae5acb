/*
 * Submits a new password either as a token reset, when the fragment arguments carry a "token"
 * string, or as a password change for the cached user, then reports the outcome. Both requests
 * call setActivityLoading(false) when subscribed and are disposed at ON_DESTROY. Every result
 * handler first calls notifyActivityUpdate. A successful result opens ChangePasswordSuccessDialog,
 * and its OK starts SignUpActivity in a fresh task.
 */
package com.mingle.twine.fragments.onboarding.password

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.mingle.twine.activities.onboarding.SignUpActivity
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.databinding.FragmentChangePasswordBinding
import com.mingle.twine.fragments.dialog.ChangePasswordSuccessDialog
import com.mingle.twine.fragments.dialog.ChangePasswordSuccessDialog.OnOkClickedListener
import com.mingle.twine.fragments.onboarding.BaseEmailPasswordConfirmFragment
import com.mingle.twine.models.eventbus.CanLogoutChangedEvent
import com.mingle.twine.models.response.SetPasswordRespone
import com.mingle.twine.repository.AppRepository
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus

class ChangePasswordFragment : BaseEmailPasswordConfirmFragment() {
    private lateinit var binding: FragmentChangePasswordBinding

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentChangePasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onSaveClicked() {
        // The "token" argument picks the path. If it is present, resetPasswordWithToken runs with
        // getPasswordText(). If it is absent, changePassword runs and reads the password field
        // directly.
        val token = arguments?.getString("token")
        if (token != null) {
            resetPasswordWithToken(token, getPasswordText())
        } else {
            // Without a cached user the id falls back to 0. The null second argument is where
            // SetPasswordFragment passes the entered email.
            AppRepository.getInstance()
                .changePassword(
                    UserDataManager.getCachedUser()?.id ?: 0,
                    null,
                    binding.etPassword.text.toString()
                )
                .doOnSubscribe { setActivityLoading(false) }
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY)))
                .subscribe({
                    onSetPasswordSuccess(it)
                }, ::onSetPasswordError)
        }
    }

    /**
     * A null response only triggers notifyActivityUpdate and shows no dialog. A missing cached
     * user returns before the event is posted and before the dialog is shown.
     */
    private fun onSetPasswordSuccess(respone: SetPasswordRespone?) {
        notifyActivityUpdate()

        if (respone != null) {
            val user = UserDataManager.getCachedUser() ?: return
            user.canLogout = respone.canLogout
            // The cached user is updated before posting, so subscribers to CanLogoutChangedEvent
            // that read the cached user see the new canLogout value.
            EventBus.getDefault().post(CanLogoutChangedEvent())

            showSuccessDialog(object : OnOkClickedListener {
                override fun onClick() {
                    startSignUpActivity()
                }
            })
        }
    }

    private fun onSetPasswordError(e: Throwable) {
        notifyActivityUpdate()
        showRequestError(e)
    }

    private fun startSignUpActivity() {
        // Returns silently when the fragment is no longer attached, for example if OK is tapped
        // after the fragment has detached.
        val context = activity ?: return
        val intent = Intent(context, SignUpActivity::class.java)
        // NEW_TASK together with CLEAR_TASK clears the existing task and makes SignUpActivity its
        // root, so Back does not return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    /**
     * Unlike the change path, success here ignores any emitted value and updates no cached user
     * fields or canLogout state.
     */
    private fun resetPasswordWithToken(token: String, password: String?) {
        AppRepository.getInstance()
            .resetPassword(token, password)
            .doOnSubscribe { setActivityLoading(false) }
            .`as`(AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                onResetSuccess()
            }, ::onResetError)
    }

    private fun onResetSuccess() {
        notifyActivityUpdate()
        showSuccessDialog(object : OnOkClickedListener {
            override fun onClick() {
                startSignUpActivity()
            }
        })
    }

    private fun onResetError(e: Throwable) {
        notifyActivityUpdate()
        showRequestError(e)
    }

    /**
     * The listener is assigned before show, so it is in place by the time OK can be tapped. The
     * dialog is shown on the host activity's supportFragmentManager with no tag.
     */
    private fun showSuccessDialog(okClickedListener: OnOkClickedListener) {
        withActivity {
            val dialog = ChangePasswordSuccessDialog.newInstance()
            dialog.okClickedListener = okClickedListener
            dialog.show(it.supportFragmentManager, null)
        }
    }
}
