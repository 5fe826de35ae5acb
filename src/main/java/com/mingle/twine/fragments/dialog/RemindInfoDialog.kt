/*
 * Shows a confirmation dialog whose title joins a he or she pronoun, chosen from the gender
 * argument, with spendCreditRules.remindUser from the cached user. newInstance stores gender in
 * the arguments, and the lazy gender property reads it back. Checkbox changes go straight to
 * UserSharedPrefs, and confirming calls confirmListener before the dialog dismisses.
 */
package com.mingle.twine.fragments.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.mingle.DutchCupid.R
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.data.UserSharedPrefs
import com.mingle.twine.databinding.DialogRemindInfoBinding
import com.mingle.twine.utils.DebouncedOnClickListener
import java.util.Locale

class RemindInfoDialog : BaseDialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(gender: String?): RemindInfoDialog {
            val dialog = RemindInfoDialog()
            val args = Bundle()
            args.putString("gender", gender)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Not kept in the arguments, so in a dialog recreated by the system it is null and confirming
     * only dismisses.
     */
    var confirmListener: View.OnClickListener? = null
    private lateinit var binding: DialogRemindInfoBinding

    /**
     * Read on first use in onViewCreated; missing arguments or a null value give male.
     */
    private val gender by lazy { arguments?.getString("gender") ?: "male" }

    private val onClickListener = object : DebouncedOnClickListener(300L) {
        override fun onDebouncedClick(v: View?) {
            when (v) {
                binding.btnConfirm -> {
                    confirmListener?.onClick(v)
                    dismissAllowingStateLoss()
                }
                // Tapping the row flips the checkbox, which fires the checked-change listener and
                // so saves the new value.
                binding.layoutCheckBox -> {
                    toggleCheckbox()
                }
            }
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate<DialogRemindInfoBinding>(inflater, R.layout.dialog_remind_info, container, false)
        binding.btnConfirm.setOnClickListener(onClickListener)
        binding.layoutCheckBox.setOnClickListener(onClickListener)
        binding.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            activity?.let {
                UserSharedPrefs.getInstance().setRemindInfoDontAskEnabled(it, isChecked)
            }
        }
        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = Dialog(requireActivity(), R.style.MediumDialogFragmentStyle)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the cached user, its channelSetting or its spendCreditRules is null, the title keeps
        // its layout text.
        val rule = UserDataManager.getCachedUser()?.channelSetting?.spendCreditRules ?: return
        // The match ignores case, so MALE or Male pick the he string, and any other value, such as
        // female, picks she.
        val pronoun = if ("male".equals(gender, true)) {
            getString(R.string.tw_say_hi_confirm_dialog_he)
        } else {
            getString(R.string.tw_say_hi_confirm_dialog_she)
        }
        binding.tvTitle.text = String.format(Locale.US, getString(R.string.tw_remind_dialog_title), pronoun, rule.remindUser)
    }

    private fun toggleCheckbox() {
        binding.checkBox.isChecked = !binding.checkBox.isChecked
    }
}
