/*
 * Drives the encounter screen. Two switches turn the zodiac and personality encounter buttons on
 * or off, and the buttons ask EncounterViewModel for a match. LiveData from the view model then
 * feeds back loading text, result dialogs, error dialogs and the saved switch state. Each button's
 * enabled flag mirrors its switch and is the value sent as the encounter settings, so both change
 * together through setButtonEnabled. While the spotlight tutorial is open, switch changes are
 * neither tracked nor saved, and dismissSpotlight puts the zodiac switch back from the cached
 * user.
 */
package com.mingle.twine.fragments

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.mingle.DutchCupid.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.databinding.LayoutEncounterFragmentBinding
import com.mingle.twine.fragments.dialog.RequirePersonalityDialogFragment
import com.mingle.twine.fragments.dialog.RequireZodiacDialogFragment
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.FragmentModule
import com.mingle.twine.models.response.EncounterResponse
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.DialogQueueManager
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.utils.tracking.TrackingUtil
import com.mingle.twine.viewmodels.EncounterViewModel
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.Target
import com.takusemba.spotlight.effet.RippleEffect
import com.takusemba.spotlight.shape.Circle
import javax.inject.Inject
import retrofit2.HttpException

class EncounterFragment : BaseUpdateUserFragment() {
    @Inject
    lateinit var viewModelProvider: ViewModelProvider
    private lateinit var binding: LayoutEncounterFragmentBinding
    private lateinit var viewModel: EncounterViewModel
    /**
     * Non-null only between buildSpotlight and dismissSpotlight; onToggleChanged checks it to
     * ignore the switch changes the tutorial makes.
     */
    private var spotlight: Spotlight? = null

