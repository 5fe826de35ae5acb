/*
 * A full-screen bottom-sheet dialog for editing a user's basic profile details: height,
 * profession, body type, ethnicity, marital status, children, education, zodiac, personality type
 * and love languages. onCreateContentView inflates the layout and sets up the lists, then
 * onViewCreated injects dependencies, gets EditProfileBasicsViewModel and observes its LiveData.
 * Each emitted user goes through bindUser, which fills the height slider and profession field and
 * builds one adapter per option list. The listeners and watchers push every edit back into the
 * view model, whose changed event turns the save button on or off. A save click calls
 * publishSaveIfChanged, the save event hands the user to updateUser, and onUpdateResult dismisses
 * the sheet on success or passes the failure back to the view model.
 */
package com.mingle.twine.fragments.myprofile

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mingle.DutchCupid.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.myprofile.EditProfileActivity
import com.mingle.twine.databinding.FragmentProfileEditBasicsBinding
import com.mingle.twine.fragments.dialog.BaseEditProfileBottomSheetDialogFragment
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.FragmentModule
import com.mingle.twine.models.User
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.viewmodels.EditProfileBasicsViewModel
import com.mingle.twine.views.adapters.ProfilePropertyEditableAdapter
import com.mingle.twine.views.adapters.ProfilePropertyEditableSingleAdapter
import com.mingle.twine.views.recyclerview.CustomSpacesItemDecoration
import java.util.Locale
import javax.inject.Inject

class EditProfileBasicsFragment : BaseEditProfileBottomSheetDialogFragment() {

    private lateinit var binding: FragmentProfileEditBasicsBinding
    private var activity: EditProfileActivity? = null
    /**
     * Read from the "trigger_id" argument and used in bindUser to pick the section to scroll to.
     * It stays 0 when the argument is absent, and 0 matches no scroll case.
     */
    private var triggerId = 0
    /**
     * Set in bindUser from the channel setting, in inches for US users and centimetres for all
     * others. The seek bar runs from 0 to maxHeight - minHeight, so its progress is an offset from
     * minHeight. For example, bounds of 150 and 210 cm give a bar max of 60, and progress 25 means
     * 175 cm.
     */
    private var minHeight = 0
    private var maxHeight = 0
    /**
     * Used only by the remaining-characters counter, which shows 500 minus the current text
     * length. For example, 20 typed characters show 480.
     */
    private val maxProfessionLength = 500

    /**
     * Stays null until onViewCreated, so the safe calls in the listeners drop any callback that
     * arrives before then.
     */
    private var viewModel: EditProfileBasicsViewModel? = null

    @Inject
    lateinit var viewModelProvider: ViewModelProvider

    /**
     * Assigned in bindUser each time the user LiveData emits. The listeners below read their
     * selection from these adapters, so they are only usable after bindUser has run.
     */
    private lateinit var bodyTypeAdapter: ProfilePropertyEditableSingleAdapter
    private lateinit var ethnicityAdapter: ProfilePropertyEditableAdapter
    private lateinit var maritalStatusAdapter: ProfilePropertyEditableSingleAdapter
    private lateinit var haveChildrenAdapter: ProfilePropertyEditableSingleAdapter
    private lateinit var wantChildrenAdapter: ProfilePropertyEditableSingleAdapter
    private lateinit var educationAdapter: ProfilePropertyEditableSingleAdapter
    private lateinit var zodiacAdapter: ProfilePropertyEditableSingleAdapter
    private lateinit var personalityTypeAdapter: ProfilePropertyEditableSingleAdapter
    private lateinit var loveLanguagesAdapter: ProfilePropertyEditableAdapter

    /**
     * Each listener ignores its callback and reads the current selection from its own adapter.
     * Single adapters give the one selected item, and multi adapters give the selectedItems list.
     */
    private val bodyTypeListener = ProfilePropertyEditableSingleAdapter.Listener {
        viewModel?.setBodyType(bodyTypeAdapter.selected)
    }

