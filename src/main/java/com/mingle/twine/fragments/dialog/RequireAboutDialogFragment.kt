/*
 * Collects an about-me text under a character countdown from 500 and reports the user's choice to
 * the inherited callback with flag 1. canShowDialog decides on showing from a stored show count
 * and last-show time, and onCreateContentView updates both, so the two must use the same
 * UserSharedPrefs values. The dialog cannot be cancelled, so it closes only through its confirm,
 * skip or submit buttons.
 */
package com.mingle.twine.fragments.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mingle.DutchCupid.R
import com.mingle.twine.data.UserSharedPrefs
import com.mingle.twine.databinding.DialogRequireAboutBinding
import com.mingle.twine.utils.tracking.TrackingUtil
import java.util.Calendar
import java.util.Date

class RequireAboutDialogFragment : RequireDialogFragment(), View.OnClickListener {
    companion object {
        /**
         * Returns false once the stored count reaches 2. Otherwise it returns true only when now
         * falls on a later calendar day than the last show. For example, after a show at 23:00 on
         * the 4th, a check at 01:00 on the 5th passes because 5 exceeds 4, but a check at 22:59
         * the same day fails.
         */
        fun canShowDialog(context: Context?): Boolean {
            if (UserSharedPrefs.getInstance().getRequireAboutCount(context) >= 2) {
                return false
            }

            val targetTime = Calendar.getInstance()
            targetTime.time = Date(UserSharedPrefs.getInstance().getRequireAboutTime(context))
            val currentTime = Calendar.getInstance()
            currentTime.time = Date(System.currentTimeMillis())

            return currentTime[Calendar.YEAR] > targetTime[Calendar.YEAR]
                    || currentTime[Calendar.MONTH] > targetTime[Calendar.MONTH]
                    || currentTime[Calendar.DAY_OF_MONTH] > targetTime[Calendar.DAY_OF_MONTH]
        }

        fun newInstance(): RequireAboutDialogFragment {
            return RequireAboutDialogFragment()
        }
    }

    private lateinit var binding: DialogRequireAboutBinding

    public override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The count and time change each time this runs, whether or not the user later answers.
        val aboutCount = UserSharedPrefs.getInstance().getRequireAboutCount(context)
        UserSharedPrefs.getInstance().setRequireAboutCount(context, aboutCount + 1)
        UserSharedPrefs.getInstance().setRequireAboutTime(context, System.currentTimeMillis())

        // attachToRoot is true only when a container is given.
        binding = DialogRequireAboutBinding.inflate(inflater, container, container != null)
        binding.tvCounter.text = "500"

        binding.btnConfirm.setOnClickListener(this)
        binding.btnSkip.setOnClickListener(this)
        binding.btnSubmit.setOnClickListener(this)

        binding.edtAbout.addTextChangedListener(aboutMeTextWatcher)

        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity(), R.style.MediumDialogFragmentStyle).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onClick(v: View) {
        when {
            v === binding.btnConfirm -> {
                callback?.onConfirm(1)
                dismiss()
            }

            v === binding.btnSkip -> {
                callback?.skip(1)
                dismiss()
            }

            v === binding.btnSubmit -> {
                // The tracking call happens only when a callback exists, but the dialog dismisses
                // either way.
                if (callback != null) {
                    TrackingUtil.trackInfoCollectorResponse("about_you")

                    // The trim lambda drops leading and trailing characters at or below the space
                    // code point, control characters included.
                    callback?.onContentSubmitted(1, binding.edtAbout.text.toString().trim { it <= ' ' })
                }

                dismiss()
            }

            else -> {
                // NOP
            }
        }
    }

    private val aboutMeTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            // Counts the whole current text, so 12 typed characters show 488.
            val limit = 500 - text.toString().length
            binding.tvCounter.text = "$limit"
        }

        override fun afterTextChanged(text: Editable?) {
            // True for null and for empty text, so submit stays disabled and dimmed to alpha 0.4
            // until at least one character is entered.
            if (text?.isEmpty() != false) {
                binding.btnSubmit.isEnabled = false
                binding.btnSubmit.alpha = 0.4f
            } else {
                binding.btnSubmit.isEnabled = true
                binding.btnSubmit.alpha = 1f
            }
        }

    }
}
