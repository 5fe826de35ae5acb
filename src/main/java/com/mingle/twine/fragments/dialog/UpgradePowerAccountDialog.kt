/*
 * A blocking dialog that offers a power-account upgrade, with close, upgrade and cancel buttons
 * handled by one click method. The buttons are wired during view creation, and each button path
 * ends by dismissing the dialog. Back presses and outside touches are disabled, so the buttons are
 * the only way out.
 */
package com.mingle.twine.fragments.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mingle.DutchCupid.R
import com.mingle.twine.activities.poweraccount.PowerAccountActivity
import com.mingle.twine.databinding.LayoutUpgradeAccountLookingForCountriesBinding

class UpgradePowerAccountDialog : BaseDialogFragment(), View.OnClickListener {
    lateinit var binding: LayoutUpgradeAccountLookingForCountriesBinding

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LayoutUpgradeAccountLookingForCountriesBinding.inflate(inflater, container, false)
        // The fragment itself is the click listener, and onClick tells the buttons apart by
        // identity against the binding.
        binding.btnClose.setOnClickListener(this)
        binding.btnUpgrade.setOnClickListener(this)
        binding.btnCancel.setOnClickListener(this)

        return binding.root
    }

    override fun onClick(v: View) {
        if (v == binding.btnClose) {
            dismiss()
        } else if (v == binding.btnUpgrade) {
            // The activity is launched only while the fragment is attached, because
            // requireActivity would throw otherwise; the dialog is dismissed either way.
            if (activity != null && isAdded) {
                // The "filter" argument is passed as the entry source for the power-account
                // screen.
                startActivity(PowerAccountActivity.createIntent(requireActivity(), "filter"))
            }
            dismiss()
        } else if (v == binding.btnCancel) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireActivity throws if the fragment is not attached, unlike the application-context
        // fallback used by the other dialogs.
        val dialog = Dialog(requireActivity(), R.style.MediumDialogFragmentStyle)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    companion object {

        @JvmStatic
        fun newInstance(): UpgradePowerAccountDialog {
            return UpgradePowerAccountDialog()
        }
    }
}