    private val ethnicityListener = ProfilePropertyEditableAdapter.Listener {
        viewModel?.setEthnicities(ethnicityAdapter.selectedItems)
    }

    private val maritalStatusListener = ProfilePropertyEditableSingleAdapter.Listener {
        viewModel?.setMaritalStatus(maritalStatusAdapter.selected)
    }

    private val haveChildrenListener = ProfilePropertyEditableSingleAdapter.Listener {
        viewModel?.setHaveChildren(haveChildrenAdapter.selected)
    }

    private val wantChildrenListener = ProfilePropertyEditableSingleAdapter.Listener {
        viewModel?.setWantChildren(wantChildrenAdapter.selected)
    }
    private val educationListener = ProfilePropertyEditableSingleAdapter.Listener {
        viewModel?.setEducation(educationAdapter.selected)
    }

    private val zodiacListener = ProfilePropertyEditableSingleAdapter.Listener {
        viewModel?.setZodiac(zodiacAdapter.selected)
    }

    private val personalityTypeListener = ProfilePropertyEditableSingleAdapter.Listener {
        viewModel?.setPersonalityType(personalityTypeAdapter.selected)
    }

    private val loveLanguagesListener = ProfilePropertyEditableAdapter.Listener {
        viewModel?.setLoveLanguages(loveLanguagesAdapter.selectedItems)
    }

