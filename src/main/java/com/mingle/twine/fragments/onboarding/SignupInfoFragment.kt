/*
 * Runs the credentials step of signup by checking the entered email with the server before moving
 * on. It works only inside SignUpInfoActivity: prefillEmail and onSaveClicked return at once for
 * any other host. On a valid email it stores the email and password on the activity and asks it to
 * show the name and age step. A taken email, reported either by a false valid flag or by the error
 * code, shows the email-taken dialog. Any other failure shows a retry dialog that calls
 * onSaveClicked again.
 */
package com.mingle.twine.fragments.onboarding

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.mingle.DutchCupid.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.onboarding.SignUpInfoActivity
import com.mingle.twine.databinding.FragmentSignupInfoBinding
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.utils.TwineUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import retrofit2.HttpException

class SignupInfoFragment /*|This fragment is total dependent on [SignUpInfoActivity].|*/ : BaseEmailPasswordConfirmFragment() {
    private lateinit var binding : FragmentSignupInfoBinding

    private fun showEmailTakenDialog(context: Context) {
        TwineDialogHelper.showCommonErrorDialog(context, context.getString(R.string.tw_email_already_taken), null)
    }

    /**
     * No cancel action is given, so only the confirm button does anything, and it re-runs the
     * validation.
     */
    private fun showSignupRetryDialog(context: Context) {
        TwineDialogHelper.showConfirmDialogNoCancel(
            context, getString(R.string.tw_error),
            getString(R.string.tw_confirm_retry), { onSaveClicked() }, null
        )
    }

    /**
     * Fills the field with the email the activity holds; when the login type is 2 and that email
     * is valid, the whole email layout is hidden.
     */
    private fun prefillEmail() {
        val act = activity
        if (act !is SignUpInfoActivity) return

        val data = act
        if (!TextUtils.isEmpty(data.getEmail())) {
            binding.etEmail.setText(data.getEmail())
            if (data.getLoginType() == 2) {
                // trim with it <= ' ' strips leading and trailing spaces and control characters.
                if (TwineUtils.isValidEmail(binding.etEmail.getText().toString().trim { it <= ' ' })) {
                    binding.layoutEmail.visibility= View.GONE
                }
            }
        }
    }

    public override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding=FragmentSignupInfoBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onSaveClicked() {
        val act = activity
        if (act !is SignUpInfoActivity) return

        // The trimmed field text is validated, but the stored values come from getEmailText and
        // getPasswordText.
        AppRepository.getInstance().validateEmail(binding.etEmail.getText().toString().trim())
            .doOnSubscribe { setActivityLoading(false) }
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY)))
            .subscribe({ attribute ->
                notifyActivityUpdate()
                if (attribute.valid) {
                    val data = act
                    data.setEmail(getEmailText())
                    data.setPassword(getPasswordText())

                    data.showNameAgeStep(true)
                } else {
                    showEmailTakenDialog(act)
                }
            }) {
                notifyActivityUpdate()
                if (it is HttpException) {
                    val errorMessage = TwineApplication.getApp().retrofitHelperInstance?.parseError(it)
                    // The code is compared ignoring case; a null parse result falls through to the
                    // retry dialog.
                    if (errorMessage != null && "email_has_already_been_taken".equals(errorMessage.errorCode, true)) {
                        showEmailTakenDialog(act)
                    } else {
                        showSignupRetryDialog(act)
                    }

                } else {
                    showSignupRetryDialog(act)
                }


            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        applyTermsLinks(binding.tvTermsAndPrivacy)
        // Runs after the binding exists and the terms links are set, so the field can be filled
        // and hidden here.
        prefillEmail()
    }

}
