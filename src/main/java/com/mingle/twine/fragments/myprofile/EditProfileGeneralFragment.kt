/*
 * Shows a full-screen bottom sheet for editing the user's name, age, email, whether age is public,
 * and location. Text watchers clean each field and push its value into
 * EditProfileGeneralViewModel, and the view model's LiveData streams drive error labels, the save
 * button, the location spinner and the calls back into the base class. The order is fixed:
 * onCreateContentView inflates the binding and reads the trigger id, and onViewCreated injects,
 * registers observers and only then binds listeners. Because observers get their first value once
 * the view lifecycle starts, bindUser's setText calls reach the already-attached watchers and echo
 * the loaded values back into the view model.
 */
package com.mingle.twine.fragments.myprofile

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mingle.DutchCupid.R
import com.mingle.global.extensions.runIfAdded
import com.mingle.global.utils.ToastUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.myprofile.EditProfileActivity
import com.mingle.twine.data.UserSharedPrefs
import com.mingle.twine.databinding.FragmentProfileEditGeneralBinding
import com.mingle.twine.fragments.dialog.BaseEditProfileBottomSheetDialogFragment
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.FragmentModule
import com.mingle.twine.models.TwineConstants
import com.mingle.twine.models.User
import com.mingle.twine.models.UserSetting
import com.mingle.twine.models.eventbus.FetchingLocationEvent
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.viewmodels.EditProfileGeneralViewModel
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject

class EditProfileGeneralFragment : BaseEditProfileBottomSheetDialogFragment() {

    /**
     * Filled by the Dagger injection at the start of onViewCreated, and being lateinit, reading it
     * earlier throws.
     */
    @Inject
    lateinit var viewModelProvider: ViewModelProvider
    /**
     * Set in onAttach by casting the host, so any host other than EditProfileActivity fails there
     * with ClassCastException.
     */
    private var activity: EditProfileActivity? = null
    private lateinit var binding: FragmentProfileEditGeneralBinding
    /**
     * Stays null until onViewCreated, and every use goes through ?., so listener events arriving
     * earlier are dropped.
     */
    private var viewModel: EditProfileGeneralViewModel? = null
    /**
     * Layout id of the profile item that opened the sheet; bindUser uses it to pick the focused
     * field, and it stays 0 when there are no arguments.
     */
    private var triggerId = 0
    /**
     * Main-looper handler used to debounce name validation; onDestroyView clears it so a pending
     * check cannot touch the binding after the view is gone.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val runnable: Runnable = Runnable { validateUserName() }

    private val nameTextWatcher: TextWatcher = object : TextWatcher {
        // Cursor position captured before each edit, so it can be restored after the setText
        // rewrites below reset it.
        private var selectionStart = 0
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            selectionStart = binding.nameField.selectionEnd
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            binding.nameErrorText.text = ""
            // Only a change that inserts exactly two characters is checked; for example "Ann "
            // turning into "Ann. " gives start 3 and count 2, and it is rewritten to "Ann  ".
            if (count == 2 && s != null) {
                try {
                    // Undo the keyboard turning a double space into ". "
                    if (s.subSequence(start, start + 2).toString() == ". ") {
                        // setText fires this watcher again with start 0 and a count equal to the
                        // whole new length, and the rewritten spot now holds two spaces, so the
                        // rewrite does not repeat.
                        binding.nameField.setText(
                            StringBuilder().append(s.subSequence(0, start))
                                .append("  ").append(s.subSequence(start + 2, s.length))
                        )
                        // The saved cursor is restored if it still fits the text; otherwise the
                        // cursor goes one character before the end, and an empty field is skipped
                        // because setSelection(-1) would fail.
                        if (selectionStart <= binding.nameField.text.toString().length) {
                            binding.nameField.setSelection(selectionStart)
                        } else {
                            if (!TextUtils.isEmpty(binding.nameField.text.toString())) {
                                binding.nameField.setSelection(binding.nameField.text.toString().length - 1)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception is printed, and the text stays as the keyboard left it.
                    e.printStackTrace()
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {
            // Every change cancels the pending check, so validation runs only 200 ms after the
            // last keystroke.
            handler.removeCallbacks(runnable)
            val value = binding.nameField.text.toString()
            if (!TextUtils.isEmpty(value)) {
                // Detached around the cleaning setText so the rewrite does not re-enter this
                // method, then re-attached below.
                binding.nameField.removeTextChangedListener(this)
                // Keep only letters, spaces, hyphens and apostrophes
                if (!value.matches("^[\\p{L}\\ \\-\\']+$".toRegex())) {
                    binding.nameField.setText(
                        value.replace(
                            "[^\\p{L}\\ \\-\\']".toRegex(),
                            ""
                        )
                    )
                    // If the cursor saved before this edit is at or past the new end, it goes to
                    // the end; otherwise it is put back where it was.
                    if (selectionStart >= binding.nameField.text.toString().length) {
                        if (!TextUtils.isEmpty(binding.nameField.text.toString())) {
                            binding.nameField.setSelection(binding.nameField.text.toString().length)
                        }
                    } else {
                        binding.nameField.setSelection(selectionStart)
                    }
                }
                binding.nameField.addTextChangedListener(this)
                // The view model gets the trimmed name, while the field keeps the untrimmed text
                // so spaces being typed stay visible.
                viewModel?.updateName(binding.nameField.text.toString().trim())
                handler.postDelayed(runnable, 200)
            } else {
                // An empty field schedules no validation, so the error text cleared in
                // onTextChanged stays empty.
                viewModel?.updateName("")
            }
        }
    }


    private val ageTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // The raw text is passed without parsing; the age range check comes back through
            // ageInvalidLiveData.
            viewModel?.updateAge(binding.ageField.text.toString())
        }
    }


    private val emailTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Lowercasing with Locale.ROOT keeps device-locale case rules out of it, and the
            // visible field is left unchanged.
            viewModel?.updateEmail(
                binding.emailField.text.toString().lowercase(
                    Locale.ROOT
                ).trim())
        }
    }

    /**
     * One listener serves three views, picks the view by reference, and ignores taps that come
     * within 300 ms of each other.
     */
    private val clickListener: DebouncedOnClickListener =
        object : DebouncedOnClickListener(300L) {
            override fun onDebouncedClick(v: View) {
                if (v == binding.closeButton) {
                    dismiss()
                } else if (v == binding.saveButton) {
                    viewModel?.continueAfterCheck()
                } else if (v == binding.locationNameField) {
                    // Location taps go to the view model; the fragment only acts when successEvent
                    // later delivers true, which calls setActivityBusy.
                    viewModel?.notifySuccess()
                }
            }
        }

