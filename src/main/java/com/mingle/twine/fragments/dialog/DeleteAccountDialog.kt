/*
 * Builds a confirm dialog whose three buttons share one click listener. onViewCreated attaches
 * that listener after onCreateContentView has set the binding. The listener matches the clicked
 * view against the binding to pick the caller's callback, then dismisses. The caller's listeners
 * live only in fields, so a recreated dialog has none until they are set again.
 */
package com.mingle.twine.fragments.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mingle.DutchCupid.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.databinding.DialogDeleteAccountBinding
import com.mingle.twine.utils.DebouncedOnClickListener

/**
 * Asks before the account is deleted. Delete hands on to the delete listener, the feedback button
 * to the feedback listener; each button closes the dialog after its listener ran.
 */
class DeleteAccountDialog : BaseDialogFragment() {

    private lateinit var binding: DialogDeleteAccountBinding

    private var onDeleteClickListener: View.OnClickListener? = null
    private var onFeedbackClickListener: View.OnClickListener? = null

    /**
     * Cancel matches neither branch and just dismisses; a button whose listener was never set does
     * the same.
     */
    private val debounceClickListener = object : DebouncedOnClickListener() {
        override fun onDebouncedClick(v: View) {
            when (v) {
                binding.btnDelete -> onDeleteClickListener?.onClick(v)
                binding.btnFeedback -> onFeedbackClickListener?.onClick(v)
            }
            dismiss()
        }
    }

    fun setOnDeleteClickListener(listener: View.OnClickListener) {
        onDeleteClickListener = listener
    }

    fun setOnFeedbackClickListener(listener: View.OnClickListener) {
        onFeedbackClickListener = listener
    }

    /**
     * Without an activity, the dialog is built on the application context and without the medium
     * style.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        return if (activity != null) Dialog(activity, R.style.MediumDialogFragmentStyle) else Dialog(TwineApplication.instance)
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogDeleteAccountBinding.inflate(inflater, container, false)
        // The dialog already exists when onCreateView runs, so its window can be made transparent
        // here and the layout's own background shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnDelete.setOnClickListener(debounceClickListener)
        binding.btnFeedback.setOnClickListener(debounceClickListener)
        binding.btnCancel.setOnClickListener(debounceClickListener)
    }

    companion object {
        @JvmStatic
        fun newInstance(): DeleteAccountDialog {
            val dialog = DeleteAccountDialog()
            // Back press then closes the dialog without running either listener.
            dialog.isCancelable = true
            return dialog
        }
    }
}
