/*
 * Sets an email and password for the cached user through changePassword with a normalized email,
 * then copies the response into the cached user. The request calls setActivityLoading(false) on
 * subscribe and is disposed at ON_DESTROY. Each result path calls notifyActivityUpdate first. On
 * success a ChangePasswordSuccessDialog is shown, and its OK finishes the host activity instead of
 * navigating elsewhere.
 */
package com.mingle.twine.fragments.onboarding.password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.databinding.FragmentSetPasswordBinding
import com.mingle.twine.fragments.dialog.ChangePasswordSuccessDialog
import com.mingle.twine.fragments.dialog.ChangePasswordSuccessDialog.OnOkClickedListener
import com.mingle.twine.fragments.onboarding.BaseEmailPasswordConfirmFragment
import com.mingle.twine.models.eventbus.CanLogoutChangedEvent
import com.mingle.twine.models.response.SetPasswordRespone
import com.mingle.twine.repository.AppRepository
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus

class SetPasswordFragment : BaseEmailPasswordConfirmFragment() {
    private lateinit var binding: FragmentSetPasswordBinding

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSetPasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onSaveClicked() {
        AppRepository.getInstance()
            .changePassword(
                UserDataManager.getCachedUser()?.id ?: 0,
                binding.etEmail.text.toString().lowercase().trim(),
                binding.etPassword.text.toString()
            )
            .doOnSubscribe { setActivityLoading(false) }
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                onSetPasswordResponse(it)
            }, ::onSetPasswordError)
    }

    private fun onSetPasswordResponse(respone: SetPasswordRespone?) {
        notifyActivityUpdate()

        // A null response skips the cached-user update and the dialog. A missing cached user
        // returns before CanLogoutChangedEvent is posted, so listeners are only notified after the
        // cached fields change.
        if (respone != null) {
            val user = UserDataManager.getCachedUser() ?: return
            // A null email in the response keeps the cached email, while canLogout is overwritten
            // whenever a response arrives.
            if (respone.email != null) user.email = respone.email
            user.canLogout = respone.canLogout
            EventBus.getDefault().post(CanLogoutChangedEvent())

            showSuccessDialog(object : OnOkClickedListener {
                override fun onClick() {
                    // activity is null once the fragment has detached, and in that case the tap
                    // does nothing.
                    activity?.finish()
                }
            })
        }
    }

    private fun onSetPasswordError(e: Throwable) {
        notifyActivityUpdate()
        showRequestError(e)
    }

    private fun showSuccessDialog(okClickedListener: OnOkClickedListener) {
        withActivity {
            val dialog = ChangePasswordSuccessDialog.newInstance()
            dialog.okClickedListener = okClickedListener
            dialog.show(it.supportFragmentManager, null)
        }
    }
}
