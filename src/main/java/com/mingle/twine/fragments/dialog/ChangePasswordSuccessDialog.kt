/*
 * Dialog shown after a password change, with one OK button. A debounced click on it calls the
 * optional okClickedListener and then dismisses. The window background is made transparent so only
 * the inflated layout shows. Instances come from newInstance, which makes the dialog cancelable.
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
import com.mingle.twine.databinding.DialogChangePasswordSuccessBinding
import com.mingle.twine.utils.DebouncedOnClickListener

class ChangePasswordSuccessDialog : BaseDialogFragment() {

  var okClickedListener: OnOkClickedListener? = null

  private lateinit var binding: DialogChangePasswordSuccessBinding

  /**
   * Debouncing keeps rapid taps from calling the listener more than once per window.
   */
  private val debounceClickListener = object : DebouncedOnClickListener(){
    override fun onDebouncedClick(v: View) {
      when(v) {
        binding.okButton -> {
          // The listener runs before dismiss, so it still sees the dialog in place.
          okClickedListener?.onClick()
          dismiss()
        }
      }
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // Uses the hosting activity with the medium dialog style when attached; otherwise it builds an
    // unstyled dialog on the application context.
    return if (activity != null) Dialog(activity!!, R.style.MediumDialogFragmentStyle) else Dialog(TwineApplication.instance)
  }

  override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    binding = DialogChangePasswordSuccessBinding.inflate(inflater, container, false)
    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding.okButton.setOnClickListener(debounceClickListener)
  }

  interface OnOkClickedListener {
    fun onClick()
  }

  companion object {
    fun newInstance(): ChangePasswordSuccessDialog {
      val changePasswordSuccessDialog = ChangePasswordSuccessDialog()
      // Cancelable lets back or an outside tap close it without calling okClickedListener.
      changePasswordSuccessDialog.isCancelable = true
      return changePasswordSuccessDialog
    }
  }

}
