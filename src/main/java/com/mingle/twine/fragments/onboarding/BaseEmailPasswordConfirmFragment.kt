/*
 * Abstract base fragment for a form with email, password and confirm-password fields that checks
 * each field as the user types and gates a subclass-defined save action. Each keystroke clears
 * isValidationPending and restarts a 600 ms delayed check on the main-thread handler. That check
 * shows or clears the field's TextInputLayout error, sets the flag again and recomputes whether
 * save is enabled. onViewCreated must run first, since it binds the views, loads the error strings
 * and attaches the watchers; any field missing from a subclass layout stays null and is skipped.
 * The fragment can also turn a terms string into two clickable links.
 */
package com.mingle.twine.fragments.onboarding

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import com.mingle.DutchCupid.R
import com.mingle.global.utils.PixelUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.settings.PrivacyPolicyActivity
import com.mingle.twine.activities.settings.TermConditionsActivity
import com.mingle.twine.fragments.BaseFragment
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.utils.font.CalligraphyTypefaceSpan

abstract class BaseEmailPasswordConfirmFragment : BaseFragment() {
    /**
     * Main-looper handler on which the debounced validation runnables are posted and cancelled.
     */
    var handler: Handler = Handler(Looper.getMainLooper())
        private set

    /**
     * Error messages stay null until onViewCreated loads them from resources.
     */
    private var emailInvalidError: String? = null
    private var passwordError: String? = null
    private var passwordLengthError: String? = null
    private var passwordEmailError: String? = null
    private var passwordMismatchError: String? = null

    var backArrow: View? = null
        private set
    var cancelButton: View? = null
        private set
    var saveButton: View? = null
        private set
    private var parentView: View? = null
    private var backgroundView: View? = null
    private var emailLayout: TextInputLayout? = null
    private var passwordLayout: TextInputLayout? = null
    private var confirmPasswordLayout: TextInputLayout? = null
    private var emailInput: EditText? = null
    private var passwordInput: EditText? = null
    private var confirmPasswordInput: EditText? = null
    private var errorIcon: View? = null
    /**
     * False from any keystroke until the debounced check for that field has run. The save click
     * reaches onSaveClicked only while this is true.
     */
    var isValidationPending = false

    /**
     * Kept as fields so that removeCallbacks gets the same instance that postDelayed queued; a
     * fresh lambda would never match and old checks would still fire.
     */
    private val emailTask: Runnable = Runnable {
        validateEmail()
    }

    private val passwordTask: Runnable = Runnable {
        validatePassword()
    }

    private val confirmPasswordTask: Runnable = Runnable {
        validateConfirmPassword()
    }

