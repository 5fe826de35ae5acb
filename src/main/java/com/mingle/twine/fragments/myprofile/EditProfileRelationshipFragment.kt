package com.mingle.twine.fragments.myprofile

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mingle.DutchCupid.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.myprofile.EditProfileActivity
import com.mingle.twine.databinding.FragmentProfileEditRelationshipBinding
import com.mingle.twine.fragments.dialog.BaseEditProfileBottomSheetDialogFragment
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.FragmentModule
import com.mingle.twine.models.User
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.viewmodels.EditProfileRelationshipViewModel
import com.mingle.twine.views.adapters.ProfilePropertyEditableAdapter
import com.mingle.twine.views.adapters.ProfilePropertyEditableSingleAdapter
import com.mingle.twine.views.recyclerview.CustomSpacesItemDecoration
import javax.inject.Inject

class EditProfileRelationshipFragment : BaseEditProfileBottomSheetDialogFragment() {
    private lateinit var mBinding: FragmentProfileEditRelationshipBinding
    private lateinit var activity: EditProfileActivity
    private var viewModel: EditProfileRelationshipViewModel? = null
    private lateinit var lookingForAdapter: ProfilePropertyEditableSingleAdapter
    private lateinit var iAmHereForAdapter: ProfilePropertyEditableAdapter

    /**
     * Sends the adapter's current single selection to the view model on every change; the safe
     * call skips it while the view model is still null.
     */
    private val lookingForListener = ProfilePropertyEditableSingleAdapter.Listener {
        viewModel?.setLookingFor(lookingForAdapter.selected)
    }

    private val iAmHereForListener = ProfilePropertyEditableAdapter.Listener {
        viewModel?.setIAmHereFor(iAmHereForAdapter.selectedItems)
    }

    /**
     * Shared by both buttons; the when compares the clicked view with the binding's buttons, so
     * any other view does nothing.
     */
    private val onClickListener = object : DebouncedOnClickListener(300) {
        override fun onDebouncedClick(v: View?) {
            when (v) {
                mBinding.closeButton -> dismiss()
                mBinding.saveButton -> viewModel?.publishIfChanged()
            }
        }
    }

    @Inject
    lateinit var viewModelProvider: ViewModelProvider

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity is not EditProfileActivity.
        activity = context as EditProfileActivity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val fragmentActivity: FragmentActivity? = getActivity()
        // Without an attached activity the dialog falls back to the application context, keeping
        // the same style.
        if (fragmentActivity != null) {
            return BottomSheetDialog(
                fragmentActivity,
                R.style.DialogProfileEditStyle
            )
        }
        return BottomSheetDialog(
            TwineApplication.getApp().applicationContext,
            R.style.DialogProfileEditStyle
        )
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // Runs on every start so the dialog window fills the screen in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection happens here rather than in onAttach, so viewModelProvider and viewModel are
        // unset until the view exists.
        val component =
            DaggerConfigPersistentComponent.builder().setAppComponent(TwineApplication.getApp().appComponent).build()
        component.createFragmentComponent(FragmentModule(this))
            .injectEditProfileRelationshipFragment(this)
        viewModel = viewModelProvider.get(EditProfileRelationshipViewModel::class.java)
        // Observers use viewLifecycleOwner, so they stop when the view is destroyed; a null change
        // flag counts as false and a null save event is skipped.
        viewModel?.userLiveData?.observe(viewLifecycleOwner, Observer(::onUserLoaded))
        viewModel?.hasChangesEvent?.observe(viewLifecycleOwner, Observer { updateSaveButton(it == true) })
        viewModel?.saveEvent?.observe(viewLifecycleOwner, Observer { it?.let(::onUserSaved) })
        viewModel?.errorEvent?.observe(viewLifecycleOwner, Observer(::showError))
        setClickListeners()
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentProfileEditRelationshipBinding.inflate(inflater, container, false)
        // One decoration instance is shared by both recyclers so their spacing matches.
        val itemDecoration = CustomSpacesItemDecoration(4, 0, 8, 4)
        mBinding.lookingForRecycler.addItemDecoration(itemDecoration)
        // Row direction with wrap lays items left to right and moves to a new line when a row is
        // full.
        mBinding.lookingForRecycler.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        mBinding.lookingForRecycler.setHasFixedSize(true)

        mBinding.iAmHereForRecycler.addItemDecoration(itemDecoration)
        mBinding.iAmHereForRecycler.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        mBinding.iAmHereForRecycler.setHasFixedSize(true)
        return mBinding.root
    }

    override fun onUpdateResult(isSuccessful: Boolean, errorMessage: String?) {
        // Success closes the sheet; a failure goes to the view model, which decides how to report
        // it.
        if (isSuccessful)
            dismiss()
        else
            viewModel?.handleResult(isSuccessful, errorMessage)
    }

    override fun onSettingResult(isSuccessful: Boolean, errorMessage: String?) {
        // ignore
    }

    private fun onUserLoaded(user: User?) {
        // Throws if the user stream emits null; each emission builds new adapters, replacing any
        // selections shown before.
        setupAdapters(user!!)
    }

    private fun setupAdapters(editableUser: User) {
        // Available options come from the channel setting, and the user's current values mark the
        // preselected items.
        lookingForAdapter = ProfilePropertyEditableSingleAdapter(editableUser.channelSetting?.availableLookingForInfo,
            editableUser.lookingForInfo,
            false,
            lookingForListener)
        mBinding.lookingForRecycler.adapter = lookingForAdapter

        iAmHereForAdapter = ProfilePropertyEditableAdapter(
            editableUser.channelSetting?.availableIAmHereFor,
            editableUser.iAmHereFor,
            iAmHereForListener
        )
        mBinding.iAmHereForRecycler.adapter = iAmHereForAdapter
    }


    private fun updateSaveButton(enabled: Boolean) {
        // Text color and enabled state always change together, so a gray button cannot be tapped.
        if (enabled) {
            mBinding.saveButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.tw_primaryColor))
            mBinding.saveButton.isEnabled = true
        } else {
            mBinding.saveButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.tw_gray_a4))
            mBinding.saveButton.isEnabled = false
        }
    }

    private fun onUserSaved(user: User) {
        updateUser(user)
    }

    private fun showError(message: String?) {
        // A null message shows no dialog.
        message?.let {
            TwineDialogHelper.showCommonErrorDialog(context, message, null)
        }
    }

    private fun setClickListeners() {
        mBinding.closeButton.setOnClickListener(onClickListener)
        mBinding.saveButton.setOnClickListener(onClickListener)
    }

}
