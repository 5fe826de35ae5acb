/*
 * Shows a dialog that cannot be cancelled and asks the user to pick a zodiac value from a wrapping
 * list built from the cached user's channel options. The adapter's listener enables the submit
 * button only while a value is selected. Submitting writes the device id and the chosen zodiac
 * onto the cached user and sends that user through AppRepository. The server's reply is merged
 * into Room and tracked. Close and cancel only dismiss.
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
import com.mingle.twine.databinding.DialogRequireZodiacBinding
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.room.RoomDataBaseHelper
import com.mingle.twine.utils.tracking.TrackingUtil
import com.mingle.twine.views.adapters.ProfilePropertyEditableSingleAdapter
import com.mingle.twine.views.recyclerview.CustomSpacesItemDecoration
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider

class RequireZodiacDialogFragment : BaseDialogFragment(), View.OnClickListener {

    private lateinit var binding: DialogRequireZodiacBinding
    private lateinit var zodiacAdapter: ProfilePropertyEditableSingleAdapter
    /**
     * The adapter calls this when the selection changes; submit is enabled at full opacity only
     * while a value is selected, otherwise disabled and dimmed to 0.4 alpha.
     */
    private val listener = ProfilePropertyEditableSingleAdapter.Listener { 
        if (zodiacAdapter.selected != null) {
            binding.submitButton.isEnabled = true
            binding.submitButton.alpha = 1f
        } else {
            binding.submitButton.isEnabled = false
            binding.submitButton.alpha = 0.4f
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity(), R.style.MediumDialogFragmentStyle).apply {
            // With both flags off, back presses and outside taps cannot close the dialog, so only
            // the three buttons end it.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    public override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding attaches to the parent only when a container is passed in.
        binding = DialogRequireZodiacBinding.inflate(inflater, container, container is ViewGroup)
        binding.recyclerView.addItemDecoration(CustomSpacesItemDecoration(4, 0, 8, 4))
        // Row direction with wrapping lays the zodiac chips left to right and starts a new line
        // when a row fills.
        binding.recyclerView.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.recyclerView.setHasFixedSize(true)

        UserDataManager.getCachedUser()?.let { user ->
            zodiacAdapter = ProfilePropertyEditableSingleAdapter(user.channelSetting?.availableZodiac, user.zodiac, listener)
            binding.recyclerView.adapter = zodiacAdapter
        }
        binding.closeButton.setOnClickListener(this)
        binding.cancelButton.setOnClickListener(this)
        binding.submitButton.setOnClickListener(this)
        // This event is sent each time the content view is built.
        TrackingUtil.trackEncounterInfoRequired("zodiac")
        return binding.root
    }

    override fun onClick(v: View) {
        if (v == binding.closeButton) {
            dismiss()
        } else if (v == binding.cancelButton) {
            dismiss()
        } else if (v == binding.submitButton) {
            UserDataManager.getCachedUser()?.let { user ->
                user.deviceId = UserSharedPrefs.getInstance().getDeviceId(context)
                // The cached user object is changed in place before it is sent, so the local copy
                // shows the new zodiac even before the server answers.
                user.zodiac = zodiacAdapter.selected // update selected value
                // ScopeProvider.UNBOUND ties the subscription to no lifecycle, so the request
                // still completes after the dialog is dismissed.
                AppRepository.getInstance().updateUser(user.id, user)
                    .`as`(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe({ updatedUser ->
                        RoomDataBaseHelper.mergeUser(updatedUser)
                        TrackingUtil.trackEncounterInfoAdded("zodiac")
                    }) { 
                        it.printStackTrace()
                    }
            }
            // Dismissal happens right after subscribing, without waiting for the update to finish.
            dismiss()
        }
    }

    companion object {
        fun createInstance(): RequireZodiacDialogFragment {
            return RequireZodiacDialogFragment()
        }
    }

}