    /**
     * One shared instance serves both switches, so onToggleChanged tells them apart by identity,
     * and the settings observer detaches and reattaches this same object.
     */
    private val checkedChangeListener =
        CompoundButton.OnCheckedChangeListener { compoundButton, isChecked ->
            onToggleChanged(compoundButton, isChecked)
        }
    /**
     * A single debounced listener serves every clickable view and branches on reference identity
     * against the binding's views; a view that matches no branch does nothing.
     */
    private val clickListener = object : DebouncedOnClickListener() {
        override fun onDebouncedClick(v: View) {
            if (v === binding.ivEncounterHelp) {
                startSpotlight()
            } else if (v === binding.btnEnableEncounter) {
                viewModel.updateEncounterSettings(true, true)
                TrackingUtil.trackEncounterEnabled("zodiac")
                TrackingUtil.trackEncounterEnabled("personality")
            } else if (v === binding.btnEncounterZodiac) {
                val user = UserDataManager.getCachedUser()
                if (user != null) {
                    if (user.zodiac != null && !user.zodiac!!.value.isNullOrEmpty()) {
                        viewModel.loadRefreshedEncounters()
                        TrackingUtil.trackEncounterRequested("zodiac")
                    } else {
                        val dialog = RequireZodiacDialogFragment.createInstance()
                        DialogQueueManager.getInstance().add(dialog)
                    }
                }
            } else if (v === binding.btnEncounterPersonality) {
                val user = UserDataManager.getCachedUser()
                if (user != null) {
                    if (user.personalityType != null && !user.personalityType!!.value
                            .isNullOrEmpty()
                    ) {
                        viewModel.loadEncounters()
                        TrackingUtil.trackEncounterRequested("personality")
                    } else {
                        val dialog = RequirePersonalityDialogFragment.newInstance()
                        DialogQueueManager.getInstance().add(dialog)
                    }
                }
            } else if (v === binding.layoutPrivateProfile.btnMakePublic) {
                viewModel.loadUser()
            }
        }
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = LayoutEncounterFragmentBinding.inflate(inflater, container, false)
        return binding.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The component must inject viewModelProvider before the next line reads it, otherwise the
        // lateinit property throws.
        DaggerConfigPersistentComponent.builder()
            .setAppComponent(TwineApplication.getApp().appComponent)
            .build()
            .createFragmentComponent(FragmentModule(this))
            .injectEncounterFragment(this)
        viewModel = viewModelProvider.get(EncounterViewModel::class.java)
        binding!!.setLifecycleOwner(viewLifecycleOwner)
        // The cached user's switch state is applied before the observers below can replace it with
        // state from the view model.
        setupViews()
        // isPublicProfile!! throws if the LiveData ever emits null.
        viewModel.getFeedSearchVisible().observe(viewLifecycleOwner, { isPublicProfile ->
            updatePublicProfileVisibility(
                isPublicProfile!!
            )
        })
        // A true value shows the activity's loading state; false or null calls
        // notifyActivityUpdate instead.
        viewModel.getLoading().observe(viewLifecycleOwner, { isLoading ->
            if (isLoading == true) {
                setActivityLoading(true)
            } else {
                notifyActivityUpdate()
            }
        })
        // Null counts as not loading, so the zodiac button goes back to its idle label; the
        // personality button below follows the sending flag the same way.
        viewModel.getRefreshLoading().observe(viewLifecycleOwner, { isLoading ->
            if (isLoading == true) {
                binding.btnEncounterZodiac.setText(getString(R.string.encountering))
            } else {
                binding.btnEncounterZodiac.setText(getString(R.string.encounter))
            }
        })
        viewModel.getSendingLoading().observe(viewLifecycleOwner, { isLoading ->
            if (isLoading == true) {
                binding.btnEncounterPersonality.setText(getString(R.string.encountering))
            } else {
                binding.btnEncounterPersonality.setText(getString(R.string.encounter))
            }
        })
        viewModel.getLoading().observe(viewLifecycleOwner, { isLoading ->
            if (isLoading == true) {
                setActivityLoading(true)
            } else {
                notifyActivityUpdate()
            }
        })
        // The intro and the scroll view are shown alternately, so the settings stay hidden behind
        // the intro until the flag is true.
        viewModel.getIntroShown().observe(viewLifecycleOwner, { isFinished ->
            if (isFinished == true) {
                binding.layoutEncounterIntro.setVisibility(View.GONE)
                binding.svEncounter.setVisibility(View.VISIBLE)
            } else {
                binding.layoutEncounterIntro.setVisibility(View.VISIBLE)
                binding.svEncounter.setVisibility(View.GONE)
            }
        })
        // The event value is ignored; the media sheet opens only when the host activity is a
        // BaseTwineActivity.
        viewModel.getChannelSetupEvent().observe(viewLifecycleOwner, { _ ->
            withActivity { activity ->
                if (activity is BaseTwineActivity) {
                    activity.showRequiredMediaSheet()
                }
            }
        })
        // The switches are set with checkedChangeListener detached, so the response is neither
        // tracked nor sent back; the buttons are updated to match the switches.
        viewModel.getSettingsUpdated().observe(viewLifecycleOwner, { settings ->
            if (settings != null) {
                binding.swZodiac.setOnCheckedChangeListener(null)
                binding.swPersonality.setOnCheckedChangeListener(null)
                binding.swZodiac.setChecked(settings.first)
                binding.swPersonality.setChecked(settings.second)
                setButtonEnabled(binding.btnEncounterZodiac, settings.first)
                setButtonEnabled(binding.btnEncounterPersonality, settings.second)
                binding.swZodiac.setOnCheckedChangeListener(checkedChangeListener)
                binding.swPersonality.setOnCheckedChangeListener(checkedChangeListener)
            }
        })
        // Each event is a pair of an optional response and an optional error, and either, both or
        // neither may be handled. Secondary results are labelled as zodiac encounters, and primary
        // ones below as personality encounters.
        viewModel.getSecondaryResultEvent().observe(viewLifecycleOwner) {
            it.first?.let { response ->
                showEncounterResult("encounter_type_zodiac", response)
            }
            it.second?.let { error ->
                handleError(error)
            }
        }
        viewModel.getPrimaryResultEvent().observe(viewLifecycleOwner) {
            it.first?.let { response ->
                showEncounterResult("encounter_type_personality", response)
            }
            it.second?.let { error ->
                handleError(error)
            }
        }
        // it!! throws on a null error event.
        viewModel.getErrorEvent().observe(viewLifecycleOwner) {
            handleError(it!!)
        }
    }

    /**
     * Returns true and closes the tutorial when one is showing, false otherwise. The zodiac switch
     * and button are reset from the cached user because buildSpotlight forced them on. spotlight
     * is still non-null during setChecked, so onToggleChanged ignores the reset and nothing is
     * saved. With no cached user, the forced state stays.
     */
    fun dismissSpotlight(): Boolean {
        spotlight?.let {
            val user = UserDataManager.getCachedUser()
            if (user != null) {
                binding.swZodiac.setChecked(user.isEncounterZodiacEnabled())
                setButtonEnabled(binding.btnEncounterZodiac, user.isEncounterZodiacEnabled())
            }
            // Clearing the field after finish lets onToggleChanged handle later user taps again.
            it.finish()
            spotlight = null
            return true
        }
        return false
    }

