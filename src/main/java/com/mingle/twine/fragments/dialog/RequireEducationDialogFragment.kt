/*
 * Shows a prompt that cannot be cancelled, asking the user to pick an education degree from a
 * wrapping list of options, and reports the outcome to the callback inherited from
 * RequireDialogFragment. Each time its view is created, it raises a stored show counter and
 * records the show time. shouldShowDialog reads those two preferences to allow at most two shows,
 * each on a later calendar date than the last. The adapter is built from the cached user's
 * available education options with the current degree preselected, and its selection decides
 * whether submit is enabled.
 */
package com.mingle.twine.fragments.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.mingle.DutchCupid.R
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.data.UserSharedPrefs
import com.mingle.twine.databinding.DialogRequireEducationBinding
import com.mingle.twine.utils.tracking.TrackingUtil
import com.mingle.twine.views.adapters.ProfilePropertyEditableSingleAdapter
import com.mingle.twine.views.recyclerview.CustomSpacesItemDecoration
import java.util.Calendar
import java.util.Date

class RequireEducationDialogFragment : RequireDialogFragment(), View.OnClickListener {

    private lateinit var binding: DialogRequireEducationBinding
    private lateinit var educationAdapter: ProfilePropertyEditableSingleAdapter

    private val listener = ProfilePropertyEditableSingleAdapter.Listener {
        updateSubmitState(it)
    }

    /**
     * The parameter is ignored. The button is enabled only while the adapter holds a selection,
     * and a 0.4 alpha gives the disabled look.
     */
    private fun updateSubmitState(selectedIndex: Int) {
        if (educationAdapter.selected != null) {
            binding.submitButton.isEnabled = true
            binding.submitButton.alpha = 1.0f
        } else {
            binding.submitButton.isEnabled = false
            binding.submitButton.alpha = 0.4f
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Counting happens when the view is created, so a show counts even if the user leaves at
        // once. After two creations (count 0 to 1 to 2), shouldShowDialog returns false.
        val currentCount = UserSharedPrefs.getInstance().getRequireEducationCount(context)
        UserSharedPrefs.getInstance().setRequireEducationCount(context, currentCount + 1)

        val currentTimeStamp = System.currentTimeMillis()
        // shouldShowDialog compares against this timestamp to hold back another show on the same
        // date.
        UserSharedPrefs.getInstance().setRequireEducationTime(context, currentTimeStamp)

        // Passing container != null as attachToRoot attaches the view to a parent only when one is
        // given.
        binding = DialogRequireEducationBinding.inflate(inflater, container, container != null)
        binding.recyclerView.addItemDecoration(CustomSpacesItemDecoration(4, 0, 8, 4))
        // ROW with WRAP lays the options out left to right and starts a new line when a row is
        // full, so labels of different lengths fit.
        binding.recyclerView.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.recyclerView.setHasFixedSize(true)

        val user = UserDataManager.getCachedUser()
        // Without a cached user, no adapter is set and the list stays empty.
        if (user != null) {
            educationAdapter = ProfilePropertyEditableSingleAdapter(user.channelSetting?.availableEducation,
                    user.educationDegree, listener)
            binding.recyclerView.adapter = educationAdapter
        }

        binding.editButton.setOnClickListener(this)
        binding.skipButton.setOnClickListener(this)
        binding.submitButton.setOnClickListener(this)
        return binding.root
    }

    override fun onClick(v: View) {
        when {
            v === binding.editButton -> {
                // The same code, 2, is passed to onConfirm, skip and onProfilePropertySubmitted from this
                // dialog.
                callback?.onConfirm(2)
                dismiss()
            }
            v === binding.skipButton -> {
                callback?.skip(2)
                dismiss()
            }
            v === binding.submitButton -> {
                if (callback != null) {
                    // Tracking and the submitted value are sent only when a callback is set, but
                    // the dialog is dismissed in either case. result carries whatever the adapter
                    // holds as selected.
                    TrackingUtil.trackInfoCollectorResponse("education")
                    val result = educationAdapter.selected
                    callback?.onProfilePropertySubmitted(2, result)
                }
                dismiss()
            }
        }
    }

    companion object {

        fun newInstance(): RequireEducationDialogFragment {
            return RequireEducationDialogFragment()
        }

        /**
         * Returns false once two shows are recorded. Otherwise it returns true when the current
         * year, month or day of month is greater than that of the last recorded show. Example:
         * last show on 5 March and now 6 March of the same year gives true, since 6 > 5. A check
         * on 5 March itself gives false, since no field is greater.
         */
        fun shouldShowDialog(context: Context): Boolean {

            val currentCount = UserSharedPrefs.getInstance().getRequireEducationCount(context)
            if (currentCount >= 2) {
                return false
            }
            val pastTimeStamp = UserSharedPrefs.getInstance().getRequireEducationTime(context)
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
        val dialog = Dialog(requireActivity(), R.style.MediumDialogFragmentStyle)
        // Neither the back key nor a tap outside closes the dialog, which leaves the edit, skip
        // and submit buttons as the way out.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
