/*
 * Shows a cancelable confirmation dialog for logging out. Both buttons share one debounced click
 * handler, and only the logout button notifies the listener, which it does before the dialog is
 * dismissed. The caller sets the public listener field after newInstance, and the dialog window
 * gets a transparent background when the content view is built.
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
import com.mingle.twine.databinding.LayoutLogoutConfirmBinding
import com.mingle.twine.utils.DebouncedOnClickListener

class LogoutConfirmDialog : BaseDialogFragment() {

    private lateinit var binding: LayoutLogoutConfirmBinding

    /**
     * Set by the caller; when it is null, pressing logout only closes the dialog.
     */
    var listener: OnLogoutSelectedListener? = null

    /**
     * Both buttons use this handler; the when compares the clicked view by identity against the
     * two binding buttons, and any other view is ignored.
     */
    private val debounceClickListener = object : DebouncedOnClickListener() {
        override fun onDebouncedClick(v: View?) {
            when (v) {
                binding.btnCancel -> dismiss()
                binding.btnLogout -> {
                    listener?.onLogoutSelected()
                    dismiss()
                }
            }
        }

    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LayoutLogoutConfirmBinding.inflate(inflater, container, false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val activity = activity

        // Without an attached activity, the dialog is built on the application instance and
        // without the medium dialog style.
        return if (activity != null) {
            Dialog(activity, R.style.MediumDialogFragmentStyle)
        } else {
            Dialog(TwineApplication.instance)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnLogout.setOnClickListener(debounceClickListener)
        binding.btnCancel.setOnClickListener(debounceClickListener)

    }

    interface OnLogoutSelectedListener {
        fun onLogoutSelected()
    }

    companion object {

        @JvmStatic
        fun newInstance(): LogoutConfirmDialog {
            val dialog = LogoutConfirmDialog()
            // Lets the user cancel the dialog without choosing either button.
            dialog.isCancelable = true
            return dialog
        }
    }
}