    /**
     * Only HTTP errors are parsed for a message. Any other throwable, or a parse that yields
     * nothing, leaves message null and shows the generic server error.
     */
    private fun handleError(throwable: Throwable) {
        var message: String? = null
        if (throwable is HttpException) {
            val retrofitHelper =
                TwineApplication.getApp().retrofitHelperInstance
            val baseError = retrofitHelper?.parseError(throwable)
            // errorMessage wins over error. For example, errorMessage "" with error "x" shows "x",
            // and both empty gives the generic text.
            if (baseError != null && baseError.errorMessage != null && baseError.errorMessage.length > 0) {
                message = baseError.errorMessage
            } else {
                if (baseError != null && baseError.error != null && baseError.error.length > 0) {
                    message = baseError.error
                }
            }
        }
        showErrorMessage(message)
    }

    /**
     * A non-null potentialMatchWithUserId opens the match dialog with the type key and
     * compatibility text; otherwise a dialog with an empty title says no encounter was found.
     * requireActivity throws if the fragment is detached when the event arrives.
     */
    private fun showEncounterResult(type: String, response: EncounterResponse) {
        if (response.potentialMatchWithUserId != null) {
            TwineDialogHelper.showEncounteredDialog(
                requireActivity(),
                type,
                response.potentialMatchWithUserId!!,
                response.compatibilityDescription,
                null
            )
        } else {
            TwineDialogHelper.showSimpleDialog(
                requireActivity(),
                "",
                getString(R.string.encounter_not_found),
                null
            )
        }
    }

    /**
     * The switches are set before their listener is attached, so loading the cached state is not
     * tracked or sent back as a settings change. With no cached user, switches and buttons keep
     * their layout defaults.
     */
    private fun setupViews() {
        binding.ivEncounterHelp.setColorFilter(
            ContextCompat.getColor(
                requireContext(),
                R.color.tw_gray_a4
            ), PorterDuff.Mode.MULTIPLY
        )
        val user = UserDataManager.getCachedUser()
        if (user != null) {
            binding.swZodiac.setChecked(user.isEncounterZodiacEnabled())
            setButtonEnabled(binding.btnEncounterZodiac, user.isEncounterZodiacEnabled())
            binding.swPersonality.setChecked(user.isEncounterPersonalityEnabled())
            setButtonEnabled(binding.btnEncounterPersonality, user.isEncounterPersonalityEnabled())
        }
        binding.swZodiac.setOnCheckedChangeListener(checkedChangeListener)
        binding.swPersonality.setOnCheckedChangeListener(checkedChangeListener)
        binding.ivEncounterHelp.setOnClickListener(clickListener)
        binding.btnEnableEncounter.setOnClickListener(clickListener)
        binding.btnEncounterZodiac.setOnClickListener(clickListener)
        binding.btnEncounterPersonality.setOnClickListener(clickListener)
        binding.layoutPrivateProfile.btnMakePublic.setOnClickListener(clickListener)
    }

    /**
     * The enabled flag is also the settings state read by onToggleChanged, so the background is
     * switched with it to keep appearance and state in step.
     */
    private fun setButtonEnabled(v: View, enabled: Boolean) {
        v.isEnabled = enabled
        if (enabled) {
            v.setBackgroundResource(R.drawable.encounter_radius_10_button)
        } else {
            v.setBackgroundResource(R.drawable.encounter_radius_10_button_disable)
        }
    }

    /**
     * Null and empty messages both fall back to the unknown server error string.
     */
    private fun showErrorMessage(message: String?) {
        if (message == null || message.length == 0) {
            TwineDialogHelper.showCommonErrorDialog(
                requireContext(),
                getString(R.string.tw_unknown_server_error),
                null
            )
        } else {
            TwineDialogHelper.showCommonErrorDialog(requireContext(), message, null)
        }
    }

    /**
     * Building is posted to the scroll view's queue, so it runs on the main thread after the click
     * handler has returned.
     */
    private fun startSpotlight() {
        withActivity { activity: FragmentActivity ->
            binding!!.svEncounter.post { `buildSpotlight`(activity) }
        }
    }

