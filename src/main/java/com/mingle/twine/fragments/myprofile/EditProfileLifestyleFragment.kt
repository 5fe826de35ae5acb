/*
 * Shows a full-screen bottom-sheet dialog for editing six lifestyle profile fields, each as a
 * wrapping list of selectable options. onCreateContentView inflates the layout, reads the id of
 * the item that opened the dialog and sets up the six lists. onViewCreated injects dependencies,
 * gets the view model and observes its user, change, save and error streams. Each user emission
 * rebuilds the adapters, and every tap pushes the new selection back to the view model. The change
 * stream toggles Save, Save asks the view model to publish, its save event hands the user to
 * updateUser, and a successful update result dismisses the dialog.
 */
package com.mingle.twine.fragments.myprofile

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mingle.DutchCupid.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.myprofile.EditProfileActivity
import com.mingle.twine.databinding.FragmentProfileEditLifestyleBinding
import com.mingle.twine.fragments.dialog.BaseEditProfileBottomSheetDialogFragment
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.FragmentModule
import com.mingle.twine.models.User
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.viewmodels.EditProfileLifestyleViewModel
import com.mingle.twine.views.adapters.ProfilePropertyEditableAdapter
import com.mingle.twine.views.adapters.ProfilePropertyEditableSingleAdapter
import com.mingle.twine.views.recyclerview.CustomSpacesItemDecoration
import javax.inject.Inject

class EditProfileLifestyleFragment : BaseEditProfileBottomSheetDialogFragment() {

  companion object {
    /**
     * Stores the opening item's id under "trigger_id". populateAdapters matches it against six
     * item ids to pick a section to scroll to. Any other id, including the 0 read when the
     * argument is missing, scrolls nowhere.
     */
    fun newInstance(triggerItemId: Int): EditProfileLifestyleFragment {
      val fragment = EditProfileLifestyleFragment()
      val args = Bundle()
      args.putInt("trigger_id", triggerItemId)
      fragment.arguments = args
      return fragment
    }
  }

  /**
   * Set in onAttach by a hard cast, so attaching to any host other than EditProfileActivity throws
   * ClassCastException there.
   */
  private var activity: EditProfileActivity? = null
  private var triggerId: Int = 0
  /**
   * Assigned in onCreateContentView. The click listener, observers and delayed scroll all read it,
   * so they must not run before the view is created.
   */
  private lateinit var mBinding: FragmentProfileEditLifestyleBinding

  @Inject lateinit var viewModelProvider: ViewModelProvider
  /**
   * Stays null until onViewCreated. The listeners call it with ?., so a selection made before then
   * is dropped rather than crashing.
   */
  private var viewModel: EditProfileLifestyleViewModel? = null

  /**
   * These adapters are assigned only in populateAdapters and are replaced on every user emission.
   * The listeners below read them back, which is safe because each listener only fires from the
   * adapter built with it.
   */
  private lateinit var exerciseAdapter: ProfilePropertyEditableSingleAdapter
  private lateinit var smokesAdapter: ProfilePropertyEditableSingleAdapter
  private lateinit var drinksAdapter: ProfilePropertyEditableSingleAdapter
  private lateinit var favoritePetsAdapter: ProfilePropertyEditableAdapter
  private lateinit var dietaryPreferencesAdapter: ProfilePropertyEditableSingleAdapter
  private lateinit var sleepingHabitsAdapter: ProfilePropertyEditableSingleAdapter

  private fun bindClickListeners() {
    mBinding.tvCancel.setOnClickListener(onClickListener)
    mBinding.tvSave.setOnClickListener(onClickListener)
  }

  /**
   * Each listener ignores its callback arguments and reads the current selection from its own
   * adapter. Favourite pets is the one multi-select list, so it forwards selectedItems instead of
   * a single selected value.
   */
  private val exerciseListener = ProfilePropertyEditableSingleAdapter.Listener {
    viewModel?.setExercise(exerciseAdapter.selected)
  }
  private val smokesListener =
    ProfilePropertyEditableSingleAdapter.Listener { viewModel?.setSmoke(smokesAdapter.selected) }
  private val drinksListener =
    ProfilePropertyEditableSingleAdapter.Listener { viewModel?.setDrink(drinksAdapter.selected) }
  private val favoritePetsListener =
    ProfilePropertyEditableAdapter.Listener { viewModel?.setFavoritePets(favoritePetsAdapter.selectedItems) }
  private val dietaryPreferencesListener = ProfilePropertyEditableSingleAdapter.Listener {
    viewModel?.setDietaryPreference(dietaryPreferencesAdapter.selected)
  }
  private val sleepingHabitsListener = ProfilePropertyEditableSingleAdapter.Listener {
    viewModel?.setSleepingHabit(sleepingHabitsAdapter.selected)
  }

