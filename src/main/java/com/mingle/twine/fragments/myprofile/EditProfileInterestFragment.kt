/*
 * Runs a full-screen bottom-sheet dialog where the user picks interests from a searchable,
 * wrapping list of chips and saves the selection. In onViewCreated the fragment injects its
 * dependencies, gets the view model and observes four streams. A user emission builds the adapter,
 * adapter selection changes go back to the view model, and the view model's change event enables
 * or disables Save. Save calls confirmChanges, the confirmed user goes to the base class's
 * updateUser, and onUpdateResult either dismisses or hands the failure back to the view model.
 * Text typed in the search field filters the adapter.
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
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mingle.DutchCupid.R
import com.mingle.global.extensions.runIfAdded
import com.mingle.global.utils.ToastUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.myprofile.EditProfileActivity
import com.mingle.twine.databinding.FragmentProfileEditInterestBinding
import com.mingle.twine.fragments.dialog.BaseEditProfileBottomSheetDialogFragment
import com.mingle.twine.injection.component.ConfigPersistentComponent
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.FragmentModule
import com.mingle.twine.models.User
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.viewmodels.EditProfileInterestViewModel
import com.mingle.twine.views.adapters.ProfileInterestEditableAdapter
import com.mingle.twine.views.recyclerview.CustomSpacesItemDecoration
import javax.inject.Inject

class EditProfileInterestFragment : BaseEditProfileBottomSheetDialogFragment() {

    private lateinit var mBinding: FragmentProfileEditInterestBinding
    /**
     * Set only in onAttach; the cast there throws if the host is not an EditProfileActivity.
     */
    private var activity: EditProfileActivity? = null

    @Inject
    lateinit var viewModelProvider: ViewModelProvider
    private var viewModel: EditProfileInterestViewModel? = null

    private var bottomSheetView: View? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var adapter: ProfileInterestEditableAdapter? = null

    /**
     * onSelectionChanged ignores count and pushes the adapter's whole current selection to the
     * view model, so the view model always gets the full list rather than a delta.
     */
    private val interestsListener = object : ProfileInterestEditableAdapter.Listener {
        override fun onSelectionChanged(count: Int) {
            adapter?.let { a ->
                viewModel?.setInterests(a.selectedItems)
            }
        }

        override fun onLimitReached() {
            // The lambda's activity is the FragmentActivity given by runIfAdded, not the field of
            // the same name, and it is passed on to showMaxTagsToast.
            runIfAdded { activity ->
                showMaxTagsToast(activity)
            }
        }
    }

    override val isKeyboardListening: Boolean
        get() = true

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentProfileEditInterestBinding.inflate(inflater, container, false)
        val itemDecoration = CustomSpacesItemDecoration(4, 0, 8, 4)
        mBinding.rvInterests.addItemDecoration(itemDecoration)
        // Row direction with wrapping makes interest chips flow left to right and break onto new
        // lines instead of scrolling in one row.
        mBinding.rvInterests.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        return mBinding.root
    }

    override fun onKeyboardVisibilityChanged(isOpen: Boolean) {
        // Only the opening case is handled, so after the keyboard closes the sheet keeps its full
        // height. Until onSheetShown has stored the sheet view this does nothing.
        if (isOpen) {
            bottomSheetView?.let { bsv ->
                val layoutParams = bsv.layoutParams
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                // The layout params are assigned back so the height change is applied to the view.
                bsv.layoutParams = layoutParams
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    override fun onUpdateResult(isSuccessful: Boolean, errorMessage: String?) {
        // On success the sheet closes; on failure it stays open and the view model gets the result
        // and message.
        if (isSuccessful) {
            dismiss()
        } else {
            viewModel?.onSaveResult(isSuccessful, errorMessage)
        }
    }

    override fun onSettingResult(isSuccessful: Boolean, errorMessage: String?) {
        // nothing to do
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as EditProfileActivity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.DialogProfileEditStyle).apply {
            // The sheet view can only be looked up once the dialog is shown, so it and its
            // behavior are captured in this listener.
            setOnShowListener { di -> onSheetShown(this, this@EditProfileInterestFragment, di) }
        }
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, after the dialog exists, to stretch the window to fill both dimensions.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // viewModelProvider is lateinit and filled only by this injection, so it must not be read
        // before this point.
        val config: ConfigPersistentComponent = DaggerConfigPersistentComponent.builder()
            .setAppComponent(TwineApplication.getApp().appComponent)
            .build()
        config.createFragmentComponent(FragmentModule(this)).injectEditProfileInterestFragment(this)

        viewModel = viewModelProvider.get(EditProfileInterestViewModel::class.java)
        // The user value is forced non-null; a null emission throws.
        viewModel?.userLiveData?.observe(viewLifecycleOwner) { user ->
            onUserChanged(this@EditProfileInterestFragment, user!!)
        }
        viewModel?.interestsChangedEvent?.observe(viewLifecycleOwner) { hasChanged ->
            updateSaveButton(this@EditProfileInterestFragment, hasChanged)
        }

        viewModel?.confirmEvent?.observe(viewLifecycleOwner) { user ->
            onUserUpdated(this@EditProfileInterestFragment, user)
        }

        viewModel?.errorEvent?.observe(viewLifecycleOwner) { error ->
            showError(this@EditProfileInterestFragment, error)
        }

        setupListeners()
    }

    private fun showMaxTagsToast(activity: FragmentActivity) {
        ToastUtil.showToastOnMainThread(
            activity,
            activity.getString(R.string.profile_tags_can_only_select_10),
            Toast.LENGTH_LONG
        )
    }

    /**
     * Clicks on all four views share one debounced listener with a 300L interval and are told
     * apart by comparing the clicked view.
     */
    private val onClickListener = object : DebouncedOnClickListener(300L) {
        override fun onDebouncedClick(v: View) {
            when (v) {
                mBinding.btnClose -> {
                    dismiss()
                }
                mBinding.btnSave -> {
                    viewModel?.confirmChanges()
                }
                mBinding.imgSearch -> {
                    mBinding.edtSearch.performClick()
                }
                mBinding.btnClearSearch -> {
                    // Clearing the text fires afterTextChanged with empty text, which resets the
                    // filter and hides this button.
                    mBinding.edtSearch.text = null
                }
            }
        }
    }

    private fun setupListeners() {
        onClickListener.apply {
            mBinding.btnClose.setOnClickListener(this)
            mBinding.btnSave.setOnClickListener(this)
            mBinding.imgSearch.setOnClickListener(this)
            mBinding.btnClearSearch.setOnClickListener(this)
        }
        mBinding.edtSearch.addTextChangedListener(SearchInterestTextWatcher())
    }

    private fun bindAdapter(editableUser: User) {
        // Each user emission builds a new adapter from the available interests and the user's
        // current interests, which replaces any unsaved selection. Search text already typed is
        // not applied to the new adapter until the field changes again.
        adapter = ProfileInterestEditableAdapter(
            editableUser.channelSetting?.availableInterests,
            editableUser.interests,
            interestsListener
        )
        mBinding.rvInterests.adapter = adapter
    }


    private inner class SearchInterestTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // nothing to do
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // nothing to do
        }

        override fun afterTextChanged(s: Editable?) {
            adapter?.let { a ->
                a.filter(s.toString())
            }

            // INVISIBLE rather than GONE keeps the button's space in the layout. For example,
            // typing "ab" gives length 2 and the button shows; clearing back to length 0 hides it.
            mBinding.btnClearSearch.visibility =
                when (s?.length ?: 0) {
                    0 -> View.INVISIBLE
                    else -> View.VISIBLE
                }
        }
    }

    private fun onUserChanged(
        fragment: EditProfileInterestFragment,
        user: User
    ) {
        fragment.bindAdapter(user)
    }

    private fun onSheetShown(
        dialog: BottomSheetDialog,
        fragment: EditProfileInterestFragment,
        di: DialogInterface
    ) {
        // The di argument is unused. If no view with design_bottom_sheet is found, both fields
        // stay null and the keyboard handler does nothing.
        val bottomSheetDialog = dialog
        val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.let {
            fragment.bottomSheetView = it
            val bsb: BottomSheetBehavior<View> = BottomSheetBehavior.from(it)
            fragment.bottomSheetBehavior = bsb
        }
    }

    private fun updateSaveButton(
        fragment: EditProfileInterestFragment,
        it: Boolean
    ) {
        // True gives the primary text color and enables Save; false gives gray and disables it.
        // Until the first event the button keeps its layout-defined state.
        if (it) {
            fragment.mBinding.btnSave.setTextColor(
                ContextCompat.getColor(
                    fragment.requireContext(),
                    R.color.tw_primaryColor
                )
            )
            fragment.mBinding.btnSave.isEnabled = true
        } else {
            fragment.mBinding.btnSave.setTextColor(
                ContextCompat.getColor(
                    fragment.requireContext(),
                    R.color.tw_gray_a4
                )
            )
            fragment.mBinding.btnSave.isEnabled = false
        }
    }

    private fun onUserUpdated(fragment: EditProfileInterestFragment, user: User) {
        // The confirmed user from the view model goes to the base class's updateUser.
        fragment.updateUser(user)
    }

    private fun showError(fragment: EditProfileInterestFragment, error: String?) {
        // A null error shows nothing; any other message opens the common error dialog with no
        // extra listener.
        if (error != null) {
            TwineDialogHelper.showCommonErrorDialog(
                fragment.context,
                error,
                null
            )
        }
    }

}
