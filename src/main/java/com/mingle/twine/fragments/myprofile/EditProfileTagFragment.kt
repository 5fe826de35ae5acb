/*
 * Shows a full-screen bottom sheet where the user picks profile tags from a wrapping, searchable
 * list and saves them. In onViewCreated the fragment injects a ViewModelProvider, gets the
 * EditProfileTagViewModel and observes its user, change, save and error streams. Each user
 * emission rebuilds the tag adapter, and each tag toggle pushes the adapter's selected tags back
 * into the view model. The save button only calls the view model's notifyIfChanged, and
 * onUpdateResult then closes the sheet on success or hands the failure to the view model. The
 * sheet's view and behavior are captured when the dialog is shown, so that opening the keyboard
 * can stretch the sheet to full height.
 */
package com.mingle.twine.fragments.myprofile

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mingle.DutchCupid.R
import com.mingle.global.extensions.runIfAdded
import com.mingle.global.utils.ToastUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.myprofile.EditProfileActivity
import com.mingle.twine.databinding.FragmentProfileEditTagBinding
import com.mingle.twine.fragments.dialog.BaseEditProfileBottomSheetDialogFragment
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.FragmentModule
import com.mingle.twine.models.User
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.viewmodels.EditProfileTagViewModel
import com.mingle.twine.views.adapters.ProfileTagEditableAdapter
import com.mingle.twine.views.recyclerview.CustomSpacesItemDecoration
import javax.inject.Inject

class EditProfileTagFragment : BaseEditProfileBottomSheetDialogFragment() {

    /**
     * Null until the dialog's show listener finds the design_bottom_sheet view, and
     * onKeyboardVisibilityChanged does nothing while it is null.
     */
    private var bottomSheetView: View? = null

    /**
     * Built from bottomSheetView in onBottomSheetShown and used only to expand the sheet when the
     * keyboard opens.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    override val isKeyboardListening: Boolean
        get() = true

    /**
     * Set in onAttach by casting the host context, so attaching this fragment to any other
     * activity type throws a ClassCastException.
     */
    private lateinit var activity: EditProfileActivity

    /**
     * Null until onViewCreated reads it from the injected provider, which is why every use goes
     * through a safe call.
     */
    private var viewModel: EditProfileTagViewModel? = null

    /**
     * Replaced by a new adapter on every userLiveData emission, so selection and search filtering
     * always act on the most recent one.
     */
    private var adapter: ProfileTagEditableAdapter? = null

    private val tagsListener = object :
        ProfileTagEditableAdapter.Listener {
        override fun onItemSelected(position: Int) {
            // Selected tags come from the adapter and are stored in the view model, so both must
            // exist; this check is what makes the !! on the next line hold.
            if (adapter == null || viewModel == null) return
            viewModel?.updateTags(adapter!!.getSelectedTags())
        }

        override fun onSelectionLimitReached() {
            runIfAdded {
                showTagLimitToast(it)
            }
        }
    }

    private fun showTagLimitToast(context: FragmentActivity) {
        ToastUtil.showToastOnMainThread(
            context,
            context.getString(R.string.profile_tags_can_only_select_10),
            Toast.LENGTH_LONG
        )
    }

    /**
     * Pairs the channel's available tags, which may be null, with the user's current tags, then
     * swaps the new adapter into the recycler view.
     */
    private fun setUpAdapter(editableUser: User) {
        adapter = ProfileTagEditableAdapter(
            editableUser.channelSetting?.availableTags,
            editableUser.tags,
            tagsListener
        )
        mBinding.tagsRecyclerView.adapter = adapter
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // mBinding is lateinit and first assigned here, so any click handler or observer that
        // reads it before this point would throw.
        mBinding = FragmentProfileEditTagBinding.inflate(inflater, container, false)
        mBinding.tagsRecyclerView.addItemDecoration(
            CustomSpacesItemDecoration(
                leftSpace = 4,
                topSpace = 0,
                rightSpace = 8,
                bottomSpace = 4
            )
        )
        // The flexbox manager wraps tags onto a new row when the current row runs out of width,
        // instead of showing a single scrolling line.
        mBinding.tagsRecyclerView.layoutManager = FlexboxLayoutManager(context, 0, FlexWrap.WRAP)
        return mBinding.root
    }

    override fun onUpdateResult(isSuccessful: Boolean, errorMessage: String?) {
        // On success close the sheet, otherwise let the view model handle the failure
        if (isSuccessful) {
            dismiss()
        } else {
            viewModel?.handleSaveResult(isSuccessful, errorMessage)
        }
    }

    override fun onSettingResult(isSuccessful: Boolean, errorMessage: String?) {
        // Nothing to do here
    }