    private val confirmPasswordWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        // Cancelling and reposting restarts the 600 ms window. For example, three characters typed
        // 200 ms apart give one validation, 600 ms after the last one.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            isValidationPending = false
            handler.removeCallbacks(confirmPasswordTask)
            handler.postDelayed(confirmPasswordTask, 600)
        }

        override fun afterTextChanged(editable: Editable?) {

        }
    }

    private val passwordWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            isValidationPending = false
            handler.removeCallbacks(passwordTask)
            handler.postDelayed(passwordTask, 600)
        }

        override fun afterTextChanged(editable: Editable?) {

        }
    }

    private val emailWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        // Email debounces from afterTextChanged rather than onTextChanged, with the same 600 ms
        // restart.
        override fun afterTextChanged(editable: Editable?) {
            isValidationPending = false
            handler.removeCallbacks(emailTask)
            handler.postDelayed(emailTask, 600)
        }
    }

    /**
     * Back and cancel close the whole host activity rather than popping the fragment.
     */
    private val clickListener: View.OnClickListener = object : DebouncedOnClickListener() {
        override fun onDebouncedClick(v: View) {
            when (v) {
                backArrow, cancelButton -> {
                    withActivity { obj: FragmentActivity -> obj.finish() }
                }
                saveButton -> {
                    // A save tapped during the 600 ms window after a keystroke is silently
                    // ignored.
                    if (isValidationPending) {
                        onSaveClicked()
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * A disabled save button is shown at half opacity.
     */
    private fun setSaveButtonEnabled(isEnable: Boolean) {
        saveButton?.isEnabled = isEnable
        saveButton?.alpha = if (isEnable) 1.0f else 0.5f
    }

    /**
     * Also toggles the separate error icon, so overriding it must keep the icon in step with the
     * layout error.
     */
    open fun setEmailError(show: Boolean, string: String?) {
        emailLayout?.isErrorEnabled = show
        emailLayout?.error = string
        errorIcon?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun setPasswordError(show: Boolean, errorStr: String?) {
        passwordLayout?.isErrorEnabled = show
        passwordLayout?.error = errorStr
    }

    private fun setConfirmPasswordError(show: Boolean, errorStr: String?) {
        confirmPasswordLayout?.isErrorEnabled = show
        confirmPasswordLayout?.error = errorStr
    }

    /**
     * The email is trimmed, but the password is not, so leading or trailing spaces count toward
     * its length and content.
     */
    fun getEmailText(): String? {
        return emailInput?.text?.toString()?.trim()
    }

    fun getPasswordText(): String? {
        return passwordInput?.text?.toString()
    }

    open fun getPasswordError(): String? {
        val email = getEmailText()
        val password = getPasswordText()
        if (password == null || password.length < 8) {
            return passwordError
        }
        if (!TwineUtils.containsDigit(password) || !TwineUtils.containsNonDigit(password)) {
            return passwordLengthError
        }
        // The password must not contain a valid email address
        if (email != null && isEmailValid() && password.lowercase().contains(email.lowercase())) {
            return passwordEmailError
        }
        return null
    }

    open fun isEmailValid(): Boolean {
        // A missing email field or null text counts as invalid.
        return getEmailText()?.let { TwineUtils.isValidEmail(it) } ?: false
    }

    open fun isConfirmPasswordMatching(): Boolean {
        // Compares the raw text exactly. If both fields are absent, null equals null and the check
        // passes.
        return passwordInput?.text?.toString() == confirmPasswordInput?.text?.toString()
    }

    /**
     * The flag is set before validating, so the save button works again once this check has run.
     */
    private fun validateEmail() {
        isValidationPending = true

        if (isEmailValid()) {
            setEmailError(false, null)
        } else {
            setEmailError(true, emailInvalidError)
        }

        setSaveButtonEnabled(canSubmit())
    }

    private fun validatePassword() {
        isValidationPending = true

        // This local shadows the passwordError field, which holds only the minimum-length message.
        val passwordError = getPasswordError()
        if (passwordError == null) {
            setPasswordError(false, null)
        } else {
            setPasswordError(true, passwordError)
        }

        // Re-check the confirmation once it has been typed
        if ((confirmPasswordInput?.text?.length ?: 0) > 0) {
            isValidationPending = false
            confirmPasswordTask.run()
        }

        // Recomputed from all fields, not only the password, so an error elsewhere still keeps
        // save disabled.
        setSaveButtonEnabled(canSubmit())
    }

    private fun validateConfirmPassword() {
        isValidationPending = true

        if (isConfirmPasswordMatching()) {
            setConfirmPasswordError(false, null)
        } else {
            setConfirmPasswordError(true, passwordMismatchError)
        }

        setSaveButtonEnabled(canSubmit())
    }

    /**
     * A field is checked only when its layout was found, so a subclass layout with no confirm
     * field can still submit. With no layouts at all, this returns true.
     */
    private fun canSubmit(): Boolean {
        if (emailLayout != null) {
            if (!isEmailValid()) {
                return false
            }
        }

        if (passwordLayout != null) {
            if (getPasswordError() != null) {
                return false
            }
        }

        if (confirmPasswordLayout != null) {
            if (!isConfirmPasswordMatching()) {
                return false
            }
        }

        return true
    }

    /**
     * Returns without any dialog when there is no helper, the error cannot be parsed or its
     * message is empty.
     */
    open fun showRequestError(throwable: Throwable) {
        val retrofitHelper = TwineApplication.getApp().retrofitHelperInstance
        if (retrofitHelper != null) {
            val error = retrofitHelper.parseError(throwable) ?: return

            if (TextUtils.isEmpty(error.errorMessage)) return

            TwineDialogHelper.showCommonErrorDialog(activity, error.errorMessage, null)
        }
    }

    abstract fun onSaveClicked()

    /**
     * Requires the string resource to contain at least two '%' characters. Each one starts a
     * two-character placeholder that is replaced with the privacy or terms title, in that order.
     */
    open fun applyTermsLinks(tvTermsAndPrivacy: TextView) {
        val privacyTerm = getString(R.string.tw_sign_up_terms_privacy)
        val sb = SpannableStringBuilder(privacyTerm)

        // Locate the two '%' placeholders, scanning from the end
        var itemStart = -1
        var itemEnd = -1
        for (i in sb.length - 1 downTo 0) {
            if (itemEnd == -1 && sb[i] == '%') {
                itemEnd = i
            } else if (sb[i] == '%') {
                itemStart = i
                break
            }
        }

        // Spans go on the single '%' character while the indices still refer to the unmodified
        // string.
        sb.setSpan(UnderlineSpan(), itemStart, itemStart + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        sb.setSpan(
            CalligraphyTypefaceSpan(Typeface.DEFAULT_BOLD),
            itemStart,
            itemStart + 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        sb.setSpan(
            object : ClickableSpan() {
                override fun onClick(view: View) {
                    // Tapping the first placeholder's link opens the privacy policy screen.
                    startActivity(Intent(requireActivity(), PrivacyPolicyActivity::class.java))
                }
            },
            itemStart,
            itemStart + 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // Gives the link the TextView's current text colour.
        sb.setSpan(
            ForegroundColorSpan(tvTermsAndPrivacy.currentTextColor),
            itemStart,
            itemStart + 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        sb.setSpan(
            UnderlineSpan(),
            itemEnd,
            itemEnd + 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        sb.setSpan(
            CalligraphyTypefaceSpan(Typeface.DEFAULT_BOLD),
            itemEnd,
            itemEnd + 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        sb.setSpan(
            object : ClickableSpan() {
                override fun onClick(view: View) {
                    // Tapping the second placeholder's link opens the terms and conditions screen.
                    startActivity(Intent(requireActivity(), TermConditionsActivity::class.java))
                }
            },
            itemEnd,
            itemEnd + 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        sb.setSpan(
            ForegroundColorSpan(tvTermsAndPrivacy.currentTextColor),
            itemEnd,
            itemEnd + 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        val privacyPolicyText = getString(R.string.tw_policy_privacy_title)
        // Replacing two characters with a title of length L shifts later text by L-2.
        sb.replace(itemStart, itemStart + 2, privacyPolicyText)
        // For example, with L=14 and the second '%' at 30, that placeholder now sits at 42..44.
        // itemEnd becomes 44, so the next line replaces 42..44.
        itemEnd += privacyPolicyText.length
        val termAndConditionText = getString(R.string.tw_policy_term_conditions)
        sb.replace(itemEnd - 2, itemEnd, termAndConditionText)

        // Without LinkMovementMethod, taps on the ClickableSpans would not be delivered.
        tvTermsAndPrivacy.movementMethod = LinkMovementMethod.getInstance()
        tvTermsAndPrivacy.text = sb
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        parentView = view.findViewById(R.id.parentView)
        backgroundView = view.findViewById(R.id.ivBackground)

        // Sizes the background to the full screen width and to the screen height minus the status
        // bar.
        backgroundView?.let {
            val backgroundLayoutParams = it.layoutParams
            if (backgroundLayoutParams != null) {
                val application = TwineApplication.getApp()
                backgroundLayoutParams.width = PixelUtil.getScreenWidth(application)
                backgroundLayoutParams.height =
                    PixelUtil.getScreenHeight(application) - PixelUtil.getStatusBarHeight(application)
                it.layoutParams = backgroundLayoutParams
            }
        }

        // Loaded before the watchers are attached, so no validation runs with null messages.
        emailInvalidError = resources.getString(R.string.tw_feedback_validate_email_invalid_format)
        passwordError = resources.getString(R.string.tw_password_error)
        passwordLengthError = resources.getString(R.string.tw_password_atleast_error)
        passwordEmailError = resources.getString(R.string.tw_password_related_email_error)
        passwordMismatchError = resources.getString(R.string.tw_password_not_match)

        backArrow = view.findViewById(R.id.ivBackArrow)
        cancelButton = view.findViewById(R.id.btnCancel)
        saveButton = view.findViewById(R.id.btnSave)

        emailInput = view.findViewById(R.id.etEmail)
        passwordInput = view.findViewById(R.id.etPassword)
        confirmPasswordInput = view.findViewById(R.id.etConfirmPassword)

        errorIcon = view.findViewById(R.id.ivError)

        emailLayout = view.findViewById(R.id.textLayoutEmail)
        passwordLayout = view.findViewById(R.id.textLayoutPassword)
        confirmPasswordLayout = view.findViewById(R.id.textLayoutConfirmPassword)

        backArrow?.setOnClickListener(clickListener)
        cancelButton?.setOnClickListener(clickListener)
        saveButton?.setOnClickListener(clickListener)

        // Only the opacity is lowered here, not isEnabled. Until a validation has run,
        // isValidationPending is still false, so save clicks do nothing.
        saveButton?.alpha = 0.5f

        // Attached last, after every view and string they read has been bound.
        emailInput?.addTextChangedListener(emailWatcher)
        passwordInput?.addTextChangedListener(passwordWatcher)
        confirmPasswordInput?.addTextChangedListener(confirmPasswordWatcher)
    }

    companion object
}