  /**
   * Only a successful update closes the dialog. On failure the flag and message go to the view
   * model's handleResult, and the sheet stays open so the user can retry or cancel.
   */
  override fun onUpdateResult(isSuccess: Boolean, errorMessage: String?) {
    if (isSuccess) {
      dismiss()
    } else {
      viewModel?.handleResult(isSuccess, errorMessage)
    }
  }

  /**
   * Left empty: this dialog acts on update results only.
   */
  override fun onSettingResult(isSuccess: Boolean, errorMessage: String?) {
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = BottomSheetDialog(requireContext(), R.style.DialogProfileEditStyle)
    return dialog
  }

  override fun onStart() {
    super.onStart()
    // Done in onStart after super, once the dialog has been shown and its window exists. It makes
    // the sheet fill the screen in both directions.
    dialog?.window?.setLayout(
      WindowManager.LayoutParams.MATCH_PARENT,
      WindowManager.LayoutParams.MATCH_PARENT
    )
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    activity = context as EditProfileActivity
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Injection must finish before the next statement, because viewModelProvider is lateinit and
    // would throw if read uninjected.
    DaggerConfigPersistentComponent.builder()
      .setAppComponent(TwineApplication.getApp().appComponent)
      .build()
      .createFragmentComponent(FragmentModule(this))
      .injectEditProfileLifestyleFragment(this)

    viewModel = viewModelProvider.get(EditProfileLifestyleViewModel::class.java)

    // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed. A null
    // change flag counts as "no changes", null saved users are skipped, and showError drops null
    // messages itself.
    viewModel?.userLiveData?.observe(viewLifecycleOwner, Observer { onUserLoaded(it) })
    viewModel?.hasChangesEvent?.observe(viewLifecycleOwner, Observer { updateSaveButton(it == true) })
    viewModel?.saveEvent?.observe(viewLifecycleOwner, Observer { it?.let(::onUserUpdated) })
    viewModel?.errorEvent?.observe(viewLifecycleOwner, Observer { showError(it) })

    bindClickListeners()
  }

  override fun onCreateContentView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    mBinding = FragmentProfileEditLifestyleBinding.inflate(inflater, container, false)

    // If no arguments are set, triggerId keeps 0 and no section is scrolled to.
    arguments?.let {
      triggerId = it.getInt("trigger_id")
    }

    // One decoration instance is shared by all six lists, so each list gets identical spacing.
    val itemDecoration = CustomSpacesItemDecoration(4, 0, 8, 4)
    mBinding.rvDrinks.addItemDecoration(itemDecoration)
    // ROW with WRAP lets option chips flow left to right and break onto new lines instead of
    // scrolling sideways.
    val drinksLayoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
    mBinding.rvDrinks.layoutManager = drinksLayoutManager
    mBinding.rvDrinks.setHasFixedSize(true)

    mBinding.rvSmokes.addItemDecoration(itemDecoration)
    val smokesLayoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
    mBinding.rvSmokes.layoutManager = smokesLayoutManager
    mBinding.rvSmokes.setHasFixedSize(true)

    mBinding.rvFavouritePets.addItemDecoration(itemDecoration)
    val petsLayoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
    mBinding.rvFavouritePets.layoutManager = petsLayoutManager
    mBinding.rvFavouritePets.setHasFixedSize(true)

    mBinding.rvExercise.addItemDecoration(itemDecoration)
    val exerciseLayoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
    mBinding.rvExercise.layoutManager = exerciseLayoutManager
    mBinding.rvExercise.setHasFixedSize(true)

    mBinding.rvDietaryPreferences.addItemDecoration(itemDecoration)
    val dietaryLayoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
    mBinding.rvDietaryPreferences.layoutManager = dietaryLayoutManager
    mBinding.rvDietaryPreferences.setHasFixedSize(true)

    mBinding.rvSleepingHabits.addItemDecoration(itemDecoration)
    val sleepingHabitsLayoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
    mBinding.rvSleepingHabits.layoutManager = sleepingHabitsLayoutManager
    mBinding.rvSleepingHabits.setHasFixedSize(true)

    val metrics = resources.displayMetrics

    // The header takes 28% of the screen height
    val params = mBinding.headerSpace.layoutParams
    // Worked example: on a 2000 px tall screen the spacer becomes (2000 * 0.28).toInt() = 560 px.
    params.height = (metrics.heightPixels * 0.28).toInt()
    mBinding.headerSpace.layoutParams = params

