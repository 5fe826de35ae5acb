/*
 * A small confirmation dialog that asks whether to set a password and reports a "set password"
 * choice back through an optional listener. Both buttons share one debounced click handler that is
 * attached in onViewCreated, after the binding has been inflated in onCreateContentView.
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
import com.mingle.twine.databinding.LayoutSetPasswordConfirmBinding
import com.mingle.twine.utils.DebouncedOnClickListener

class SetPasswordConfirmDialog : BaseDialogFragment() {
    private lateinit var binding: LayoutSetPasswordConfirmBinding
    var listener: OnSetPasswordSelectedListener? = null

    /**
     * One debounced listener serves both buttons, and it tells them apart by comparing the clicked
     * view with the bound buttons, so binding must already be initialised before any click
     * arrives.
     */
    private val debounceClickListener = object : DebouncedOnClickListener() {
        override fun onDebouncedClick(v: View) {
            when {
                v == binding.btnCancel -> dismiss()

                v == binding.btnSetPassword -> {
                    // The listener is called before dismissing so the caller learns of the choice;
                    // if no listener was set, the click only closes the dialog.
                    listener?.onPasswordSelected()
                    dismiss()
                }
            }
        }

    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LayoutSetPasswordConfirmBinding.inflate(inflater, container, false)

        // Makes the window background transparent so only the layout's own shape shows; if no
        // dialog exists yet, the safe calls do nothing.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no host activity, the dialog falls back to the application context and is built
        // without the medium dialog style.
        return if (activity != null) Dialog(
            activity!!,
            R.style.MediumDialogFragmentStyle
        ) else Dialog(TwineApplication.getApp())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnSetPassword.setOnClickListener(debounceClickListener)
        binding.btnCancel.setOnClickListener(debounceClickListener)
    }

    interface OnSetPasswordSelectedListener {
        fun onPasswordSelected()
    }

    companion object {
        @JvmStatic
        fun newInstance(): SetPasswordConfirmDialog {
            val dialog = SetPasswordConfirmDialog()
            // Lets back presses and outside touches close the dialog without notifying the
            // listener.
            dialog.isCancelable = true
            return dialog
        }
    }
}
