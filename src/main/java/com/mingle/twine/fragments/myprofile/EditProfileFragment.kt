/*
 * Shows the signed-in user's profile as an editable screen and sends each edit to
 * EditProfileViewModel, which holds the user, tracks unsaved changes and reports save results back
 * through LiveData. Data flows from userLiveData into bindUser, which fills every summary row, the
 * media grid and the questions list. Taps on rows open child fragments keyed by class name, so
 * repeated taps do not stack copies. Media picked in the gallery comes back through
 * mediaResultLauncher; photos then pass through the cropper and onActivityResult before upload.
 * EventBus events rebuild the media list, and mediaList stays the single list that the adapter,
 * the delete flow and the primary-media choice all index into.
 */
package com.mingle.twine.fragments.myprofile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.mingle.DutchCupid.R
import com.mingle.global.utils.KeyboardUtil
import com.mingle.global.utils.PixelUtil
import com.mingle.global.utils.ToastUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.activities.mymedia.GalleryActivity
import com.mingle.twine.activities.myprofile.EditProfileActivity
import com.mingle.twine.activities.myprofile.MediasGuidelinesActivity
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.data.UserSharedPrefs
import com.mingle.twine.databinding.FragmentProfileEditBinding
import com.mingle.twine.fragments.BaseUpdateUserFragment
import com.mingle.twine.fragments.ai.AboutMeGeneratorFragment
import com.mingle.twine.fragments.dialog.QuestionAndAnswerDialogFragment
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.FragmentModule
import com.mingle.twine.models.User
import com.mingle.twine.models.UserMedia
import com.mingle.twine.models.UserPhoto
import com.mingle.twine.models.UserProfileProperty
import com.mingle.twine.models.UserQuestionAnswer
import com.mingle.twine.models.UserVideo
import com.mingle.twine.models.eventbus.FetchingLocationEvent
import com.mingle.twine.models.eventbus.ResetAfterAddMediaEvent
import com.mingle.twine.models.eventbus.UserReloadedEvent
import com.mingle.twine.models.requests.Base
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.utils.DialogQueueManager
import com.mingle.twine.utils.LanguageUtil
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDateTimeUtil
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.viewmodels.EditProfileViewModel
import com.mingle.twine.views.adapters.ProfileMediasAdapter
import com.mingle.twine.views.adapters.ProfileQuestionsAnswersEditableAdapter
import com.mingle.twine.views.recyclerview.CustomSpacesItemDecoration
import com.mingle.twine.views.recyclerview.SpacesItemDecoration
import com.theartofdev.edmodo.cropper.CropImage
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Single
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * Hosted only by EditProfileActivity, because onAttach casts its context to that type. The
 * viewModel stays null until onViewCreated, so every viewModel call before then is skipped through
 * the safe calls.
 */
class EditProfileFragment : BaseUpdateUserFragment() {

    /**
     * Set in onAttach and used to open the media viewer and the question dialogs; each use checks
     * it for null first.
     */
    private var editActivity: EditProfileActivity? = null

    /**
     * Inflated in onCreateContentView; listeners and binding code touch it only after that point,
     * otherwise the lateinit access throws.
     */
    private lateinit var binding: FragmentProfileEditBinding
    /**
     * Obtained from the injected provider in onViewCreated, after injection has run.
     */
    private var viewModel: EditProfileViewModel? = null

    /**
     * The save action from the options menu. It stays hidden until hasChangesEvent reports unsaved
     * edits.
     */
    private var menuItem: MenuItem? = null

    private var mediasAdapter: ProfileMediasAdapter? = null
    /**
     * Same list instance handed to mediasAdapter, so adapter positions index straight into it. It
     * is null before the first bindUser and whenever buildMediaList finds no user, and the !!
     * reads in this class rely on it being set.
     */
    private var mediaList: ArrayList<UserMedia>? = null
    private var questionsAdapter: ProfileQuestionsAnswersEditableAdapter? = null
    /**
     * File name carried from the gallery result to the crop result, because the cropper returns
     * only the cropped file's URI.
     */
    private var imagePath: String? = null
    /**
     * Registered in onCreate; launching it before then throws because the lateinit is not yet set.
     */
    private lateinit var mediaResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Character budget shown in the about-me counter. For example, 120 typed characters display
     * 380.
     */
    private val maxLength = 500

    @Inject
    lateinit var viewModelProvider: ViewModelProvider

    private val mediaBottomSheetListener = object : ProfileMediasBottomSheetFragment.Listener {
        // Camera capture goes through the host's permission request. Hosts that are not
        // BaseTwineActivity get no action.
        override fun onTakeSelected() {
            withActivity { it ->
                if (it is BaseTwineActivity) {
                    it.requestCameraPermissions(this@EditProfileFragment, 2,
                            false, false)
                }
            }
        }

        override fun onPickSelected() {
            // Gallery results come back to the callback registered in onCreate, which routes
            // videos to upload and photos to the cropper.
            mediaResultLauncher.launch(Intent(activity, GalleryActivity::class.java))
        }
    }

    private val mediaAdapterListener = object : ProfileMediasAdapter.Listener {
        // Negative positions are ignored. For any other position, the tapped cell is redrawn and
        // the media at the same index in mediaList is opened in the host's media viewer.
        override fun onItemClick(position: Int) {
            if (position >= 0) {
                mediasAdapter?.notifyItemChanged(position)
                val activity = editActivity
                if (activity != null) {
                    val media = mediaList!![position]
                    activity.showMediaFragment(media)
                }
            }
        }

        override fun onPlaceholderClick(position: Int) {
            onAddMediaClicked()
        }

        override fun onDeleteClick(position: Int) {
            onMediaDeleteRequested(position)
        }
    }