    private fun buildSpotlight(activity: FragmentActivity) {
        binding!!.svEncounter.scrollTo(0, binding!!.svEncounter.getTop())
        // Integer math: a switch 120 px wide gives radius 120 * 3 / 4 = 90, and the ripple then
        // spans radius 98 to 123.
        var spotlightRadius = binding!!.swZodiac.getWidth() * 3 / 4
        // With a non-null root and no attach flag, inflate attaches the layout to the new
        // FrameLayout and returns that FrameLayout. firstTarget is therefore the wrapper, and
        // findViewById below searches inside it.
        val firstTarget = layoutInflater
            .inflate(R.layout.layout_encounter_spotlight_target, FrameLayout(activity))
        val firstSpotlightTarget: com.takusemba.spotlight.Target = Target.Builder()
            .setAnchor(binding!!.swZodiac)
            .setShape(Circle(spotlightRadius.toFloat()))
            .setEffect(
                RippleEffect(
                    (spotlightRadius + 8).toFloat(),
                    (spotlightRadius + 33).toFloat(),
                    Color.argb(30, 255, 255, 255),
                    repeatMode = -1
                )
            )
            .setOverlay(firstTarget).build()
        // !! throws if the target layout has no tv_guide view.
        val tvZodiac = firstTarget.findViewById<TextView>(R.id.tv_guide)!!
        tvZodiac.setText(R.string.encounter_spotlight_1)
        // Tapping the first overlay moves the tutorial on to the second target.
        firstTarget.setOnClickListener { v -> advanceSpotlight(v) }
        // The same variable is reused for the second target: a 300 px button gives 300 * 2 / 3 =
        // 200, with the ripple from 208 to 248.
        spotlightRadius = binding!!.btnEncounterZodiac.getWidth() * 2 / 3
        val secondTarget = layoutInflater
            .inflate(R.layout.layout_encounter_spotlight_target, FrameLayout(activity))
        val secondSpotlightTarget: com.takusemba.spotlight.Target = Target.Builder()
            .setAnchor(binding!!.btnEncounterZodiac)
            .setShape(Circle(spotlightRadius.toFloat()))
            .setEffect(
                RippleEffect(
                    (spotlightRadius + 8).toFloat(),
                    (spotlightRadius + 48).toFloat(),
                    Color.argb(30, 255, 255, 255),
                    repeatMode = 1
                )
            )
            .setOverlay(secondTarget).build()
        val tvPersonality = secondTarget.findViewById<TextView>(R.id.tv_guide)!!
        tvPersonality.setText(R.string.encounter_spotlight_2)
        // Tapping the second overlay ends the tutorial through dismissSpotlight, which also
        // restores the zodiac switch.
        secondTarget.setOnClickListener { v -> onSpotlightDismissTapped(v) }
        // create spotlight
        spotlight = Spotlight.Builder(activity)
            .setTargets(firstSpotlightTarget, secondSpotlightTarget)
            .setBackgroundColor(ContextCompat.getColor(activity, R.color.tw_85_percent_black_color))
            .setDuration(800L)
            .setAnimation(DecelerateInterpolator(1f))
            .build()
        // show the spotlight
        if (spotlight != null) {
            // spotlight was assigned above, so these forced values reach onToggleChanged while it
            // is non-null and are shown without being tracked or saved.
            binding!!.swZodiac.setChecked(true)
            setButtonEnabled(binding!!.btnEncounterZodiac, true)
            spotlight!!.start()
        }
    }

    /**
     * Moves the spotlight to its next target; once the field is cleared, the call does nothing.
     */
    private fun advanceSpotlight(v: View) {
        spotlight?.next()
    }

    private fun onSpotlightDismissTapped(v: View) {
        dismissSpotlight()
    }

    /**
     * Shows the private-profile notice, with its make-public button, whenever the profile is not
     * public.
     */
    private fun updatePublicProfileVisibility(isPublicProfile: Boolean) {
        if (isPublicProfile) {
            binding.layoutPrivateProfile.layoutPrivateNotice.setVisibility(View.GONE)
        } else {
            binding.layoutPrivateProfile.layoutPrivateNotice.setVisibility(View.VISIBLE)
        }
    }

    /**
     * The tapped switch's button is updated first because the settings call reads both buttons'
     * enabled flags. For example, turning zodiac off while personality is on sends (false, true).
     */
    private fun onToggleChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Changes made while the tutorial is open are ignored entirely, neither tracked nor saved.
        if (spotlight == null) {
            if (buttonView === binding.swZodiac) {
                setButtonEnabled(binding.btnEncounterZodiac, isChecked)
                if (isChecked) {
                    TrackingUtil.trackEncounterEnabled("zodiac")
                } else {
                    TrackingUtil.trackEncounterDisabled("zodiac")
                }
            } else if (buttonView === binding.swPersonality) {
                setButtonEnabled(binding.btnEncounterPersonality, isChecked)
                if (isChecked) {
                    TrackingUtil.trackEncounterEnabled("personality")
                } else {
                    TrackingUtil.trackEncounterDisabled("personality")
                }
            }
            // Both flags are sent on every toggle, so the untouched type is sent again with its
            // current value.
            viewModel.updateEncounterSettings(
                binding.btnEncounterZodiac.isEnabled(),
                binding.btnEncounterPersonality.isEnabled()
            )
        }
    }
}
