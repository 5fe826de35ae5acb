/*
 * Shows a full-height bottom sheet where the user picks the languages they know from a wrapping
 * list, narrows the list by typed text, and saves the choice. Dagger injection in onViewCreated
 * supplies the ViewModelProvider, which yields the view model whose LiveData drive the screen. The
 * loaded user builds the adapter, change events toggle the save button, and confirm and error
 * events finish or report the save. Every selection change in the adapter is pushed to the view
 * model, and the save button asks it to confirm. Save outcomes return through onUpdateResult.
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
import androidx.lifecycle.ViewModelProvider

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mingle.DutchCupid.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.myprofile.EditProfileActivity
import com.mingle.twine.databinding.FragmentProfileEditLanguagesIKnowBinding
import com.mingle.twine.fragments.dialog.BaseEditProfileBottomSheetDialogFragment
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.FragmentModule
import com.mingle.twine.models.User
import com.mingle.twine.utils.LanguageUtil
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.viewmodels.EditProfileLanguagesIKnowViewModel
import com.mingle.twine.views.adapters.ProfileLanguagesIKnowEditableAdapter
import com.mingle.twine.views.recyclerview.CustomSpacesItemDecoration

import javax.inject.Inject

class EditProfileLanguageIKnowFragment : BaseEditProfileBottomSheetDialogFragment() {
    private lateinit var mBinding: FragmentProfileEditLanguagesIKnowBinding
    /**
     * Filled by onAttach with a cast, so attaching to any context that is not an
     * EditProfileActivity throws ClassCastException.
     */
    private var activity: EditProfileActivity? = null
    /**
     * Both sheet fields stay null until the dialog is shown and setupBottomSheet runs, so keyboard
     * callbacks before that do nothing.
     */
    private var bottomSheetView: View? = null
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    private var viewModel: EditProfileLanguagesIKnowViewModel? = null

    private var adapter: ProfileLanguagesIKnowEditableAdapter? = null

    @Inject
    lateinit var viewModelProvider: ViewModelProvider

    override val isKeyboardListening: Boolean = true

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentProfileEditLanguagesIKnowBinding.inflate(inflater, container, false)

        mBinding.rvLanguages.addItemDecoration(CustomSpacesItemDecoration(4, 0, 8, 4))

        // ROW with WRAP lays items left to right and starts a new line when a row is full.
        mBinding.rvLanguages.layoutManager =
            FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        return mBinding.root
    }

    /**
     * Only the opening case acts; when the keyboard closes, the sheet keeps its full height.
     */
    override fun onKeyboardVisibilityChanged(isOpen: Boolean) {
        if (isOpen) {
            // Stretch the sheet to full height and expand it
            bottomSheetView?.let {
                val lp = it.layoutParams
                // The sheet is set to fill its parent and then expanded, so it is not left partly
                // collapsed while the keyboard is up.
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                it.layoutParams = lp
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Success dismisses the sheet without telling the view model; only a failure and its message
     * are forwarded to it.
     */
    override fun onUpdateResult(isSuccessful: Boolean, errorMessage: String?) {
        if (isSuccessful) {
            dismiss()
        } else {
            viewModel?.onSaveResult(isSuccessful, errorMessage)
        }
    }

    override fun onSettingResult(isSuccessful: Boolean, errorMessage: String?) {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as EditProfileActivity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The bottom sheet view can only be looked up once the dialog is shown, so
        // setupBottomSheet is deferred to the show listener.
        val dialog = BottomSheetDialog(requireContext(), R.style.DialogProfileEditStyle)
        dialog.setOnShowListener { setupBottomSheet(dialog) }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Returns early when there is no dialog, for example before one is created.
        val dialog = dialog ?: return
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection must run before viewModelProvider is read below; otherwise the lateinit access
        // throws.
        DaggerConfigPersistentComponent.builder()
            .setAppComponent(TwineApplication.getApp().appComponent)
            .build()
            .createFragmentComponent(FragmentModule(this))
            .injectEditProfileLanguageIKnowFragment(this)

        viewModel = viewModelProvider.get(EditProfileLanguagesIKnowViewModel::class.java)
        // Each user emission rebuilds the adapter from scratch, replacing the previous selection
        // held in the old adapter.
        viewModel?.userLiveData?.observe(viewLifecycleOwner) { onUserLoaded(it!!) }
        viewModel?.languagesChangedEvent?.observe(viewLifecycleOwner) {
            updateSaveButton(it)
        }
        viewModel?.confirmEvent?.observe(viewLifecycleOwner) {
            onUserSaved(it)
        }
        viewModel?.errorEvent?.observe(viewLifecycleOwner) { showError(it) }

        // Listeners are attached after viewModel is assigned, so a click never reaches a null view
        // model on this path.
        setupListeners()
    }

    private fun setupAdapter(user: User) {
        val languageProperties = LanguageUtil.getLanguageProperties()
        // The user's stored languages become the initially selected items in the adapter.
        val selectedItems =
            LanguageUtil.toLanguageProperties(user.languagesIKnow)
        adapter = ProfileLanguagesIKnowEditableAdapter(
            languageProperties, selectedItems, languageSelectionListener
        )
        mBinding.rvLanguages.adapter = adapter
    }

    private val languageSelectionListener =
        ProfileLanguagesIKnowEditableAdapter.Listener { saveSelectedLanguages(it) }

    /**
     * Sends the adapter's whole current selection to the view model on each change, not just the
     * item that changed.
     */
    private fun saveSelectedLanguages(selectedCount: Int) {
        adapter?.let {
            viewModel?.setLanguagesIKnow(it.selectedItems)
        }
    }

    private val clickListener = object : DebouncedOnClickListener(300L) {
        override fun onDebouncedClick(v: View?) {
            v?.let {
                // Views are matched by identity against the binding, so only these bound views
                // trigger an action.
                if (v === mBinding.btnClose) {
                    dismiss()
                } else if (v === mBinding.btnSave) {
                    viewModel?.confirmChanges()
                } else if (v === mBinding.imgSearch) {
                    mBinding.edtSearch.performClick()
                } else if (v === mBinding.btnClearSearch) {
                    // Clearing the text fires afterTextChanged, which resets the filter with an
                    // empty query and hides the clear button.
                    mBinding.edtSearch.text = null
                }
            }
        }
    }

    private fun setupBottomSheet(dialog: BottomSheetDialog) {
        // design_bottom_sheet is the Material container that BottomSheetBehavior is attached to.
        val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        bottomSheet?.let {
            bottomSheetView = it
            bottomSheetBehavior = BottomSheetBehavior.from(it)
        }
    }

    private fun onUserLoaded(user: User) {
        setupAdapter(user)
    }

    /**
     * The text colour and the enabled flag change together, so a greyed button is never clickable.
     */
    private fun updateSaveButton(isEnabled: Boolean) {
        if (isEnabled) {
            mBinding.btnSave.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.tw_primaryColor)
            )
            mBinding.btnSave.isEnabled = true
        } else {
            mBinding.btnSave.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.tw_gray_a4)
            )
            mBinding.btnSave.isEnabled = false
        }
    }

    private fun onUserSaved(user: User?) {
        updateUser(user)
    }

    private fun showError(message: String?) {
        // A null message is ignored, so an error event without text shows no dialog.
        if (message != null) {
            TwineDialogHelper.showCommonErrorDialog(context, message, null)
        }
    }

    private fun setupListeners() {
        mBinding.btnClose.setOnClickListener(clickListener)
        mBinding.btnSave.setOnClickListener(clickListener)
        mBinding.btnClearSearch.setOnClickListener(clickListener)
        mBinding.edtSearch.addTextChangedListener(searchTagTextWatcher)
    }

    private val searchTagTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // Filtering runs on every edit, so the list follows each typed character.
            adapter?.filter(s.toString())

            val notEmpty = s?.isNotEmpty()
            // INVISIBLE rather than GONE keeps the button's space, so the search field does not
            // shift as it appears or disappears.
            mBinding.btnClearSearch.visibility = if (notEmpty != null && notEmpty) View.VISIBLE else View.INVISIBLE
        }
    }
}
