/*
 * Shows a modal dialog with a countdown to the end time it is given, and closes itself when either
 * button is tapped or the countdown finishes. newInstance stores the end time in the arguments,
 * onCreate reads it back, and onCreateContentView starts a TextCountDownHelper that writes into
 * the countdown text. onDestroy cancels that timer, so the helper must have been created by then.
 */
package com.mingle.twine.fragments.myprofile

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mingle.DutchCupid.R
import com.mingle.twine.databinding.DialogPreventUploadMediaBinding
import com.mingle.twine.fragments.dialog.BaseDialogFragment
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TextCountDownHelper
import java.lang.ref.WeakReference

class PreventUploadMediaDialog : BaseDialogFragment() {

    private lateinit var binding: DialogPreventUploadMediaBinding

    private lateinit var preventUploadingMediaUntil: String

    private lateinit var textCountDownHelper: TextCountDownHelper

    companion object {

        /**
         * The argument key must match the one read back in onCreate.
         */
        fun newInstance(preventUploadingMediaUntil: String): PreventUploadMediaDialog {
            val detailFragment = PreventUploadMediaDialog()
            val args = Bundle()
            args.putString("prevent_uploading_media_until", preventUploadingMediaUntil)
            detailFragment.arguments = args
            return detailFragment
        }
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogPreventUploadMediaBinding.inflate(inflater, container, false)

        startCountDown(preventUploadingMediaUntil)

        binding.dismissButton.setOnClickListener(onClickListener)
        binding.confirmButton.setOnClickListener(onClickListener)

        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = this.arguments
        if (arguments != null) {
            // A missing key yields an empty string, which is then passed to the countdown helper
            // as the end date.
            preventUploadingMediaUntil =
                arguments.getString("prevent_uploading_media_until", "")
        } else {
            // Without arguments there is no end time to count down to, so the dialog closes at
            // once.
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        with(
            Dialog(
                requireActivity(),
                R.style.DialogFragmentStyle
            )
        ) {
            setCancelable(false)
            setCanceledOnTouchOutside(true)
            return this
        }
    }

    private val onClickListener = object : DebouncedOnClickListener() {
        override fun onDebouncedClick(v: View) {
            when (v) {
                binding.dismissButton,
                binding.confirmButton -> {
                    // dismissAllowingStateLoss still closes the dialog when a tap arrives after
                    // the host's state has been saved, where plain dismiss would throw.
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    private fun startCountDown(preventUploadingMediaUntil: String) {
        // The context is held through a WeakReference so the running timer does not keep the
        // activity alive, and the finish callback closes the dialog.
        textCountDownHelper = TextCountDownHelper(
            wrContext = WeakReference(context),
            endDate = preventUploadingMediaUntil,
            callBack = object : TextCountDownHelper.CallBack {
                override fun onCountDownFinished() {
                    dismissAllowingStateLoss()
                }
            },
            tvCountDown = binding.countdownText
        )
        textCountDownHelper.startCountDown()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancelling here stops the timer from updating the text or dismissing the dialog after
        // the fragment is gone.
        textCountDownHelper.cancelTimer()
    }
}
