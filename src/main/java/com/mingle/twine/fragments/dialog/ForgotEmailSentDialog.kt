/*
 * Creates its dialog in onCreateDialog, inflates the layout onto a transparent window, and wires
 * the OK button in onViewCreated. OK only forwards the click, so the dialog stays open unless the
 * listener closes it.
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
import com.mingle.twine.databinding.ForgotEmailSentDialogBinding

/**
 * Tells the user that the password-reset e-mail was sent; OK hands on to the listener.
 */
class ForgotEmailSentDialog : BaseDialogFragment() {

    private lateinit var binding: ForgotEmailSentDialogBinding

    private var onOkClickListener: View.OnClickListener? = null

    fun setOnOkClickListener(listener: View.OnClickListener) {
        onOkClickListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        // With no activity attached, the dialog falls back to the application context without the
        // medium style.
        return if (activity != null) Dialog(activity, R.style.MediumDialogFragmentStyle) else Dialog(TwineApplication.instance)
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ForgotEmailSentDialogBinding.inflate(inflater, container, false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // OK does nothing when no listener is set. The listener is a field only, so a recreated
        // dialog has none.
        binding.btnOk.setOnClickListener { onOkClickListener?.onClick(it) }
    }
}