    private val questionAnswerCallback = object : QuestionAndAnswerDialogFragment.Callback {
        // A null currentQuestionAndAnswer means a new entry from the placeholder; otherwise the
        // existing answer is replaced. Both paths go through the view model.
        override fun onSave(currentQuestionAndAnswer: UserQuestionAnswer?, newQuestion: UserProfileProperty, newAnswer: String) {
            viewModel?.saveQuestionAnswer(currentQuestionAndAnswer, newQuestion, newAnswer)
        }

        override fun onRemove(currentQuestionAndAnswer: UserQuestionAnswer?) {
            viewModel?.removeQuestionAnswer(currentQuestionAndAnswer)
        }
    }


    private fun onPhotoGuidelinesClicked() {
        openPhotoGuidelines()

    }

    private fun onAboutMeGeneratorClicked() {
        showAboutMeGenerator()
    }


    /**
     * Returning false leaves the touch unconsumed, so the scroll view still scrolls while the
     * keyboard is hidden.
     */
    private fun onTouchOutside(): Boolean {
        withActivity { KeyboardUtil.hideKeyboard(it)}
        return false
    }



    private fun onAddMediaClicked() {
        showAddMediaOptions()
    }

    private fun onMediaDeleteRequested(position: Int) {
        confirmDeleteMedia(position)
    }

    private val questionItemClickListener = object : ProfileQuestionsAnswersEditableAdapter.Listener {
        // Opens the question dialog seeded with the tapped answer, so its save or remove reaches
        // questionAnswerCallback with that entry.
        override fun onAnswerSelected(position: Int, userQuestionAnswer: UserQuestionAnswer) {
            val activity = editActivity
            if (activity != null) {
                QuestionAndAnswerDialogFragment.show(activity, userQuestionAnswer, questionAnswerCallback)
            }
        }

        override fun onPlaceholderSelected(position: Int) {
            val activity = editActivity
            if (activity != null) {
                // Passing null opens the dialog empty, for adding a new question.
                QuestionAndAnswerDialogFragment.show(activity, null, questionAnswerCallback)
            }
        }
    }