    return mBinding.root
  }

  /**
   * Taps arriving within 300 ms of each other collapse into one, so a double tap on Save does not
   * publish twice. The source view is matched by reference against the two bound buttons.
   */
  private val onClickListener = object : DebouncedOnClickListener(300L) {
    override fun onDebouncedClick(v: View?) {
      if (v == mBinding.tvCancel) {
        dismiss()
      } else if (v == mBinding.tvSave) {
        // Save is only enabled while hasChangesEvent reports changes, and publishIfChanged is
        // asked to publish only what changed.
        viewModel?.publishIfChanged()
      }
    }
  }

  private fun onUserLoaded(user: User) {
    populateAdapters(user)
  }

  /**
   * Runs on every userLiveData emission. It rebuilds all six adapters from the channel setting's
   * available options and the user's current values, so the shown selections always follow the
   * emitted user. If channelSetting is null, each adapter receives null options.
   */
  private fun populateAdapters(editableUser: User) {
    drinksAdapter = ProfilePropertyEditableSingleAdapter(
      editableUser.channelSetting?.availableDrinks,
      editableUser.drink,
      drinksListener
    )
    mBinding.rvDrinks.adapter = drinksAdapter

    smokesAdapter = ProfilePropertyEditableSingleAdapter(
      editableUser.channelSetting?.availableSmokes,
      editableUser.smoke,
      smokesListener
    )
    mBinding.rvSmokes.adapter = smokesAdapter

    favoritePetsAdapter = ProfilePropertyEditableAdapter(
      editableUser.channelSetting?.availableFavoritePets,
      editableUser.favoritePets,
      favoritePetsListener
    )
    mBinding.rvFavouritePets.adapter = favoritePetsAdapter

    exerciseAdapter = ProfilePropertyEditableSingleAdapter(
      editableUser.channelSetting?.availableExercises,
      editableUser.exercise,
      exerciseListener
    )
    mBinding.rvExercise.adapter = exerciseAdapter

    dietaryPreferencesAdapter = ProfilePropertyEditableSingleAdapter(
      editableUser.channelSetting?.availableDietaryPreferences,
      editableUser.dietaryPreference,
      dietaryPreferencesListener
    )
    mBinding.rvDietaryPreferences.adapter = dietaryPreferencesAdapter

    sleepingHabitsAdapter = ProfilePropertyEditableSingleAdapter(
      editableUser.channelSetting?.availableSleepingHabits,
      editableUser.sleepingHabit,
      sleepingHabitsListener
    )
    mBinding.rvSleepingHabits.adapter = sleepingHabitsAdapter

    // Scroll to the section whose item opened this dialog
    when (triggerId) {
      R.id.item_smokes -> scrollToSelectedView(mBinding.ivSmokes)
      R.id.item_drinks -> scrollToSelectedView(mBinding.ivDrinks)
      R.id.item_favourite_pets -> scrollToSelectedView(mBinding.ivFavouritePets)
      R.id.item_exercise -> scrollToSelectedView(mBinding.ivExercise)
      R.id.item_dietary_preferences -> scrollToSelectedView(mBinding.ivDietaryPreferences)
      R.id.item_sleeping_habits -> scrollToSelectedView(mBinding.ivSleepingHabits)
    }
  }

  private fun scrollToSelectedView(view: View) {
    // view.top is read inside the runnable, after 500 ms, rather than when it is posted. The
    // freshly attached lists then have time to lay out, so the offset reflects the final position.
    // The horizontal scroll stays at 0.
    view.postDelayed({
      mBinding.scrollView.smoothScrollTo(0, view.top)
    }, 500)

  }

  /**
   * The text colour and the enabled state change together, so a grey Save is also unclickable.
   */
  private fun updateSaveButton(isEnabled: Boolean) {
    if (isEnabled) {
      mBinding.tvSave.setTextColor(ContextCompat.getColor(requireContext(), R.color.tw_primaryColor))
      mBinding.tvSave.isEnabled = true
    } else {
      mBinding.tvSave.setTextColor(ContextCompat.getColor(requireContext(), R.color.tw_gray_a4))
      mBinding.tvSave.isEnabled = false
    }
  }

  /**
   * Hands the saved user to updateUser. The dialog itself closes only when onUpdateResult reports
   * success.
   */
  private fun onUserUpdated(user: User) {
    updateUser(user)
  }

  private fun showError(errorMessage: String?) {
    // Null messages are ignored, so only real errors open the dialog.
    if (errorMessage == null) return
    TwineDialogHelper.showCommonErrorDialog(context, errorMessage, null)
  }
}