    override fun onKeyboardVisibilityChanged(isOpen: Boolean) {
        // Set the sheet to full screen when it opens
        if (isOpen) {
            bottomSheetView?.let {
                // Reassigning layoutParams to itself makes the view request a new layout with the
                // new height; changing the height field alone would not be applied.
                it.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                it.layoutParams = it.layoutParams

                // Only the keyboard opening is handled, so the sheet stays at full height after
                // the keyboard closes.
                bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
    }

    /**
     * One listener serves all four controls and tells them apart by identity against the binding's
     * views.
     */
    private val onClickListener = object : DebouncedOnClickListener(300) {
        override fun onDebouncedClick(v: View?) {
            if (v === mBinding.closeButton) {
                dismiss()
            } else if (v === mBinding.saveButton) {
                // Saving only goes through the view model; the sheet is closed later by
                // onUpdateResult when the save succeeds.
                viewModel?.notifyIfChanged()
            } else if (v === mBinding.searchIcon) {
                mBinding.searchEditText.performClick()
            } else if (v === mBinding.clearButton) {
                // Clearing the text fires searchTagTextWatcher, which filters the adapter with an
                // empty query and hides the clear button again.
                mBinding.searchEditText.setText(null)
            }
        }
    }

    /**
     * Called at the end of onViewCreated, after mBinding has been inflated.
     */
    private fun setClickListeners() {
        mBinding.closeButton.setOnClickListener(onClickListener)
        mBinding.saveButton.setOnClickListener(onClickListener)
        mBinding.searchIcon.setOnClickListener(onClickListener)
        mBinding.clearButton.setOnClickListener(onClickListener)
        mBinding.searchEditText.addTextChangedListener(searchTagTextWatcher)
    }

    private val searchTagTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            adapter?.filter(s.toString())
            // INVISIBLE rather than GONE keeps the button's space reserved, so the search field
            // does not shift as text comes and goes.
            mBinding.clearButton.visibility = if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        }

    }

    private lateinit var mBinding: FragmentProfileEditTagBinding

    /**
     * Filled by injectActivity at the start of onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var viewModelProvider: ViewModelProvider

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as EditProfileActivity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.DialogProfileEditStyle).apply {
            // The show listener runs only once the dialog is on screen, when the bottom sheet
            // container exists and can be found by id.
            setOnShowListener {
                onBottomSheetShown(this, this@EditProfileTagFragment, it)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Copying the dialog property into a local value lets the null check smart-cast it for the
        // setLayout call.
        val dialog = dialog
        if (dialog != null) {
            val width = WindowManager.LayoutParams.MATCH_PARENT
            val height = WindowManager.LayoutParams.MATCH_PARENT
            dialog.window?.setLayout(width, height)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run before the provider is read on the next line, because viewModelProvider is
        // lateinit.
        injectActivity()
        viewModel = viewModelProvider[EditProfileTagViewModel::class.java]
        // Binding every observer to viewLifecycleOwner stops the callbacks once the view is
        // destroyed, while mBinding may no longer match a live view.
        viewModel?.userLiveData?.observe(viewLifecycleOwner) {
            onUserChanged(this, it)
        }

        viewModel?.hasChangesEvent?.observe(viewLifecycleOwner) {
            updateSubmitButton(this, it)
        }
        viewModel?.userSavedEvent?.observe(viewLifecycleOwner) {
            onUserUpdated(this, it)
        }
        viewModel?.errorEvent?.observe(viewLifecycleOwner) {
            showError(this, it)
        }

        setClickListeners()
    }

    private fun injectActivity() {
        DaggerConfigPersistentComponent.builder()
            .setAppComponent(TwineApplication.instance.appComponent)
            .build()
            .createFragmentComponent(FragmentModule(this))
            .injectEditProfileTagFragment(this)
    }

    companion object {
        /**
         * Keeps the shown bottom sheet view and its behavior for later expansion
         */
        private fun onBottomSheetShown(
            dialog: BottomSheetDialog,
            editProfileTagFragment: EditProfileTagFragment,
            di: DialogInterface
        ) {
            // design_bottom_sheet is the Material library's id for the sheet container that
            // BottomSheetDialog wraps around the content.
            val bottomSheet = dialog
                .findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                editProfileTagFragment.apply {
                    bottomSheetView = bottomSheet
                    bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
                }
            }
        }

        private fun onUserChanged(
            editProfileTagFragment: EditProfileTagFragment,
            it: User
        ) {
            editProfileTagFragment.setUpAdapter(it)
        }

        private fun updateSubmitButton(
            editProfileTagFragment: EditProfileTagFragment,
            it: Boolean
        ) {
            // True from hasChangesEvent enables save and gives it the primary colour; false greys
            // it out and disables it, so taps do nothing.
            if (it) {
                editProfileTagFragment.mBinding.saveButton.setTextColor(
                    ContextCompat.getColor(
                        editProfileTagFragment.requireContext(),
                        R.color.tw_primaryColor
                    )
                )
                editProfileTagFragment.mBinding.saveButton.isEnabled = true
            } else {
                editProfileTagFragment.mBinding.saveButton.setTextColor(
                    ContextCompat.getColor(
                        editProfileTagFragment.requireContext(),
                        R.color.tw_gray_a4
                    )
                )
                editProfileTagFragment.mBinding.saveButton.isEnabled = false
            }
        }

        private fun onUserUpdated(
            editProfileTagFragment: EditProfileTagFragment,
            it: User
        ) {
            editProfileTagFragment.updateUser(it)
        }

        private fun showError(editProfileTagFragment: EditProfileTagFragment, it: String?) {
            // Null messages are ignored, so an error event without text shows no dialog.
            if (it != null) {
                TwineDialogHelper.showCommonErrorDialog(editProfileTagFragment.context, it, null)
            }
        }
    }
}