    private val aboutMeTextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Counts the untrimmed text, while afterTextChanged stores the trimmed text.
            val remainingCount = maxLength - s.toString().length
            binding.aboutMeCountText.text = remainingCount.toString()
        }

        // Runs on every change, including setText from bindUser and from the generator suggestion,
        // so those values also reach the view model.
        override fun afterTextChanged(s: Editable) {
            viewModel?.let {
                it.setAboutMe(binding.aboutMeEditText.text.toString().trim())
            }
        }
    }

    private fun showAboutMeGenerator() {
        val activity = requireActivity()
        // Closes the keyboard before the generator opens over the screen.
        KeyboardUtil.hideKeyboardFromWindow(activity, binding.aboutMeEditText.getWindowToken())

        var fragment = childFragmentManager
                .findFragmentByTag(AboutMeGeneratorFragment::class.java.getName())
        // An existing generator that is added or not detached blocks a second one, so double taps
        // open only one.
        if (fragment != null && (fragment.isAdded || !fragment.isDetached())) {
            return
        }

        fragment = AboutMeGeneratorFragment()
        (fragment as AboutMeGeneratorFragment).listener = object : AboutMeGeneratorFragment.Listener {
            // setText also fires aboutMeTextWatcher, which pushes the suggestion to the view model
            // and updates the counter.
            override fun onSuggestionSelected(aboutMe: String) {
                // set the text to about me
                binding.aboutMeEditText.setText(aboutMe)
            }
        }
        childFragmentManager.beginTransaction().add(fragment, AboutMeGeneratorFragment::class.java.getName()).commit()
    }

    private fun openPhotoGuidelines() {
        withActivity { activity ->
            if (activity is BaseTwineActivity) {
                // The guidelines screen opens only after the interstitial reports it closed. Hosts
                // that are not BaseTwineActivity open nothing.
                activity.runInterstitial(object : AppodealInterstitialCallbacks() {
                    override fun notifyClosed() {
                        startActivity(Intent(activity, MediasGuidelinesActivity::class.java))
                    }
                })
            }
        }
    }

    /**
     * Ignores taps that come within 300 ms of the last one. Each branch below compares the view by
     * identity and returns once matched, so only one child editor is opened per tap.
     */
    private val onClickListener = object : DebouncedOnClickListener(300L) {
        override fun onDebouncedClick(view: View) {

            binding.let {
                // Clearing focus first lets the about-me field give up focus before another editor
                // takes over.
                it.aboutMeEditText.clearFocus()
                if (view === it.aboutMeGeneratorButton) {
                    onAboutMeGeneratorClicked()
                    return
                }
                if (view === it.photoGuidelinesButton) {
                    onPhotoGuidelinesClicked()
                    return
                }
                if (view === it.nameLayout || view === it.ageLayout || view === it.locationLayout
                        || view === it.emailLayout) {
                    // Every editor branch follows the same pattern: look up the child fragment by
                    // its class-name tag, skip if one is already added or still attached, else add
                    // a new one without a container view.
                    val frag = childFragmentManager
                    val fragmentTag = EditProfileGeneralFragment::class.java.getName()
                    var fragGoal = frag.findFragmentByTag(fragmentTag)
                    if (fragGoal != null && (fragGoal.isAdded || !fragGoal.isDetached())) {
                        return
                    }
                    // The clicked row's id is passed in so the shared general editor knows whether
                    // name, age, location or email is being edited.
                    fragGoal = EditProfileGeneralFragment.newInstance(view.id)
                    val transaction = frag.beginTransaction()
                    transaction.add(fragGoal, fragmentTag)
                    transaction.commit()
                    return
                }
                if (view === it.tagsLayout) {
                    val frag = childFragmentManager
                    val fragmentTag = EditProfileTagFragment::class.java.getName()
                    var fragGoal = frag.findFragmentByTag(fragmentTag)
                    if (fragGoal != null && (fragGoal.isAdded || !fragGoal.isDetached())) {
                        return
                    }
                    fragGoal = EditProfileTagFragment()
                    val transaction = frag.beginTransaction()
                    transaction.add(fragGoal, fragmentTag)
                    transaction.commit()
                    return
                }
                if (view === it.interestsLayout) {
                    val frag = childFragmentManager
                    val fragmentTag = EditProfileInterestFragment::class.java.getName()
                    var fragGoal = frag.findFragmentByTag(fragmentTag)
                    if (fragGoal != null && (fragGoal.isAdded || !fragGoal.isDetached())) {
                        return
                    }
                    fragGoal = EditProfileInterestFragment()
                    val transaction = frag.beginTransaction()
                    transaction.add(fragGoal, fragmentTag)
                    transaction.commit()
                    return
                }
                // Eleven different rows share the basics editor, and each passes its own view id
                // to pick the field.
                if (view === it.heightLayout || view === it.bodyTypeLayout || view === it.ethnicityLayout
                        || view === it.maritalStatusLayout || view === it.haveChildrenLayout
                        || view === it.wantChildrenLayout || view === it.professionLayout
                        || view === it.educationLayout || view === it.zodiacLayout
                        || view === it.personalityLayout || view === it.loveLanguagesLayout) {
                    val frag = childFragmentManager
                    val fragmentTag = EditProfileBasicsFragment::class.java.getName()
                    var fragGoal = frag.findFragmentByTag(fragmentTag)
                    if (fragGoal != null && (fragGoal.isAdded || !fragGoal.isDetached())) {
                        return
                    }
                    fragGoal = EditProfileBasicsFragment.newInstance(view.id)
                    val transaction = frag.beginTransaction()
                    transaction.add(fragGoal, fragmentTag)
                    transaction.commit()
                    return
                }
                if (view === it.religionLayout) {
                    val frag = childFragmentManager
                    val fragmentTag = EditProfileReligionFragment::class.java.getName()
                    var fragGoal = frag.findFragmentByTag(fragmentTag)
                    if (fragGoal != null && (fragGoal.isAdded || !fragGoal.isDetached())) {
                        return
                    }
                    fragGoal = EditProfileReligionFragment()
                    val transaction = frag.beginTransaction()
                    transaction.add(fragGoal, fragmentTag)
                    transaction.commit()
                    return
                }
                if (view === it.languagesLayout) {
                    val frag = childFragmentManager
                    val fragmentTag = EditProfileLanguageIKnowFragment::class.java.getName()
                    var fragGoal = frag.findFragmentByTag(fragmentTag)
                    if (fragGoal != null && (fragGoal.isAdded || !fragGoal.isDetached())) {
                        return
                    }
                    fragGoal = EditProfileLanguageIKnowFragment()
                    val transaction = frag.beginTransaction()
                    transaction.add(fragGoal, fragmentTag)
                    transaction.commit()
                    return
                }
                // The six lifestyle rows share one editor, selected by the clicked view's id.
                if (view === it.drinkLayout || view === it.smokeLayout || view === it.petsLayout
                        || view === it.exerciseLayout || view === it.dietLayout || view === it.sleepingLayout) {
                    val frag = childFragmentManager
                    val fragmentTag = EditProfileLifestyleFragment::class.java.getName()
                    var fragGoal = frag.findFragmentByTag(fragmentTag)
                    if (fragGoal != null && (fragGoal.isAdded || !fragGoal.isDetached())) {
                        return
                    }
                    fragGoal = EditProfileLifestyleFragment.newInstance(view.id)
                    val transaction = frag.beginTransaction()
                    transaction.add(fragGoal, fragmentTag)
                    transaction.commit()
                    return
                }
                // Both relationship rows open the same editor, which takes no view id.
                if (view === it.lookingForLayout || view === it.hereForLayout) {
                    val frag = childFragmentManager
                    val fragmentTag = EditProfileRelationshipFragment::class.java.getName()
                    var fragGoal = frag.findFragmentByTag(fragmentTag)
                    if (fragGoal != null && (fragGoal.isAdded || !fragGoal.isDetached())) {
                        return
                    }
                    fragGoal = EditProfileRelationshipFragment()
                    val transaction = frag.beginTransaction()
                    transaction.add(fragGoal, fragmentTag)
                    transaction.commit()
                }
            }
        }
    }

    private fun setupClickListeners() {
        binding.let {
            // Any touch on the scroll area hides the keyboard.
            it.scrollView.setOnTouchListener { _, _ -> onTouchOutside() }
            // The watcher is attached before bindUser runs, because bindUser's setText relies on
            // it to update the counter and the view model.
            it.aboutMeEditText.addTextChangedListener(aboutMeTextWatcher)
            it.aboutMeGeneratorButton.setOnClickListener(onClickListener)
            it.photoGuidelinesButton.setOnClickListener(onClickListener)
            it.nameLayout.setOnClickListener(onClickListener)
            it.ageLayout.setOnClickListener(onClickListener)
            it.locationLayout.setOnClickListener(onClickListener)
            it.emailLayout.setOnClickListener(onClickListener)
            it.tagsLayout.setOnClickListener(onClickListener)
            it.lookingForLayout.setOnClickListener(onClickListener)
            it.hereForLayout.setOnClickListener(onClickListener)
            it.heightLayout.setOnClickListener(onClickListener)
            it.bodyTypeLayout.setOnClickListener(onClickListener)
            it.ethnicityLayout.setOnClickListener(onClickListener)
            it.religionLayout.setOnClickListener(onClickListener)
            it.maritalStatusLayout.setOnClickListener(onClickListener)
            it.haveChildrenLayout.setOnClickListener(onClickListener)
            it.wantChildrenLayout.setOnClickListener(onClickListener)
            it.professionLayout.setOnClickListener(onClickListener)
            it.interestsLayout.setOnClickListener(onClickListener)
            it.educationLayout.setOnClickListener(onClickListener)
            it.languagesLayout.setOnClickListener(onClickListener)
            it.zodiacLayout.setOnClickListener(onClickListener)
            it.personalityLayout.setOnClickListener(onClickListener)
            it.loveLanguagesLayout.setOnClickListener(onClickListener)
            it.drinkLayout.setOnClickListener(onClickListener)
            it.smokeLayout.setOnClickListener(onClickListener)
            it.petsLayout.setOnClickListener(onClickListener)
            it.exerciseLayout.setOnClickListener(onClickListener)
            it.dietLayout.setOnClickListener(onClickListener)
            it.sleepingLayout.setOnClickListener(onClickListener)
        }
    }

    private fun openMediaSheet() {
        val bottomSheetFragment = ProfileMediasBottomSheetFragment()
        bottomSheetFragment.setListener(mediaBottomSheetListener)
        // Each call adds a fresh bottom sheet; unlike the editors, it is not checked for an
        // existing instance.
        childFragmentManager.beginTransaction().add(bottomSheetFragment, bottomSheetFragment.tag).commit()
    }

    /**
     * The score is formatted with Locale.US as an integer plus a percent sign, so 75 shows as
     * "75%". A score of zero or below hides the label.
     */
    private fun updateMediaScore() {
        val score = UserDataManager.getMediaScore()
        binding.let {
            it.mediaScoreText.text = String.format(Locale.US, "%d%%", score)
            it.mediaScoreText.visibility = if (score <= 0) View.GONE else View.VISIBLE
        }
    }

    /**
     * Runs on every userLiveData emission, so it must stay repeatable: it rebuilds the media
     * adapter, replaces the questions decoration rather than adding one, and rewrites every
     * summary row. Rows with no value show the profile_add string.
     */
    private fun bindUser(editableUser: User) {
        updateProfileScores()

       // Profile Media
        mediaList = buildMediaList()
        // A new adapter is created on each bind, and it shares the freshly built mediaList.
        mediasAdapter = ProfileMediasAdapter(mediaList, mediaAdapterListener)

        binding.let{
            it.mediaRecyclerView.adapter = mediasAdapter
        }

        val photoScreenWidth = PixelUtil.dpToPx(requireContext(), 10)
        val photoViewWidth = PixelUtil.dpToPx(requireContext(), 15)
        binding.let { binding ->
            if (binding.questionsRecyclerView.itemDecorationCount > 0) {
                binding.questionsRecyclerView.removeItemDecorationAt(0)
            }
            if (!editableUser.questionsAndAnswers.isNullOrEmpty()) {
                // With answers present, items get a 10 dp leading gap and 15 dp spacing.
                val itemDecoration = CustomSpacesItemDecoration(0, 0, photoScreenWidth.toInt(), 0, photoViewWidth)
                binding.questionsRecyclerView.addItemDecoration(itemDecoration)

            } else {
                // With no answers, the left gap centres one 315 dp item in the container. At 3x
                // density in a 1080 px container, (1080 − 945 − 90) / 2 gives about 22 px.
                val marinSpace = 2 * photoViewWidth
                val itemWidth = PixelUtil.dpToPx(requireContext(), 315)
                if (binding.questionsContainer.width > 0) {
                    val spaceLeft = (binding.questionsContainer.width - itemWidth - marinSpace) / 2
                    val itemDecoration = CustomSpacesItemDecoration(0, 0, spaceLeft, 0, photoViewWidth)
                    binding.questionsRecyclerView.addItemDecoration(itemDecoration)
                } else {
                    // Wait for the first layout pass to know the container width
                    binding.questionsContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // The listener waits for a layout pass with a positive width, then
                            // removes itself so the decoration is added only once.
                            if (binding.questionsContainer.width > 0) {
                                val spaceLeft = (binding.questionsContainer.width - itemWidth - marinSpace) / 2
                                val itemDecoration = CustomSpacesItemDecoration(0, 0, spaceLeft, 0, photoViewWidth)
                                binding.questionsRecyclerView.addItemDecoration(itemDecoration)
                                binding.questionsContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                        }
                    })
                }
            }

            // Null entries are dropped before the list reaches the adapter.
            questionsAdapter = ProfileQuestionsAnswersEditableAdapter(editableUser.questionsAndAnswers?.filterNotNull(), questionItemClickListener)

            binding.questionsRecyclerView.adapter = questionsAdapter
        }

        binding.let { bnd ->
            bnd.aboutMeEditText.setText(editableUser.aboutMe)
            bnd.nameText.text = editableUser.name ?: getString(R.string.profile_add)
            // Age is the current calendar year minus the birth year; month and day are not
            // considered. A birth year of zero or below shows the add prompt.
            val age: String = if (editableUser.yearOfBirth > 0){
                val calendar = Calendar.getInstance()
                (calendar.get(Calendar.YEAR) - editableUser.yearOfBirth).toString()
            } else {
                getString(R.string.profile_add)
            }
            bnd.ageText.text = age
            // Location is read from shared preferences, not from the user object, and the
            // FetchingLocationEvent handler refreshes it the same way.
            bnd.locationText.text = UserSharedPrefs.getInstance().getLocationName(context?.applicationContext)
            bnd.emailText.text = editableUser.email ?: getString(R.string.profile_add)
            // Null tag names become empty strings. If the joined result is empty or the list is
            // null, the add prompt is shown instead.
            bnd.tagsText.text = editableUser.tags?.joinToString(", "){
                it?.name ?: ""
            }.takeIf { !it.isNullOrEmpty() }   ?: getString(R.string.profile_add)
            bnd.lookingForText.text = editableUser.lookingForInfo?.displayValue ?: getString(R.string.profile_add)
            // The filter drops entries whose displayValue is null or empty, so the !! reads inside
            // the join have a value to read.
            bnd.hereForText.text = editableUser.iAmHereFor?.filter{ !it?.displayValue.isNullOrEmpty() }?.joinToString(", "){
                it!!.displayValue!!
            }.takeIf { !it.isNullOrEmpty() }   ?: getString(R.string.profile_add)
            // US users see height in inches and everyone else in centimetres. The label is set
            // inside the branch, and a non-positive value shows the add prompt.
            val heightUnit = if("US" == editableUser.getCountryCode()){
                bnd.heightLabel.text =  getString(R.string.profile_height, getString(R.string.profile_height_inches))
                (editableUser.heightInches.toInt().takeIf { it > 0 } ?: getString(R.string.profile_add)).toString()
            } else {
                bnd.heightLabel.text =  getString(R.string.profile_height, getString(R.string.profile_height_cm))
                (editableUser.heightCm.toInt().takeIf { it > 0 } ?: getString(R.string.profile_add)).toString()
            }
            bnd.heightText.text = heightUnit

            bnd.bodyTypeText.text  = editableUser.bodyType?.displayValue ?: getString(R.string.profile_add)
            bnd.ethnicityText.text  = editableUser.ethnicitiesInfo?.filter { !it?.displayValue.isNullOrEmpty() }?.joinToString(", "){
                it!!.displayValue!!
            }.takeIf { !it.isNullOrEmpty() }   ?: getString(R.string.profile_add)
            // The stored religion value is matched against the channel's available religions, and
            // the match's display text is shown. A missing list or no match shows the add prompt.
            bnd.religionText.text  = editableUser.channelSetting?.availableReligions
                .orEmpty().find { it.value == editableUser.religion}?.displayValue ?: getString(R.string.profile_add)
            bnd.maritalStatusText.text  = editableUser.maritalStatus?.displayValue ?: getString(R.string.profile_add)
            bnd.haveChildrenText.text  = editableUser.haveChildren?.displayValue ?:  getString(R.string.profile_add)
            bnd.wantChildrenText.text  = editableUser.wantChildren?.displayValue ?:getString(R.string.profile_add)
            // Blank and null professions both fall back to the add prompt.
            bnd.professionText.text  =  editableUser.profession.takeIf { !it.isNullOrEmpty() }  ?: getString(R.string.profile_add)
            bnd.interestsText.text  = editableUser.interests?.filter { !it?.displayValue.isNullOrEmpty() }?.joinToString(", "){
                it!!.displayValue!!
            }.takeIf { !it.isNullOrEmpty() }   ?: getString(R.string.profile_add)
            bnd.educationText.text  =  editableUser.educationDegree?.displayValue ?: getString(R.string.profile_add)
            // The !! means LanguageUtil.toLanguageProperties must not return null here, or binding
            // throws.
            bnd.languagesText.text  =  LanguageUtil.toLanguageProperties(editableUser.languagesIKnow)!!.filter { !it?.displayValue.isNullOrEmpty() }.joinToString(", "){
                it!!.displayValue!!
            }.takeIf { !it.isNullOrEmpty() }   ?: getString(R.string.profile_add)
            bnd.zodiacText.text  = editableUser.zodiac?.displayValue ?: getString(R.string.profile_add)
            bnd.personalityText.text  = editableUser.personalityType?.displayValue ?: getString(R.string.profile_add)
            bnd.loveLanguagesText.text  = editableUser.loveLanguages?.filter { !it?.displayValue.isNullOrEmpty() }?.joinToString(", "){
                it!!.displayValue!!
            }.takeIf { !it.isNullOrEmpty() }   ?: getString(R.string.profile_add)
            bnd.drinkText.text  = editableUser.drink?.displayValue ?: getString(R.string.profile_add)
            bnd.smokeText.text  = editableUser.smoke?.displayValue ?: getString(R.string.profile_add)
            bnd.petsText.text  = editableUser.favoritePets?.filter { !it?.displayValue.isNullOrEmpty() }?.joinToString(", "){
                it!!.displayValue!!
            }.takeIf { !it.isNullOrEmpty() }   ?: getString(R.string.profile_add)
            bnd.exerciseText.text  = editableUser.exercise?.displayValue ?: getString(R.string.profile_add)

            bnd.dietText.text  = editableUser.dietaryPreference?.displayValue ?: getString(R.string.profile_add)
            bnd.sleepingText.text  = editableUser.sleepingHabit?.displayValue ?: getString(R.string.profile_add)

        }

    }


    /**
     * Each section label is shown as a whole percent and hidden at zero or below, the same rule
     * updateMediaScore applies to the media score.
     */
    private fun updateProfileScores() {
        updateMediaScore()
        binding.let {
            val score1 = UserDataManager.getQuestionsScore()
            it.questionsScoreText.text = String.format(Locale.US, "%d%%", score1)
            it.questionsScoreText.visibility = if (score1 <= 0) View.GONE else View.VISIBLE

            val score2 = UserDataManager.getAboutMeScore()
            it.aboutMeScoreText.text = String.format(Locale.US, "%d%%", score2)
            it.aboutMeScoreText.visibility = if (score2 <= 0) View.GONE else View.VISIBLE

            val score3 = UserDataManager.getGoalsScore()
            it.goalsScoreText.text = String.format(Locale.US, "%d%%", score3)
            it.goalsScoreText.visibility = if (score3 <= 0) View.GONE else View.VISIBLE

            val score4 = UserDataManager.getProfileInfoScore()
            it.profileInfoScoreText.text = String.format(Locale.US, "%d%%", score4)
            it.profileInfoScoreText.visibility = if (score4 <= 0) View.GONE else View.VISIBLE

            val score6 = UserDataManager.getLifestyleScore()
            it.lifestyleScoreText.text = String.format(Locale.US, "%d%%", score6)
            it.lifestyleScoreText.visibility = if (score6 <= 0) View.GONE else View.VISIBLE
        }

    }

    /**
     * Nothing happens while the activity is finishing or before a user has loaded.
     */
    private fun showAddMediaOptions() {
        val activity = requireActivity()
        if (!activity.isFinishing()) {
            val user = viewModel?.userLiveData?.value ?: return

            // With a restriction timestamp set, uploading is blocked only while that UTC time is
            // still in the future. A past or unparseable timestamp opens the media sheet.
            if (!TextUtils.isEmpty(user.preventUploadingMediaUntil)) {
                val preventDate = TwineDateTimeUtil.parseUtcTimestamp(user.preventUploadingMediaUntil)
                if (preventDate != null) {
                    val currentDate = Date()
                    val interval = preventDate.time - currentDate.time
                    if (interval > 0) {
                        // Show warning
                        user.preventUploadingMediaUntil?.let {
                            // The dialog gets the raw timestamp and goes into the shared dialog
                            // queue instead of being shown directly.
                            val dialog = PreventUploadMediaDialog.newInstance(it)
                            DialogQueueManager.getInstance().enqueue(dialog, true)
                        }
                    } else {
                        openMediaSheet()
                    }
                } else {
                    openMediaSheet()
                }
            } else {
                // With no restriction timestamp, the application's dataLoaded flag decides: true
                // shows the waiting message, false opens the media sheet.
                if ((requireActivity().application as TwineApplication).dataLoaded) {
                    TwineDialogHelper.showSimpleDialog(
                            getActivity(), "", getString(R.string.tw_setting_upload_waiting_message), null)

                } else {
                    openMediaSheet()
                }
            }
        }
    }

    /**
     * An id of 0 for both photo and video counts as having no primary media; only then is the
     * first approved item promoted.
     */
    private fun setPrimaryMediaIfNeeded() {
        val user = viewModel?.userLiveData?.value ?: return
        if (user.primaryPhotoId == 0 && user.primaryVideoId == 0) {
            val approvedMedia = findApprovedMedia()
            setPrimaryMedia(approvedMedia)
        }
    }

    /**
     * Walks mediaList in display order (primary first, then videos, then photos) and returns the
     * first item whose status equals "approved", ignoring case. Returns null if none match.
     */
    private fun findApprovedMedia(): UserMedia? {
        for (userMedia in mediaList!!) {
            if (userMedia is UserVideo) {
                if ("approved".equals(userMedia.videoStatus, ignoreCase = true)) {
                    return userMedia
                }
            } else if (userMedia is UserPhoto) {
                if ("approved".equals(userMedia.photoStatus, ignoreCase = true)) {
                    return userMedia
                }
            }
        }
        return null
    }

    /**
     * Deletes media chosen from outside this list. The request goes to the server, the item is
     * dropped from the user's own collections, mediaList is rebuilt, and if it was the primary,
     * both primary ids are cleared before the next approved item is promoted.
     */
    fun onMediaDeleted(userMedia: UserMedia?) {
        val activity = requireActivity()
        if (activity.isFinishing() || null == userMedia) {
            return
        }
        val user = viewModel?.userLiveData?.value ?: return
        deleteMediaOnServer(userMedia)
        var removingPrimary = false
        if (userMedia is UserVideo) {
            removingPrimary = userMedia.id == user.primaryVideoId
            if (user.videos != null) {
                user.videos!!.remove(userMedia)
            }
        } else if (userMedia is UserPhoto) {
            removingPrimary = userMedia.id == user.primaryPhotoId
            if (user.photos != null) {
                user.photos!!.remove(userMedia)
            }
        }
        // Rebuilding mediaList before findApprovedMedia runs means the deleted item can no longer
        // be chosen as the new primary.
        UserDataManager.forceUpdate()
        mediaList = buildMediaList()
        mediasAdapter?.setItems(mediaList)
        if (removingPrimary) {
            user.primaryPhotoId = 0
            user.primaryVideoId = 0
            setPrimaryMedia(findApprovedMedia())
        }
        // The view model is told last, after the local user and list already reflect the removal.
        viewModel?.removeMedia(userMedia)
        updateMediaScore()
    }

    /**
     * Sends the primary choice to the server as photo or video by subtype, and the subscription is
     * disposed at ON_DESTROY. Only on success do the view model and the list change, which moves
     * the new primary to the front.
     */
    fun setPrimaryMedia(userMedia: UserMedia?) {
        if (null == userMedia || requireActivity().isFinishing()) {
            return
        }
        Single.fromCallable { userMedia }
                .flatMapCompletable { requestMedia: UserMedia ->
                    val baseRequest = Base(context)
                    if (requestMedia is UserPhoto) {
                        AppRepository.getInstance().setPrimaryPhoto(requestMedia.id, baseRequest)
                    } else if (requestMedia is UserVideo) {
                        AppRepository.getInstance().setPrimaryVideo(requestMedia.id, baseRequest)
                    } else {
                        null
                    }
                }
                .`as`(AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(this@EditProfileFragment, Lifecycle.Event.ON_DESTROY)))
                .subscribe({
                    viewModel?.setPrimaryMedia(userMedia)
                    mediaList = buildMediaList()
                    mediasAdapter?.setItems(mediaList)
                    UserDataManager.forceUpdate()
                }, { throwable: Throwable? ->
                    withActivity { it ->
                        if (!it.isFinishing() && it is BaseTwineActivity) it.dismissProgress()
                    }
                })
    }

    /**
     * Chooses the photo or video endpoint by the media's subtype, using the base request
     * parameters. The value returned by the repository is not used here.
     */
    private fun deleteMediaOnServer(userMedia: UserMedia?) {
        if (userMedia == null) {
            return
        }
        withActivity { activity ->
            val baseRequest = Base(context)
            if (userMedia is UserVideo) {
                AppRepository.getInstance().deleteVideo(userMedia.id, baseRequest.toParams() as Map<String, Any>)

            } else if (userMedia is UserPhoto) {
                AppRepository.getInstance().deletePhoto(userMedia.id, baseRequest.toParams() as Map<String, Any>)
            }
        }
    }

    /**
     * Returns an empty list while the activity is finishing, and returns null after triggering an
     * app restart when no user is loaded. Otherwise it lists videos and then photos, moving each
     * primary to the front.
     */
    private fun buildMediaList(): ArrayList<UserMedia>? {
        val mediaArrayList = ArrayList<UserMedia>()
        if (requireActivity().isFinishing) {
            return mediaArrayList
        }
        val user = viewModel?.userLiveData?.value ?: run {
            TwineUtils.restartAppAfterTracking()
            return null
        }
        if (user.videos != null) {
            for (userVideo in user.videos!!) {
                // An item that is already first is simply appended. For example, videos [v1] and
                // photos [p1, p2, p3] with p3 as the primary photo produce [p3, v1, p1, p2].
                if (mediaArrayList.size != 0 && userVideo.id == user.primaryVideoId) {
                    mediaArrayList.add(0, userVideo)
                    continue
                }
                mediaArrayList.add(userVideo)
            }
        }
        if (user.photos != null) {
            for (userPhoto in user.photos!!) {
                if (mediaArrayList.size != 0 && userPhoto.id == user.primaryPhotoId) {
                    mediaArrayList.add(0, userPhoto)
                    continue
                }
                mediaArrayList.add(userPhoto)
            }
        }
        return mediaArrayList
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?,
                                     savedInstanceState: Bundle?): View {
        // A three-column grid with fixed size and nested scrolling off, so the grid lays out
        // inside the outer scroll view.
        binding = FragmentProfileEditBinding.inflate(inflater, container, false)
        setHasOptionsMenu(true)
        binding.let { bnd ->
            bnd.mediaRecyclerView.setLayoutManager(GridLayoutManager(context, 3))
            bnd.mediaRecyclerView.addItemDecoration(SpacesItemDecoration(
                    resources.getDimensionPixelSize(R.dimen.tw_profile_media_spacing)))
            bnd.mediaRecyclerView.setHasFixedSize(true)
            bnd.mediaRecyclerView.setNestedScrollingEnabled(false)
            // The about-me generator button is shown only when the session reports the channel
            // feature as enabled.
            bnd.aboutMeGeneratorButton.visibility = if (!TwineSessionManager.getInstance().isChannelFeatureEnabled) View.GONE else View.VISIBLE
        }
        return binding.root
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Receives the cropper started from the gallery callback. On success, the cropped file is
        // uploaded with the file name saved earlier in imagePath; a crop error shows a toast;
        // cancellation does nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                TwineSessionManager.getInstance().uploadPhotoWithNudityCheck(requireActivity() as AppCompatActivity, imagePath, resultUri.path)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(requireContext(), "Failed to Crop Image", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onIntentReceived(itemIntent: Intent) {
        // Intents passed in here reach the same result callback as the gallery pick.
        mediaResultLauncher.launch(itemIntent)
    }

    fun hasChanges(): Boolean {
        // Reports no changes when the view model has not been created yet.
        return viewModel?.isChanged ?: false
    }

    override fun onUserResult(isSuccess: Boolean, errorMessage: String) {
        viewModel?.handleSaveResult(isSuccess, errorMessage)
    }

    public override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the fragment is attached to any other activity.
        editActivity = context as EditProfileActivity
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be registered in onCreate, since registerForActivityResult is not allowed once the
        // fragment has started.
        mediaResultLauncher = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            val intent = result.data
            // Only successful results with data are handled. A non-empty video_path wins over
            // photo_path.
            if (result.resultCode == Activity.RESULT_OK && intent != null) {
                val videoUrl = intent.getStringExtra("video_path")
                if (videoUrl != null && !"".equals(intent.getStringExtra("video_path"), ignoreCase = true)) {

                    val mediaName = intent.getStringExtra("file_name")
                    val path = intent.getStringExtra("video_path")
                    val file = File(path!!)
                    val fileSizeInBytes = file.length()
                    // Bytes are converted to MiB. For example, 30,000,000 bytes is about 28.6 and
                    // is rejected with a toast, while anything 25 or under is uploaded.
                    val videoFileSize = fileSizeInBytes.toDouble() / (1024 * 1024)
                    if (videoFileSize > 25) { // Video file size should be less than 25 MB
                        withActivity { activity ->
                            ToastUtil.showToast(activity,
                                    activity.getString(R.string.global_maximum_file_size_is_mb, 25))

                        }
                    } else {

                        TwineSessionManager.getInstance().uploadVideoWithNudityCheck(requireActivity(), mediaName, path)

                    }


                } else if (intent.getStringExtra("photo_path") != null && "" != intent.getStringExtra("photo_path")) {
                    // The file name is kept in imagePath because onActivityResult needs it after
                    // cropping finishes.
                    imagePath = intent.getStringExtra("file_name")
                    val path = intent.getStringExtra("photo_path")
                    if (path != null) {
                        val uri = Uri.fromFile(File(path))
                        // Requests a 1080×1620 output at a 4:6 ratio, which is the same 2:3 shape,
                        // and starts the cropper against this fragment so the result reaches
                        // onActivityResult.
                        CropImage.activity(uri)
                            .setRequestedSize(1080, 1620)
                            .setAspectRatio(4, 6)
                            .start(requireContext(), this)
                    }
                }

            }
        }

    }

    // implemented menu for save button
    public override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.tw_activity_edit_profile, menu)
        val item = menu.findItem(R.id.action_save)
        if (null != item) {
            menuItem = item
            // Hidden at creation, so the save action appears only after hasChangesEvent emits
            // true.
            item.isVisible = false
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FetchingLocationEvent) {
        // Refreshes only when fetching has finished and a name arrived. The text comes from shared
        // preferences, not from the event.
        if (!event.isFetching && !event.locationName.isNullOrEmpty()) {
            binding.locationText.text = UserSharedPrefs.getInstance().getLocationName(context?.applicationContext)
        }
    }
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save) {
            // The keyboard is hidden and focus cleared before the change check, so no field is
            // still being edited when the view model evaluates and saves.
            KeyboardUtil.hideKeyboard(activity)
            if (activity != null && activity?.getCurrentFocus() != null) {
                activity?.getCurrentFocus()!!.clearFocus()
            }
            viewModel?.notifyIfChanged()
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Inject
        DaggerConfigPersistentComponent.builder()
                .setAppComponent(TwineApplication.getApp().appComponent)
            .build().createFragmentComponent(FragmentModule(this))
            .injectEditProfileFragment(this)
        viewModel = viewModelProvider.get(EditProfileViewModel::class.java)

        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // rebind when it is recreated. A null user emission throws because of the !!.
        viewModel?.userLiveData?.observe(viewLifecycleOwner) { this.onUserLoaded(it!!) }

        viewModel?.hasChangesEvent?.observe(viewLifecycleOwner) {
            this.onSaveVisibilityChanged(it)
        }
        viewModel?.userSavedEvent?.observe(viewLifecycleOwner) {
            this.onUserSavedChanged(it)
        }
        viewModel?.errorEvent?.observe(viewLifecycleOwner) {
            this.onErrorMessage(it!!)
        }
        // Listeners are attached after the observers are registered. bindUser only sets text, so a
        // user emitted before this call still shows its values.
        setupClickListeners()
    }
    private fun onUserLoaded(user: User){
        bindUser(user)
    }
    private fun onSaveVisibilityChanged(visibility: Boolean?) {
        // A null visibility value hides the save action.
        menuItem?.setVisible(visibility ?: false)
    }
    private fun onUserSavedChanged(editUser: User?) {
        saveUser(editUser)
    }

    private fun onErrorMessage(message: String) {
        // Empty messages are ignored, so only non-empty errors show a dialog.
        if (message.isNotEmpty()) {
            TwineDialogHelper.showCommonErrorDialog(context, message, null)
        }
    }


    /**
     * Asks for confirmation before deleting the item at index. Negative indexes are ignored and
     * nothing else changes until the user confirms.
     */
    private fun confirmDeleteMedia(index: Int) {
        if (index < 0) return
        val listener = View.OnClickListener {
            withActivity { activity ->
                if (!activity.isFinishing) {
                    val user = viewModel?.userLiveData?.value ?: return@withActivity
                    // The index is checked again at confirm time, because mediaList may have been
                    // rebuilt while the dialog was open.
                    if (index < mediaList!!.size) {
                        val userMedia = mediaList!![index]
                        // Removing the item from mediaList alone is not enough, because
                        // buildMediaList rebuilds from the user's videos and photos; the removal
                        // from user.videos or user.photos is what keeps it gone.
                        mediaList!!.remove(userMedia)

                        var removingPrimary = false
                        if (userMedia is UserVideo) {
                            deleteMediaOnServer(userMedia)
                            removingPrimary = userMedia.id == user.primaryVideoId
                            user.videos?.remove(userMedia)
                        } else if (userMedia is UserPhoto) {
                            deleteMediaOnServer(userMedia)
                            removingPrimary =  userMedia.id == user.primaryPhotoId
                            user.photos?.remove(userMedia)
                        }

                        mediaList = buildMediaList()
                        mediasAdapter?.setItems(mediaList)
                        UserDataManager.forceUpdate()
                        // If the deleted item was the primary, both ids are reset to 0 before the
                        // next approved item is chosen, as in onMediaDeleted.
                        if (removingPrimary) {
                            user.primaryPhotoId = 0
                            user.primaryVideoId = 0
                            setPrimaryMedia(findApprovedMedia())
                        }
                        viewModel?.removeMedia(userMedia)
                        updateMediaScore()
                    }
                }
            }
        }
        TwineDialogHelper.showConfirmDialog(context, "",
                getString(R.string.tw_setting_delete_media_warning), listener, null)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ResetAfterAddMediaEvent?) {
        withActivity {
            viewModel?.syncMediaFromUser()
            mediaList = buildMediaList()

            mediasAdapter?.setItems(mediaList)
            setPrimaryMediaIfNeeded()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserReloadedEvent?) {
        withActivity {
            mediaList = buildMediaList()
            mediasAdapter?.setItems(mediaList)
            setPrimaryMediaIfNeeded()
        }
    }

    companion object
}
