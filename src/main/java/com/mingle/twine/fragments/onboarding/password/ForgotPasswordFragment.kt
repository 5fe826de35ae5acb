/*
 * Sends a password reset request for the entered email after first fetching a forgot-password link
 * from TwineSessionManager. The fetch result itself is discarded, and the reset request is bound
 * to the fragment lifecycle until ON_DESTROY. Success shows ForgotEmailSentDialog. Failure shows
 * the request error. Both outcomes call notifyActivityUpdate.
 */
package com.mingle.twine.fragments.onboarding.password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.mingle.twine.databinding.FragmentForgotPasswordBinding
import com.mingle.twine.fragments.dialog.ForgotEmailSentDialog
import com.mingle.twine.fragments.onboarding.BaseEmailPasswordConfirmFragment
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.utils.TwineSessionManager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class ForgotPasswordFragment : BaseEmailPasswordConfirmFragment() {
    private lateinit var binding: FragmentForgotPasswordBinding

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentForgotPasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onSaveClicked() {
        withActivity {
            // the reset is requested whether fetching the link completes or fails
            TwineSessionManager.getInstance()
                .getForgotPasswordLink()
                .delay(4000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .doOnSubscribe { setActivityLoading(false) }
                .`as`(AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY)))
                .subscribe({
                    requestForgotPassword()
                }, {
                    requestForgotPassword()
                })
        }
    }

    private fun requestForgotPassword() {
        withActivity {
            // The email is passed as getEmailText() returns it, with none of the lowercasing or
            // trimming that SetPasswordFragment applies. Unlike onSaveClicked, no
            // setActivityLoading call is made here.
            AppRepository.getInstance().requestPasswordReset(getEmailText())
                .`as`(AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY)))
                .subscribe({
                    onForgotRequestSent(it)
                }, ::onForgotRequestError)
        }
    }

    private fun onForgotRequestError(e: Throwable) {
        showRequestError(e)
        notifyActivityUpdate()
    }

    /**
     * The FragmentActivity parameter supplies the fragment manager that hosts the dialog.
     */
    private fun onForgotRequestSent(it: FragmentActivity) {
        notifyActivityUpdate()
        val dialog = ForgotEmailSentDialog()
        dialog.show(it.supportFragmentManager, null)
        // The listener is attached after show, which still works because it is only needed once OK
        // is tapped. OK only dismisses the dialog and leaves the user on this screen.
        dialog.setOnOkClickListener { dialog.dismiss() }
    }

}
