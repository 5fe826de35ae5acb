/*
 * Shows a dialog with a single close button. Clicks go through a DebouncedOnClickListener built
 * with 300L, and a click on btnClose dismisses the dialog with dismissAllowingStateLoss.
 */
package com.mingle.twine.fragments.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.mingle.DutchCupid.R
import com.mingle.twine.databinding.DialogRandomOfferDiscountExpiredBinding
import com.mingle.twine.utils.DebouncedOnClickListener

class RandomOfferDiscountExpiredDialog : BaseDialogFragment() {
    private lateinit var binding: DialogRandomOfferDiscountExpiredBinding

    /**
     * Clicks are matched against binding.btnClose, so onCreateContentView must set binding before
     * any click can arrive.
     */
    private val onClickListener = object : DebouncedOnClickListener(300L) {
        override fun onDebouncedClick(v: View?) {
            when (v) {
                binding.btnClose -> {
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate<DialogRandomOfferDiscountExpiredBinding>(inflater, R.layout.dialog_random_offer_discount_expired, container, false)
        binding.btnClose.setOnClickListener(onClickListener)
        return binding.root
    }

    /**
     * activity!! throws if the fragment is not attached when the dialog is built.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = Dialog(activity!!, R.style.MediumDialogFragmentStyle)

}