    private fun bindUser(editableUser: User) {
        binding.nameField.setText(if (editableUser.name != null) editableUser.name else "")
        // Age is the current year minus the birth year, ignoring month and day, and a birth year
        // of 0 or less leaves the field empty.
        binding.ageField.setText(
            if (editableUser.yearOfBirth > 0) (Calendar.getInstance()[Calendar.YEAR] - editableUser.yearOfBirth).toString() else ""
        )
        binding.showAgeCheckBox.isChecked =
            editableUser.userSetting?.isPublicProfileShowAge == true
        binding.locationNameField.text =
            UserSharedPrefs.getInstance().getLocationName(context?.applicationContext)
        val timeLastUpdatedLocation = UserSharedPrefs.getInstance().getUpdatedLocationTime(
            context
        )
        // The refresh icon is only ever shown here, when the last location update is older than
        // the refresh interval; updateLocationIndicator is what hides it again.
        if (System.currentTimeMillis() - timeLastUpdatedLocation > TwineConstants.getRefreshLocationTime()) {
            binding.refreshLocationIcon.visibility = View.VISIBLE
        }
        binding.emailField.setText(if (editableUser.email != null) editableUser.email else "")
        // Moves focus to the field matching the tapped item; a triggerId of 0 or any other id
        // leaves focus alone.
        when (triggerId) {
            R.id.item_age -> binding.ageField.requestFocus()
            R.id.item_email -> binding.emailField.requestFocus()
            R.id.item_name -> binding.nameField.requestFocus()
        }
    }

