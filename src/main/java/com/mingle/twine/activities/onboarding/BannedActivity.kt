/*
 * Screen for a banned account. It shows a tappable code-of-conduct link and, only when the view
 * model reports a channel ban, a delete-account button. Deleting runs from the button to a
 * confirmation dialog, then to leaveChannel on BannedViewModel. The loading LiveData drives a
 * blocking progress indicator, and the error LiveData ends the flow. A non-null error shows the
 * HTTP error, while a null value counts as success: it shows a toast and opens the splash screen.
 */
package com.mingle.twine.activities.onboarding

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.mingle.DutchCupid.R
import com.mingle.global.utils.ToastUtil
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.activities.settings.CodeOfConductActivity
import com.mingle.twine.databinding.ActivityBannedBinding
import com.mingle.twine.fragments.dialog.DeleteAccountDialog
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.utils.font.CalligraphyTypefaceSpan
import com.mingle.twine.viewmodels.BannedViewModel

class BannedActivity : BaseTwineActivity() {

    private lateinit var binding: ActivityBannedBinding
    private lateinit var viewModel: BannedViewModel

    private val clickListener = object : DebouncedOnClickListener(300L) {
        override fun onDebouncedClick(v: View) {
            when (v) {
                binding.btnDeleteAccount -> showDeleteAccountDialog()
            }
        }
    }

    private fun showDeleteAccountDialog() {
        val dialog = DeleteAccountDialog.newInstance()
        // The dialog's delete action is the only path to leaveChannel.
        dialog.setOnDeleteClickListener { confirmDeleteAccount() }
        dialog.show(supportFragmentManager, null)
    }

    private fun confirmDeleteAccount() {
        viewModel.leaveChannel()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_banned)
        viewModel = ViewModelProvider(this).get(BannedViewModel::class.java)

        val code_of_conduct = getString(R.string.code_of_conduct)

        val sp = SpannableStringBuilder(code_of_conduct)
        val length = sp.length
        // Every span covers the whole string, from 0 to its length.
        sp.setSpan(UnderlineSpan(), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        sp.setSpan(CalligraphyTypefaceSpan(Typeface.DEFAULT_BOLD), 0, length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        sp.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                startActivity(Intent(currentActivity, CodeOfConductActivity::class.java))
            }
        }, 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // Keeps the link in the TextView's own text colour instead of a separate link colour.
        sp.setSpan(ForegroundColorSpan(binding.tvCodeOfConduct.currentTextColor), 0, length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        binding.tvCodeOfConduct.movementMethod = LinkMovementMethod.getInstance()
        binding.tvCodeOfConduct.setText(sp)

        // A null loading value is treated like false and dismisses the progress.
        viewModel.getLoadingLive().observe(this) { isLoading: Boolean? ->
            if (isLoading != null && isLoading) {
                showBlockingProgress(true)
            } else {
                dismissProgress()
            }

        }

        viewModel.getErrorLive().observe(this) { throwable: Throwable? ->
            if (throwable != null) {
                TwineUtils.showHttpError(this@BannedActivity, throwable)
            } else {
                ToastUtil.showToastOnMainThread(applicationContext,
                        applicationContext.getString(R.string.tw_account_deleted),
                        Toast.LENGTH_LONG)
                TwineUtils.openSplashScreen(false, false)
            }
        }

        // When there is no channel ban the button is hidden and gets no listener.
        if (viewModel.isChannelBanned()) {
            binding.btnDeleteAccount.visibility = View.VISIBLE
            binding.btnDeleteAccount.setOnClickListener(clickListener)
        } else {
            binding.btnDeleteAccount.visibility = View.GONE
        }
    }

    companion object {

        /**
         * JvmStatic lets Java callers use BannedActivity.start(context); the intent carries no
         * extras.
         */
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, BannedActivity::class.java)

            context.startActivity(intent)
        }
    }
}
