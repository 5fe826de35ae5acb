/*
 * Asks the user to pick a personality type and saves the choice straight to the server, with no
 * show counter or callback. The options come from the cached user's channel settings with the
 * current type preselected, and the adapter's selection toggles the submit button. Submit writes
 * the selection and the device id onto the cached user object and sends it through
 * AppRepository.updateUser. On success, the returned user is merged into the Room store and a
 * tracking event is recorded. Close and skip only dismiss.
 */
package com.mingle.twine.fragments.dialog

import android.app.Dialog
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
import com.mingle.twine.databinding.DialogRequirePersonalityBinding
import com.mingle.twine.models.User
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.room.RoomDataBaseHelper
import com.mingle.twine.utils.tracking.TrackingUtil
import com.mingle.twine.views.adapters.ProfilePropertyEditableSingleAdapter
import com.mingle.twine.views.recyclerview.CustomSpacesItemDecoration
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import io.reactivex.functions.Consumer

class RequirePersonalityDialogFragment : BaseDialogFragment(), View.OnClickListener {

    private lateinit var binding: DialogRequirePersonalityBinding
    private lateinit var personalityAdapter: ProfilePropertyEditableSingleAdapter
    private val listener = ProfilePropertyEditableSingleAdapter.Listener {
        updateSaveButton(it)
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        binding = DialogRequirePersonalityBinding.inflate(inflater, container, (container != null))

        binding.recyclerView.addItemDecoration(CustomSpacesItemDecoration(4, 0, 8, 4))
        binding.recyclerView.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.recyclerView.setHasFixedSize(true)

        val user = UserDataManager.getCachedUser()
        if (user != null) {
            personalityAdapter = ProfilePropertyEditableSingleAdapter(user.channelSetting?.availablePersonalityTypes,
                    user.personalityType, listener)
            binding.recyclerView.adapter = personalityAdapter
        }

        binding.closeButton.setOnClickListener(this)
        binding.skipButton.setOnClickListener(this)
        binding.submitButton.setOnClickListener(this)
        // This is tracked on every view creation, so recreating the view records the prompt again.
        TrackingUtil.trackEncounterInfoRequired("personality")
        return binding.root
    }

    override fun onClick(v: View) {
        when {
            v === binding.closeButton -> dismiss()
            v === binding.skipButton -> dismiss()
            v === binding.submitButton -> {
                // If no user is cached, submit only dismisses and nothing is sent.
                UserDataManager.getCachedUser()?.let {
                    it.deviceId = UserSharedPrefs.getInstance().getDeviceId(context)
                    // The fields are set on the object returned by getCachedUser, which is also
                    // the request body. The UNBOUND scope ties the request to no lifecycle, so it
                    // keeps running after the dismiss below. Inside the two consumers, it is the
                    // server's user or the error, not the cached user.
                    it.personalityType = personalityAdapter.selected

                    // Update user remotely
                    AppRepository.getInstance().updateUser(it.id, it)
                            .`as`(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                            .subscribe(Consumer { saveUpdatedUser(it) }, Consumer { logSaveError(it) })
                }

                // Dismissal happens at once, without waiting for the update to finish or fail.
                dismiss()
            }
        }
    }

    /**
     * On failure, the stack trace is printed and nothing else happens: the user is not told and
     * the request is not retried.
     */
    private fun logSaveError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * The personality-added event is tracked only on this success path, so failed updates are
     * never counted.
     */
    private fun saveUpdatedUser(it: User) {
        RoomDataBaseHelper.mergeUser(it)
        TrackingUtil.trackEncounterInfoAdded("personality")
    }

    /**
     * The argument is unused. The state comes from the adapter's selected property.
     */
    private fun updateSaveButton(selectedIndex: Int) {
        if (personalityAdapter.selected != null) {
            binding.submitButton.isEnabled = true
            binding.submitButton.alpha = 1.0f
        } else {
            binding.submitButton.isEnabled = false
            binding.submitButton.alpha = 0.4f
        }
    }

    /**
     * Same medium style and settings as the education prompt, so this dialog cannot be cancelled
     * either.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.MediumDialogFragmentStyle)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    companion object {

        fun newInstance(): RequirePersonalityDialogFragment {
            return RequirePersonalityDialogFragment()
        }
    }
}
