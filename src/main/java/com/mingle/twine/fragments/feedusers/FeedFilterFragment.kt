/*
 * Builds its controls from the FeedFilterViewModel: sliders, switches and radio groups send user
 * changes to it, and LiveData observers redraw the controls from its state. Injection and the view
 * model lookup happen in onViewCreated, every observer is then attached, and loadUser is called
 * last. The user-change guards, fromUser on the slider and the value comparison on the switch,
 * keep an observer's own update from being sent back. Countries are chosen either through the
 * power account screen or through CountrySelectionActivity, whose result sets a single country.
 */
package com.mingle.twine.fragments.feedusers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.slider.RangeSlider
import com.mingle.DutchCupid.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.poweraccount.PowerAccountActivity
import com.mingle.twine.activities.selection.CountrySelectionActivity
import com.mingle.twine.databinding.FragmentFeedFilterBinding
import com.mingle.twine.fragments.BaseFragment
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.FragmentModule
import com.mingle.twine.models.Country
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.viewmodels.FeedFilterViewModel
import javax.inject.Inject

/**
 * The filter of the people shown: looking-for gender, distance, age range and the countries looked
 * in. Every change goes to the FeedFilterViewModel shared with the host, which saves it.
 */
class FeedFilterFragment : BaseFragment() {

    private lateinit var binding: FragmentFeedFilterBinding
    private lateinit var viewModel: FeedFilterViewModel

    @Inject
    lateinit var viewModelProvider: ViewModelProvider

    // CountrySelectionActivity answers with one country's code and name.
    private val countryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val data = result.data
        // A cancelled pick or a missing Intent changes nothing; otherwise the view model gets a
        // list holding only the picked country.
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            val country = Country()
            country.countryCode = data.getStringExtra("KEY_COUNTRY_CODE")
            country.countryName = data.getStringExtra("country_name")
            viewModel.setLookingForCountries(listOf(country))
        }
    }

    /**
     * Only tvLocation reacts; any other view passed here is ignored.
     */
    private val clickListener = object : DebouncedOnClickListener(300L) {
        override fun onDebouncedClick(v: View) {
            if (v == binding.tvLocation) {
                withActivity { activity -> openCountrySelection(activity) }
            }
        }
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFeedFilterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the lookup below, because viewModelProvider is lateinit and reading it
        // unset throws.
        DaggerConfigPersistentComponent.builder()
            .setAppComponent(TwineApplication.instance.appComponent)
            .build()
            .createFragmentComponent(FragmentModule(this))
            .injectFeedFilterFragment(this)
        viewModel = viewModelProvider.get(FeedFilterViewModel::class.java)

        // Sets the limits first, then puts the thumbs at both ends, so the thumbs lie inside the
        // range before any observed ages arrive.
        binding.sliderAge.valueFrom = viewModel.minAgeLimit.toFloat()
        binding.sliderAge.valueTo = viewModel.maxAgeLimit.toFloat()
        binding.sliderAge.values = listOf(binding.sliderAge.valueFrom, binding.sliderAge.valueTo)
        binding.sliderAge.addOnChangeListener(RangeSlider.OnChangeListener { slider, _, fromUser ->
            if (fromUser) {
                // Thumb values are floats cut down by toInt; for example, 25.0 and 40.0 send 25
                // and 40.
                viewModel.setAgeRange(slider.values[0].toInt(), slider.values[1].toInt())
            }
        })
        // Sends only a real change. When the observer below sets isChecked to the stored value,
        // the comparison fails and setIgnore is not called again. A null stored value counts as
        // false.
        binding.swIgnoreLimitedCountries.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked != (viewModel.getIgnoreSetting().value == true)) {
                viewModel.setIgnore(isChecked)
            }
        }
        binding.tvLocation.setOnClickListener(clickListener)

        viewModel.getDisplayableGenders().observe(viewLifecycleOwner) { showGenders(it) }
        viewModel.getDisplayableDistances().observe(viewLifecycleOwner) { showDistances(it) }
        // Moves the label and the thumbs; the slider listener skips these non-user changes.
        viewModel.getAges().observe(viewLifecycleOwner) { age ->
            binding.tvAgeRange.text = getString(R.string.tw_filter_age_range, age.minAge, age.maxAge)
            binding.sliderAge.values = listOf(age.minAge.toFloat(), age.maxAge.toFloat())
        }
        // The emitted labels are not read; the emission only triggers a fresh read of the view
        // model's location text.
        viewModel.getCountryLabels().observe(viewLifecycleOwner) {
            binding.tvLocation.text = viewModel.getLookingForLocationText()
        }
        viewModel.getCountriesValid().observe(viewLifecycleOwner) { invalid ->
            binding.tvCountryInvalid.visibility = if (invalid == true) View.VISIBLE else View.GONE
        }
        // Visibility rests on hasLimitedCountries, read again each time the ignore setting emits.
        viewModel.getIgnoreSetting().observe(viewLifecycleOwner) { ignore ->
            binding.swIgnoreLimitedCountries.visibility =
                if (viewModel.hasLimitedCountries) View.VISIBLE else View.GONE
            binding.swIgnoreLimitedCountries.isChecked = ignore == true
        }

        // Called after every observer above is attached, so what it posts is drawn by them.
        viewModel.loadUser()
    }

    private fun showGenders(genders: FeedFilterViewModel.DisplayableLookingForGender) {
        showChoices(binding.rgLookingFor, genders.forceRefresh, genders.lookingForGenders, { it.value.displayValue }, { it.selected }) {
            viewModel.selectLookingForGender(it.value)
        }
    }

    private fun showDistances(distances: FeedFilterViewModel.DisplayableDistance) {
        showChoices(binding.rgDistance, distances.forceRefresh, distances.distances,
            { getString(R.string.tw_filter_distance_format, it.distance) }, { it.selected }) {
            viewModel.setDistance(it.distance)
        }
    }

    /**
     * A forced refresh, or another number of choices, rebuilds the group's buttons; otherwise only
     * the check moves.
     */
    private fun <T> showChoices(
        group: RadioGroup,
        forceRefresh: Boolean,
        choices: List<T>,
        text: (T) -> String?,
        selected: (T) -> Boolean,
        onClick: (T) -> Unit,
    ) {
        // Example: three buttons and three choices without forceRefresh keep the buttons and only
        // move the check; four choices rebuild all four buttons.
        if (forceRefresh || group.childCount != choices.size) {
            group.removeAllViews()
            for (choice in choices) {
                val button = RadioButton(requireContext())
                // RadioGroup tracks its checked child by view id, so each button needs its own.
                button.id = View.generateViewId()
                button.text = text(choice)
                button.setOnClickListener { onClick(choice) }
                group.addView(button)
            }
        }
        // Relies on the buttons matching the choices in order and count, which the rebuild above
        // ensures.
        choices.forEachIndexed { index, choice ->
            (group.getChildAt(index) as RadioButton).isChecked = selected(choice)
        }
    }

    /**
     * Choosing the countries to look in takes a power account; without one the purchase screen
     * opens instead.
     */
    private fun openCountrySelection(activity: FragmentActivity) {
        // When the view model reports looking globally, the power account screen opens with
        // "feed_filter". Otherwise country selection opens with the current location label as
        // country_name.
        if (viewModel.isLookingGlobally()) {
            startActivity(PowerAccountActivity.createIntent(activity, "feed_filter"))
        } else {
            countryLauncher.launch(
                Intent(activity, CountrySelectionActivity::class.java)
                    .putExtra("country_name", binding.tvLocation.text.toString())
            )
        }
    }
}
