/*
 * Shows a prompt that cannot be cancelled, asking the user to add media to their profile, with an
 * edit action that opens EditProfileActivity and an underlined skip action. Creating the view
 * raises a stored counter and stores the show time. shouldShowDialog uses both to allow up to
 * three shows, each on a later calendar date than the previous one. Both actions report code 0 to
 * the inherited callback before dismissing.
 */
package com.mingle.twine.fragments.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mingle.DutchCupid.R
import com.mingle.twine.activities.myprofile.EditProfileActivity
import com.mingle.twine.data.UserSharedPrefs
import com.mingle.twine.databinding.DialogRequireMediaBinding
import java.util.Calendar
import java.util.Date

class RequireMediaDialogFragment : RequireDialogFragment(), View.OnClickListener {

    private lateinit var binding: DialogRequireMediaBinding

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // The count rises on every view creation, so the third creation moves it to 3, and
        // shouldShowDialog refuses from then on.
        var currentCount = UserSharedPrefs.getInstance().getRequireMediaCount(context)
        UserSharedPrefs.getInstance().setRequireMediaCount(context, currentCount + 1)

        val currentTimeStamp = System.currentTimeMillis()
        UserSharedPrefs.getInstance().setRequireMediaTime(context, currentTimeStamp)

        binding = DialogRequireMediaBinding.inflate(inflater, container, (container != null))

        // OR-ing the flag keeps the flags already set on the button's paint and only adds
        // underlining.
        binding.skipButton.paintFlags = binding.skipButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        binding.editButton.setOnClickListener(this)
        binding.skipButton.setOnClickListener(this)

        return binding.root
    }

    override fun onClick(v: View) {
        when {
            v === binding.editButton -> {
                // The callback is told first, then the profile editor is started from the
                // fragment's context via requireContext, before dismiss is called.
                callback?.onConfirm(0)
                startActivity(Intent(requireContext(), EditProfileActivity::class.java))
                dismiss()
            }
            v === binding.skipButton -> {
                callback?.skip(0)
                dismiss()
            }
        }
    }

    companion object {

        fun newInstance(): RequireMediaDialogFragment {
            return RequireMediaDialogFragment()
        }

        /**
         * Same date rule as the education prompt, but with a limit of three. Counts 0, 1 and 2 can
         * pass, and then the answer depends on whether the current year, month or day of month
         * exceeds that of the last show.
         */
        fun shouldShowDialog(context: Context): Boolean {
            val currentCount = UserSharedPrefs.getInstance().getRequireMediaCount(context)
            if (currentCount >= 3) {
                return false
            }
            val pastTimeStamp = UserSharedPrefs.getInstance().getRequireMediaTime(context)
            val pastTime = Calendar.getInstance()
            pastTime.time = Date(pastTimeStamp)

            val currentTimeStamp = System.currentTimeMillis()
            val currentTime = Calendar.getInstance()
            currentTime.time = Date(currentTimeStamp)

            return currentTime.get(Calendar.YEAR) > pastTime.get(Calendar.YEAR) ||
                    currentTime.get(Calendar.MONTH) > pastTime.get(Calendar.MONTH) ||
                    currentTime.get(Calendar.DAY_OF_MONTH) > pastTime.get(Calendar.DAY_OF_MONTH)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses DialogFragmentStyle rather than the medium style. Back presses and outside taps are
        // disabled, so only the two buttons close it.
        val dialog = Dialog(requireActivity(), R.style.DialogFragmentStyle)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
