/*
 * A bottom-sheet dialog for picking the user's religion from a wrapping list of chips, with a
 * search field that filters them. onViewCreated injects dependencies, gets the view model and
 * observes its LiveData. When the user arrives, the adapter is built from the channel's available
 * religions, with the user's current one preselected. Tapping a chip pushes the chosen value into
 * the view model, whose change flag enables or greys out Save. Save asks the view model to
 * publish, and a successful update result closes the dialog. Opening the keyboard stretches the
 * sheet to full height and expands it.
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

import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.R
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mingle.global.utils.KeyboardUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.myprofile.EditProfileActivity
import com.mingle.twine.databinding.FragmentProfileEditReligionBinding
import com.mingle.twine.fragments.dialog.BaseEditProfileBottomSheetDialogFragment
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.FragmentModule
import com.mingle.twine.models.User
import com.mingle.twine.models.UserProfileProperty
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.viewmodels.EditProfileReligionViewModel
import com.mingle.twine.views.adapters.ProfileReligionEditableAdapter
import com.mingle.twine.views.recyclerview.CustomSpacesItemDecoration

import javax.inject.Inject

class EditProfileReligionFragment : BaseEditProfileBottomSheetDialogFragment() {

    @Inject
    lateinit var viewModelProvider: ViewModelProvider
    private var viewModel: EditProfileReligionViewModel? = null
    private lateinit var mBinding: FragmentProfileEditReligionBinding
    private var bottomSheet: View? = null
    private lateinit var religionsAdapter: ProfileReligionEditableAdapter
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var activity: EditProfileActivity? = null

    /**
     * Each chip tap passes its position, but the handler reads the selection back from the adapter
     * instead.
     */
    private val itemClickListener = ProfileReligionEditableAdapter.Listener { position ->
        onReligionSelected(position)
    }
    /**
     * Clicks within 300 ms of one another are dropped, so a quick double tap on Save cannot
     * publish twice.
     */
    private val onClickListener = object : DebouncedOnClickListener(300) {
        override fun onDebouncedClick(v: View?) {
            when (v) {
                mBinding.closeButton -> dismiss()
                mBinding.saveButton -> viewModel?.publishIfChanged()
                // Tapping anywhere on the search row forwards the click to the text field itself.
                mBinding.searchContainer -> mBinding.searchEditText.performClick()
                mBinding.clearSearchButton -> mBinding.searchEditText.text = null
            }
        }
    }

    private val searchTagTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // The adapter exists only after the user LiveData has emitted, so text typed before
            // then would otherwise hit an uninitialized lateinit property and throw.
            if (::religionsAdapter.isInitialized) religionsAdapter.filter(s.toString())
            // The clear button stays in the layout but is hidden while the query is empty, so the
            // row does not shift.
            mBinding.clearSearchButton.isInvisible = s.isNullOrEmpty()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    }

    override val isKeyboardListening: Boolean
        get() = true

    private fun onReligionSelected(position: Int) {
        // If nothing is selected, an empty string is sent, so the view model always receives a
        // non-null value.
        viewModel?.setReligion(religionsAdapter.getSelected()?.value ?: "")
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentProfileEditReligionBinding.inflate(inflater, container, false)
        val marginDecoration = CustomSpacesItemDecoration(4, 0, 8, 4)
        mBinding.religionsRecyclerView.addItemDecoration(marginDecoration)
        // Chips are laid out in rows that wrap to the next line when full, like a tag cloud.
        mBinding.religionsRecyclerView.layoutManager =
            FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        return mBinding.root
    }

    /**
     * Closing the keyboard changes nothing. The sheet and its behavior come from the show listener
     * in onCreateDialog, so until the dialog has been shown this call has no effect.
     */
    override fun onKeyboardVisibilityChanged(isOpen: Boolean) {
        if (isOpen) {
            bottomSheet?.let {
                val p = it.layoutParams
                p.height = ViewGroup.LayoutParams.MATCH_PARENT
                it.layoutParams = p
                bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)

            }
        }
    }

    private fun setupListeners() {
        mBinding.closeButton.setOnClickListener(onClickListener)
        mBinding.saveButton.setOnClickListener(onClickListener)
        mBinding.searchContainer.setOnClickListener(onClickListener)
        mBinding.clearSearchButton.setOnClickListener(onClickListener)
        mBinding.searchEditText.addTextChangedListener(searchTagTextWatcher)
    }

    private fun setupAdapter(editableUser: User) {
        val availableReligions =
            editableUser.channelSetting?.availableReligions ?: emptyList()
        // The preselected chip is the first entry whose value equals the user's religion. Null
        // entries never match, and if no entry matches, the adapter starts with no selection.
        val selectedReligion: UserProfileProperty? = availableReligions.firstOrNull {
            it?.value == editableUser.religion
        }

        religionsAdapter =
            ProfileReligionEditableAdapter(
                editableUser.channelSetting?.availableReligions,
                selectedReligion,
                itemClickListener
            )
        mBinding.religionsRecyclerView.adapter = religionsAdapter
    }

    /**
     * On success the sheet simply closes. Only failures go to the view model to be handled.
     */
    override fun onUpdateResult(isSuccessful: Boolean, errorMessage: String?) {
        if (isSuccessful) {
            dismiss()
        } else {
            viewModel?.handleResult(isSuccessful, errorMessage)
        }
    }

    override fun onSettingResult(isSuccessful: Boolean, errorMessage: String?) {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This cast requires the host to be an EditProfileActivity and throws otherwise.
        activity = context as EditProfileActivity
        onKeyboardVisibilityChanged(KeyboardUtil.isKeyboardShown(activity))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), com.mingle.DutchCupid.R.style.DialogProfileEditStyle)
        // The sheet's container view exists only once the dialog is shown, so it is looked up here
        // and kept for the keyboard resizing.
        dialog.setOnShowListener { di ->
            val bs = dialog.findViewById<View>(R.id.design_bottom_sheet)
            if (bs != null) {
                bottomSheet = bs
                bottomSheetBehavior =
                    BottomSheetBehavior.from(bs)
            }
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The window is sized to fill the screen in both directions each time the fragment starts.
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog?.window?.setLayout(width, height)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection has to come first, because viewModelProvider is a lateinit field that is read
        // on the next statement.
        DaggerConfigPersistentComponent.builder()
            .setAppComponent(TwineApplication.instance.appComponent)
            .build()
            .createFragmentComponent(FragmentModule(this))
            .injectEditProfileReligionFragment(this)

        viewModel = viewModelProvider.get(EditProfileReligionViewModel::class.java)
        // Every observer is tied to the view lifecycle, so none of them fires once the view has
        // been destroyed.
        viewModel?.userLiveData?.observe(viewLifecycleOwner, Observer(::onUserLoaded))
        // A null change flag counts as "no changes" and leaves Save disabled.
        viewModel?.hasChangesEvent?.observe(viewLifecycleOwner, Observer { updateSaveButton(it == true) })
        viewModel?.saveEvent?.observe(viewLifecycleOwner, Observer(::onUserSaved))
        viewModel?.errorEvent?.observe(viewLifecycleOwner, Observer(::onErrorMessage))
        setupListeners()
    }

    private fun onUserLoaded(user: User?) {
        setupAdapter(user!!)
    }

    private fun updateSaveButton(hasChanges: Boolean) {
        if (hasChanges) {
            // Save gets the primary colour and is enabled only while there are unsaved changes.
            // Otherwise it is grey and cannot be tapped.
            mBinding.saveButton.setTextColor(ContextCompat.getColor(requireContext(), com.mingle.DutchCupid.R.color.tw_primaryColor))
            mBinding.saveButton.setEnabled(true)
        } else {
            mBinding.saveButton.setTextColor(ContextCompat.getColor(requireContext(), com.mingle.DutchCupid.R.color.tw_gray_a4))
            mBinding.saveButton.setEnabled(false)
        }
    }

    private fun onUserSaved(user: User?) {
        // The saved user from the view model is handed to updateUser.
        updateUser(user)
    }

    private fun onErrorMessage(errorText: String?) {
        // A null message shows nothing, and any other message opens the common error dialog.
        errorText?.let { TwineDialogHelper.showCommonErrorDialog(context, it, null) }
    }
}
