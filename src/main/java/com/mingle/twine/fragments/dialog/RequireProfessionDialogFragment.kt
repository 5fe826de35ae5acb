/*
 * Asks the user for their profession in a dialog that cannot be cancelled, and reports the result
 * to its callback with flag 3. shouldShow checks a stored show count and the day of the last
 * showing. onCreateContentView updates both each time the view is built, so the check belongs
 * before the fragment is created. A text watcher drives the remaining-character counter and the
 * save button's enabled state.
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
import com.mingle.twine.databinding.DialogRequireProfessionBinding
import com.mingle.twine.utils.tracking.TrackingUtil
import java.util.Calendar
import java.util.Date

class RequireProfessionDialogFragment : RequireDialogFragment(), View.OnClickListener {
    private lateinit var binding: DialogRequireProfessionBinding

    companion object {
        // Shown at most twice, and not again on the same day
        fun shouldShow(context: Context): Boolean {
            // The count is checked first, so after two showings the stored date is never read.
            val times = UserSharedPrefs.getInstance().getRequireProfessionCount(context)
            if (times >= 2) return false
            val shownDate = Calendar.getInstance()
            shownDate.time = Date(UserSharedPrefs.getInstance().getRequireProfessionTime(context))
            val nowDate = Calendar.getInstance()
            nowDate.time = Date(System.currentTimeMillis())
            // Year, month and day of month are compared separately. If it was last shown on 10
            // March, calling on 10 March gives false, while 11 March or any day in April gives
            // true.
            return (nowDate.get(Calendar.YEAR) > shownDate.get(Calendar.YEAR)
                    || nowDate.get(Calendar.MONTH) > shownDate.get(Calendar.MONTH)
                    || nowDate.get(Calendar.DAY_OF_MONTH) > shownDate.get(Calendar.DAY_OF_MONTH))
        }

        fun newInstance(): RequireProfessionDialogFragment {
            return RequireProfessionDialogFragment()
        }
    }

    private val professionTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            // Remaining characters are 500 minus the current length, so 20 typed characters show
            // 480. The watcher only displays this number and does not limit input.
            val len = 500 - charSequence.toString().length
            binding.tvCount.text = len.toString()
        }

        override fun afterTextChanged(editable: Editable?) {
            // Empty text disables save and dims it to 40% opacity. Any character, including a
            // space, enables it.
            if (editable.isNullOrEmpty()) {
                binding.btnSave.isEnabled = false
                binding.btnSave.alpha = 0.4f
            } else {
                binding.btnSave.isEnabled = true
                binding.btnSave.alpha = 1f
            }
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The count and time are written every time the content view is created, and these are the
        // values shouldShow reads on its next call.
        val times = UserSharedPrefs.getInstance().getRequireProfessionCount(context)
        UserSharedPrefs.getInstance().setRequireProfessionCount(context, times + 1)
        UserSharedPrefs.getInstance().setRequireProfessionTime(context, System.currentTimeMillis())
        binding = DialogRequireProfessionBinding.inflate(inflater, container, container != null)
        // The counter starts at the full 500 before anything is typed.
        binding.tvCount.text = "500"
        binding.btnClose.setOnClickListener(this)
        binding.btnSkip.setOnClickListener(this)
        binding.btnSave.setOnClickListener(this)
        binding.edtProfession.addTextChangedListener(professionTextWatcher)
        return binding.root
    }

    override fun onClick(view: View) {
        when (view) {
            binding.btnClose -> {
                // Flag 3 marks the profession step. RequireUserInfoDialog treats onConfirm as
                // ending its whole sequence.
                if (callback != null) callback!!.onConfirm(3)
                dismiss()
            }
            binding.btnSkip -> {
                if (callback != null) callback!!.skip(3)
                dismiss()
            }
            binding.btnSave -> {
                if (callback != null) {
                    TrackingUtil.trackInfoCollectorResponse("profession")
                    // The trim removes leading and trailing characters at or below the space
                    // character, such as spaces, tabs and newlines.
                    if (callback != null) callback!!.onContentSubmitted(3, binding.edtProfession.text.toString().trim { it <= ' ' })
                }
                dismiss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.MediumDialogFragmentStyle)
        // Neither the back key nor an outside touch closes the dialog, so it ends only through one
        // of the three buttons, each of which notifies the callback first.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