    override fun onCreateContentView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentProfileEditGeneralBinding.inflate(inflater, container, false)
        if (arguments != null) {
            triggerId = requireArguments().getInt("trigger_id")
        }
        return binding.root
    }

    /**
     * A success closes the sheet, and a failure is handed to the view model together with its
     * message.
     */
    override fun onUpdateResult(isSuccessful: Boolean, errorMessage: String?) {
        if (isSuccessful) {
            dismiss()
        } else {
            viewModel?.onUpdateResult(false, errorMessage)
        }
    }

    /**
     * Every setting result is sent to the view model's age handler, and the show-age checkbox is
     * the only setting changed here.
     */
    override fun onSettingResult(isSuccessful: Boolean, errorMessage: String?) {
        viewModel?.onAgeUpdateResult(isSuccessful, errorMessage)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as EditProfileActivity
    }

    /**
     * Falls back to the application context when the fragment has no activity, keeping the same
     * dialog style.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val fragmentActivity = getActivity()
        return if (fragmentActivity != null) {
            BottomSheetDialog(fragmentActivity, R.style.DialogProfileEditStyle)
        } else {
            BottomSheetDialog(
                TwineApplication.getApp().applicationContext, R.style.DialogProfileEditStyle
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog window exists by then, and it stretches the sheet to
        // full screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        DaggerConfigPersistentComponent.builder()
            .setAppComponent(TwineApplication.getApp().appComponent)
            .build()
            .createFragmentComponent(FragmentModule(this))
            .injectEditProfileGeneralFragment(this)
        // Must follow the injection above, or the lateinit provider would throw.
        viewModel = viewModelProvider[EditProfileGeneralViewModel::class.java]
        // The !! throws if the view model ever posts a null user.
        viewModel?.userLiveData?.observe(viewLifecycleOwner) { editableUser ->
            bindUser(editableUser!!)
        }
        viewModel?.ageInvalidLiveData?.observe(viewLifecycleOwner) { invalidAge ->
            if (!invalidAge) {
                binding.ageErrorText.visibility = View.INVISIBLE
                binding.ageField.isSelected = false
            } else {
                binding.ageErrorText.visibility = View.VISIBLE
                binding.ageField.isSelected = true
                // The range message, using min and max ages from shared prefs, is filled in only
                // once; later invalid states reuse the text already there.
                if (binding.ageErrorText.text == null || binding.ageErrorText.text.isEmpty()) {
                    binding.ageErrorText.text =
                        getString(R.string.tw_setting_invalid_user_age, UserSharedPrefs.getInstance().getMinAge(context), UserSharedPrefs.getInstance().getMaxAge(context))
                }
            }
        }
        viewModel?.emailInvalidLiveData?.observe(viewLifecycleOwner) { invalidEmail ->
            if (!invalidEmail) {
                binding.emailField.isSelected = false
                binding.emailErrorText.visibility = View.INVISIBLE
                // The email message is re-set on every valid state, so the label already holds the
                // right text before the next invalid state shows it.
                binding.emailErrorText.text = getString(R.string.tw_setting_invalid_email)
            } else {
                binding.emailErrorText.visibility = View.VISIBLE
                binding.emailField.isSelected = true
            }
        }
        // Save is enabled and coloured primary only while the view model reports a change;
        // otherwise it is greyed and disabled.
        viewModel?.canSaveEvent?.observe(viewLifecycleOwner) { havingChange ->
            if (havingChange) {
                binding.saveButton.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.tw_primaryColor)
                )
                binding.saveButton.isEnabled = true
            } else {
                binding.saveButton.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.tw_gray_a4)
                )
                binding.saveButton.isEnabled = false
            }
        }
        viewModel?.successEvent?.observe(viewLifecycleOwner) { success ->
            if (success) {
                setActivityBusy()
            }
        }
        // The !! throws on a null location event.
        viewModel?.fetchingLocationEvent?.observe(viewLifecycleOwner) { notified ->
            updateLocationIndicator(
                requireContext(), binding.refreshLocationIcon, notified!!
            )
        }
        viewModel?.showAgeSettingEvent?.observe(viewLifecycleOwner) { setting ->
            applyUserSetting(setting)
        }
        viewModel?.confirmUserEvent?.observe(viewLifecycleOwner) { user ->
            applyUser(user)
        }
        viewModel?.errorEvent?.observe(viewLifecycleOwner) { errorMessage ->
            showErrorMessage(errorMessage)
        }
        // Bound last, so value echoes from the first LiveData delivery go through these watchers.
        bindListeners()
    }

    private fun showErrorMessage(errorMessage: String?) {
        if (errorMessage != null) TwineDialogHelper.showCommonErrorDialog(context, errorMessage, null)
    }

    private fun setActivityBusy() {
        activity?.setAdsDisabled(true)
        activity?.checkLocation(true)
    }

    private fun updateLocationIndicator(
        context: Context, indicatorView: View, location: FetchingLocationEvent
    ) {
        // While fetching with the icon visible, a new rotation starts when there is no animation
        // or the current one has not ended, and the method returns early.
        if (indicatorView.visibility == View.VISIBLE && location.isFetching) {
            // Decide for start animation
            if (indicatorView.animation == null || !indicatorView.animation.hasEnded()) {
                indicatorView.clearAnimation()
                indicatorView.startAnimation(
                    AnimationUtils.loadAnimation(
                        context, R.anim.rotate
                    )
                )
            }
            return
        }

        // Decide for stopping animation
        indicatorView.clearAnimation()
        // Once a name arrives or the request is too frequent, the icon hides and the time stamp is
        // saved, so bindUser keeps it hidden until the refresh interval passes again.
        if (!TextUtils.isEmpty(location.locationName) || location.isTooFrequent) {
            indicatorView.visibility = View.GONE
            UserSharedPrefs.getInstance().setUpdatedLocationTime(
                context, System.currentTimeMillis()
            )

            // Set location name
            if (!TextUtils.isEmpty(location.locationName)) {
                binding.locationNameField.text = location.locationName
            } else if (location.isTooFrequent) {
                runIfAdded { activity -> showLocationTooFrequentToast(activity) }
            }
        }
    }

    private fun showLocationTooFrequentToast(it: FragmentActivity) {
        ToastUtil.showToastOnMainThread(it, it.getString(R.string.profile_location_update_too_frequently), Toast.LENGTH_LONG)
    }

    private fun applyUserSetting(setting: UserSetting) {
        updateUserSetting(setting)
    }

    private fun applyUser(user: User) {
        updateUser(user)
    }

    private fun validateUserName() {
        try {
            // The check runs 200 ms after typing stops, when the fragment may already be
            // finishing, detached or removed, so those states skip it.
            if (getActivity() != null && !requireActivity().isFinishing && isAdded && !isDetached && !isRemoving) {
                val name = binding.nameField.text.toString().trim()
                if (!TextUtils.isEmpty(name)) {
                    // Fewer than three characters after trimming is too short; for example "Al"
                    // shows the error and "Ali" clears it.
                    if (name.length < 3) {
                        binding.nameField.isSelected = true
                        // The message is set only when the label is empty, and onTextChanged
                        // empties it on every keystroke, so it is refilled each time.
                        if (binding.nameErrorText.text == null || binding.nameErrorText.text.isEmpty()) binding.nameErrorText.setText(
                            R.string.tw_setting_username_too_short
                        )
                        binding.nameErrorText.visibility = View.VISIBLE
                    } else {
                        binding.nameErrorText.visibility = View.INVISIBLE
                        binding.nameField.isSelected = false
                    }
                } else {
                    // An empty name clears the message but leaves the visibility and the selected
                    // state as they were.
                    binding.nameErrorText.text = ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Also fires when bindUser sets isChecked to a different value, because listeners are bound
     * before the user arrives.
     */
    private val checkedChangeListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        if (button == binding.showAgeCheckBox) {
            viewModel?.setPublicProfileShowAge(isChecked)
        }
    }


    private fun bindListeners() {
        binding.nameField.addTextChangedListener(nameTextWatcher)
        binding.ageField.addTextChangedListener(ageTextWatcher)
        binding.emailField.addTextChangedListener(emailTextWatcher)
        binding.showAgeCheckBox.setOnCheckedChangeListener(checkedChangeListener)
        binding.closeButton.setOnClickListener(clickListener)
        binding.saveButton.setOnClickListener(clickListener)
        binding.locationNameField.setOnClickListener(clickListener)
    }

    companion object {
        /**
         * Stores the item id under "trigger_id", the key that onCreateContentView reads back into
         * triggerId.
         */
        fun newInstance(triggerItemId: Int): EditProfileGeneralFragment {
            val fragment = EditProfileGeneralFragment()
            val args = Bundle()
            args.putInt("trigger_id", triggerItemId)
            fragment.arguments = args
            return fragment
        }
    }
}