    private val heightSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Turns the offset progress back into a real height, for example progress 25 +
            // minHeight 150 = 175.
            val newProgress = progress + minHeight
            // The unit is checked on every change against the view model's current user. A US
            // country code shows inches; any other code, or a null user, shows centimetres.
            if ("US" == viewModel?.getUser()?.value?.getCountryCode()) {
                binding.tvHeight.setText(String.format(Locale.US, "%d %s", newProgress, getString(R.string.profile_height_inches)))
            } else {
                binding.tvHeight.setText(String.format(Locale.US, "%d %s", newProgress, getString(R.string.profile_height_cm)))
            }
            // fromUser is not checked, so any progress change made after the listener is attached
            // also pushes a height into the view model.
            viewModel?.setHeight(newProgress.toFloat())
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) { /* No-op */ }
        override fun onStopTrackingTouch(seekBar: SeekBar) { /* No-op */ }
    }

    private val professionTextWatcher = object : TextWatcher {
        // Reads the field instead of s and trims it before storing, so "  Nurse " is stored as
        // "Nurse".
        override fun afterTextChanged(s: Editable?) {
            viewModel?.setProfession(binding.etProfession.text.toString().trim())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            /* No-op */
        }

        // The counter counts the untrimmed text, so leading and trailing spaces reduce the
        // remaining count even though they are not stored.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val counter = maxProfessionLength - s.toString().length
            binding.tvProfessionCount.text = counter.toString()
        }
    }

    /**
     * Clicks within 300 ms of each other are collapsed. Close dismisses without saving. Save only
     * asks the view model to publish, and the result comes back through getSaveEvent.
     */
    private val onClickListener: DebouncedOnClickListener =
        object : DebouncedOnClickListener(300L) {
            override fun onDebouncedClick(v: View) {
                when (v) {
                    binding.btnClose -> dismiss()
                    binding.btnSave -> viewModel?.publishSaveIfChanged()
                }
            }
        }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Reading the arguments here, before onViewCreated registers the user observer, ensures
        // triggerId is set before bindUser uses it.
        binding = FragmentProfileEditBasicsBinding.inflate(inflater, container, false)
        arguments?.apply {
            triggerId = getInt("trigger_id")
        }

        // One decoration instance is shared by all nine lists. The row/wrap Flexbox managers lay
        // out the option chips left to right and wrap them onto new lines.
        val itemDecoration = CustomSpacesItemDecoration(4, 0, 8, 4)
        binding.rvBodyType.addItemDecoration(itemDecoration)
        binding.rvBodyType.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvBodyType.setHasFixedSize(true)
        binding.rvEthnicity.addItemDecoration(itemDecoration)
        binding.rvEthnicity.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvEthnicity.setHasFixedSize(true)
        binding.rvMaritalStatus.addItemDecoration(itemDecoration)
        binding.rvMaritalStatus.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvMaritalStatus.setHasFixedSize(true)
        binding.rvHaveChildren.addItemDecoration(itemDecoration)
        binding.rvHaveChildren.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvHaveChildren.setHasFixedSize(true)
        binding.rvWantChildren.addItemDecoration(itemDecoration)
        binding.rvWantChildren.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvWantChildren.setHasFixedSize(true)
        binding.rvEducation.addItemDecoration(itemDecoration)
        binding.rvEducation.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvEducation.setHasFixedSize(true)
        binding.rvZodiac.addItemDecoration(itemDecoration)
        binding.rvZodiac.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvZodiac.setHasFixedSize(true)
        binding.rvPersonalityType.addItemDecoration(itemDecoration)
        binding.rvPersonalityType.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvPersonalityType.setHasFixedSize(true)
        binding.rvLoveLanguages.addItemDecoration(itemDecoration)
        binding.rvLoveLanguages.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvLoveLanguages.setHasFixedSize(true)

        // Sizes the spacer to 28% of the screen height, for example 560 px on a 2000 px tall
        // screen.
        val screenHeight = resources.displayMetrics.heightPixels
        val layoutParams = binding.spaceView.layoutParams
        layoutParams.height = (screenHeight * 0.28).toInt()
        binding.spaceView.layoutParams = layoutParams

        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the fragment is attached to any context other than
        // EditProfileActivity.
        activity = context as EditProfileActivity
    }

    /**
     * Uses the hosting activity when there is one and falls back to the application context. Both
     * paths use the same dialog style.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val fragmentActivity = getActivity()
        if (fragmentActivity != null) {
            return BottomSheetDialog(fragmentActivity, R.style.DialogProfileEditStyle)
        }
        return BottomSheetDialog(TwineApplication.getApp().applicationContext, R.style.DialogProfileEditStyle)
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is created. Setting MATCH_PARENT here makes the
        // sheet cover the whole screen.
        if (dialog?.window != null) {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    // Scrolls the sheet to the given section after a short delay
    private fun scrollToView(view: View) {
        // The 500 ms delay gives the layout time to measure, so view.top holds a real position
        // instead of 0.
        view.postDelayed({
            val scrollY = view.top
            binding.scrollView.smoothScrollTo(0, scrollY)
        }, 500L)
    }

    /**
     * Runs again on every user emission and rebuilds all adapters. Any adapter selection is reset
     * to the values held by the emitted user.
     */
    private fun bindUser(editableUser: User) {
        if ("US" == editableUser.getCountryCode()) {
            binding.tvHeightTitle.text = getString(R.string.profile_height, getString(R.string.profile_height_inches))
            // A missing channel setting makes both bounds 0, which leaves the seek bar with max 0.
            minHeight = editableUser.channelSetting?.minHeightInches ?: 0
            maxHeight = editableUser.channelSetting?.maxHeightInches ?: 0
            binding.seekBarHeight.max = (maxHeight - minHeight)
            // Height is a float and is truncated after subtracting the minimum. SeekBar clamps
            // out-of-range progress, and the label is raised to at least minHeight. For example,
            // heightInches 0 with a minimum of 48 gives progress 0 and the label "48" plus the
            // inches unit.
            binding.seekBarHeight.progress = (editableUser.heightInches - minHeight).toInt()
            binding.tvHeight.text = String.format(Locale.US, "%d %s",
                editableUser.heightInches.toInt().coerceAtLeast(minHeight),
                getString(R.string.profile_height_inches)
            )
            // Attached only after the initial progress is set, so the first bind does not push a
            // height back into the view model.
            binding.seekBarHeight.setOnSeekBarChangeListener(heightSeekBarChangeListener)
        } else {
            binding.tvHeightTitle.text = getString(R.string.profile_height, getString(R.string.profile_height_cm))
            minHeight = editableUser.channelSetting?.minHeightCm ?: 0
            maxHeight = editableUser.channelSetting?.maxHeightCm ?: 0
            binding.seekBarHeight.max = (maxHeight - minHeight)
            binding.seekBarHeight.progress = (editableUser.heightCm - minHeight).toInt()
            binding.tvHeight.text = String.format(Locale.US, "%d %s",
                editableUser.heightCm.toInt().coerceAtLeast(minHeight),
                getString(R.string.profile_height_cm)
            )
            // Same as the US branch but in centimetres; the listener itself rechecks the country
            // code to choose the unit label.
            binding.seekBarHeight.setOnSeekBarChangeListener(heightSeekBarChangeListener)
        }

        binding.etProfession.setText(editableUser.profession)
        // Computed directly so the counter is correct whether or not the text watcher is attached
        // yet.
        val counter = maxProfessionLength - binding.etProfession.text.toString().length
        binding.tvProfessionCount.text = counter.toString()

        // Each adapter receives the channel's available options, the user's current value or
        // values, and the listener that writes changes back.
        bodyTypeAdapter = ProfilePropertyEditableSingleAdapter(
            editableUser.channelSetting?.availableBodyTypes,
            editableUser.bodyType,
            bodyTypeListener
        )
        binding.rvBodyType.adapter = bodyTypeAdapter
        ethnicityAdapter = ProfilePropertyEditableAdapter(
            editableUser.channelSetting?.availableEthnicities,
            editableUser.ethnicitiesInfo,
            ethnicityListener
        )
        binding.rvEthnicity.adapter = ethnicityAdapter
        maritalStatusAdapter = ProfilePropertyEditableSingleAdapter(
            editableUser.channelSetting?.availableMaritalStatuses,
            editableUser.maritalStatus,
            maritalStatusListener
        )
        binding.rvMaritalStatus.adapter = maritalStatusAdapter
        haveChildrenAdapter = ProfilePropertyEditableSingleAdapter(
            editableUser.channelSetting?.availableHaveChildren,
            editableUser.haveChildren,
            haveChildrenListener
        )
        binding.rvHaveChildren.adapter = haveChildrenAdapter
        wantChildrenAdapter = ProfilePropertyEditableSingleAdapter(
            editableUser.channelSetting?.availableWantChildren,
            editableUser.wantChildren,
            wantChildrenListener
        )
        binding.rvWantChildren.adapter = wantChildrenAdapter
        educationAdapter = ProfilePropertyEditableSingleAdapter(
            editableUser.channelSetting?.availableEducation,
            editableUser.educationDegree,
            educationListener
        )
        binding.rvEducation.adapter = educationAdapter
        zodiacAdapter = ProfilePropertyEditableSingleAdapter(
            editableUser.channelSetting?.availableZodiac,
            editableUser.zodiac,
            zodiacListener
        )
        binding.rvZodiac.adapter = zodiacAdapter
        personalityTypeAdapter = ProfilePropertyEditableSingleAdapter(
            editableUser.channelSetting?.availablePersonalityTypes,
            editableUser.personalityType,
            personalityTypeListener
        )
        binding.rvPersonalityType.adapter = personalityTypeAdapter
        loveLanguagesAdapter = ProfilePropertyEditableAdapter(
            editableUser.channelSetting?.availableLoveLanguages,
            editableUser.loveLanguages,
            loveLanguagesListener
        )
        binding.rvLoveLanguages.adapter = loveLanguagesAdapter

        // triggerId is compared against item ids, and any unmatched value, including 0, leaves the
        // sheet at the top. Note that item_children scrolls to the have-children section.
        when (triggerId) {
            R.id.item_body_type -> scrollToView(binding.ivBodyType)
            R.id.item_children -> scrollToView(binding.ivHaveChildren)
            R.id.item_education -> scrollToView(binding.ivEducation)
            R.id.item_ethnicity -> scrollToView(binding.ivEthnicity)
            R.id.item_height -> scrollToView(binding.ivHeight)
            R.id.item_love_languages -> scrollToView(binding.ivLoveLanguages)
            R.id.item_marital_status -> scrollToView(binding.ivMaritalStatus)
            R.id.item_personality_type -> scrollToView(binding.ivPersonalityType)
            R.id.item_profession -> {
                scrollToView(binding.ivProfession)
                // Only the profession case also focuses its field, so the user can type straight
                // away.
                binding.etProfession.requestFocus()
            }
            R.id.item_want_children -> scrollToView(binding.ivWantChildren)
            R.id.item_zodiac -> scrollToView(binding.ivZodiac)
        }
    }

    /**
     * Intentionally empty in this fragment.
     */
    override fun onSettingResult(isSuccessful: Boolean, errorMessage: String?) {
        /* Not implemented */
    }

    /**
     * Success closes the sheet. Failure hands the flag and message to the view model's
     * onSaveResult and leaves the sheet open.
     */
    override fun onUpdateResult(isSuccess: Boolean, errorMessage: String?) {
        if (isSuccess) {
            dismiss()
        } else {
            viewModel?.onSaveResult(isSuccess, errorMessage)
        }
    }

    /**
     * Called at the end of onViewCreated, after the view model exists, so the callbacks have a
     * target.
     */
    private fun setupListeners() = with(binding) {
        btnClose.setOnClickListener(onClickListener)
        btnSave.setOnClickListener(onClickListener)
        etProfession.addTextChangedListener(professionTextWatcher)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection must happen before viewModelProvider is read on the next statement; otherwise
        // the lateinit field throws.
        DaggerConfigPersistentComponent.builder().setAppComponent(TwineApplication.getApp().appComponent)
            .build().createFragmentComponent(FragmentModule(this)).injectEditProfileBasicsFragment(this)
        viewModel = viewModelProvider.get(EditProfileBasicsViewModel::class.java)

        // The !! throws if the LiveData ever emits null.
        viewModel?.getUser()?.observe(viewLifecycleOwner) { user: User? ->
            bindUser(user!!)
        }
        // Save is enabled and shown in the primary colour only while the view model reports
        // unsaved changes; otherwise it is greyed out and disabled.
        viewModel?.getChangedEvent()?.observe(viewLifecycleOwner) { changed: Boolean ->
            if(changed) {
                binding.btnSave.setTextColor(ContextCompat.getColor(requireContext(), R.color.tw_primaryColor))
                binding.btnSave.isEnabled = true
            } else {
                binding.btnSave.setTextColor(ContextCompat.getColor(requireContext(), R.color.tw_gray_a4))
                binding.btnSave.isEnabled = false
            }
        }
        // The save event carries the user to be sent, and its outcome arrives in onUpdateResult.
        viewModel?.getSaveEvent()?.observe(viewLifecycleOwner) { user: User? ->
            updateUser(user)
        }
        viewModel?.getErrorEvent()?.observe(viewLifecycleOwner) { errorMessage: String? ->
            errorMessage?.let {
                TwineDialogHelper.showCommonErrorDialog(context, it, null)
            }
        }

        setupListeners()
    }

    companion object {
        /**
         * Stores triggerId under the same "trigger_id" key that onCreateContentView reads.
         */
        fun newInstance(triggerId: Int): EditProfileBasicsFragment {
            val fragment = EditProfileBasicsFragment()
            val args = Bundle()
            args.putInt("trigger_id", triggerId)
            fragment.arguments = args
            return fragment
        }
    }
}
