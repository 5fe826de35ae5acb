/*
 * Lets the user search for a place by typing and returns the chosen place to the calling activity
 * as a RESULT_OK result. Each text change is pushed into a PublishSubject. The resulting stream
 * drops repeated values, shows the progress bar, waits for a pause in typing, then runs one
 * repository search per query that is long enough. Responses are applied to the adapter and the
 * empty-state views on the main thread. The debounce delay and minimum length come from session
 * onboarding settings, and they must be loaded before the stream is built for the delay to take
 * effect.
 */
package com.mingle.twine.fragments.mylocation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.mingle.DutchCupid.R
import com.mingle.twine.databinding.FragmentPlaceSearchBinding
import com.mingle.twine.fragments.BaseFragment
import com.mingle.twine.models.Place
import com.mingle.twine.models.response.PlaceResponse
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.views.adapters.PlaceAdapter
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import java.io.Serializable
import java.util.Locale
import java.util.concurrent.TimeUnit
import timber.log.Timber

class PlaceSearchFragment : BaseFragment(),
        TextWatcher,
        View.OnClickListener,
        PlaceAdapter.OnPlaceSelectedListener {

    private lateinit var binding: FragmentPlaceSearchBinding
    private val adapter = PlaceAdapter()

    private var searchSubject: PublishSubject<String>? = null
    private var countryCode: String? = null
    /**
     * Defaults used when the session has no onboarding settings.
     */
    private var debounceMillis = 500L
    private var minQueryLength = 2L

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_place_search, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? AppCompatActivity)?.apply {
            setSupportActionBar(binding.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        adapter.setOnPlaceSelectedListener(this)
        binding.btnClear.setOnClickListener(this)

        // This runs before the pipeline is built because debounce captures debounceMillis once.
        // minQueryLength, by contrast, is read on every query.
        TwineSessionManager.getInstance()?.onBoarding?.let { onBoarding ->
            debounceMillis = onBoarding.pauseTimeToTriggerAutocompleteSearch.toLong()
            minQueryLength = onBoarding.minLengthToTriggerAutocompleteSearch.toLong()
        }

        // The country code may be null, and it is passed as is to every search.
        countryCode = arguments?.getString("country_code")
        binding.edtSearch.addTextChangedListener(this)

        searchSubject = PublishSubject.create()
        searchSubject
                ?.distinctUntilChanged()
                ?.doOnEach {
                    binding.recyclerView.post {
                        binding.progressBar.visibility = View.VISIBLE
                        binding.recyclerView.visibility = View.GONE
                    }
                }
                ?.debounce(debounceMillis, TimeUnit.MILLISECONDS)
                ?.switchMapSingle { query ->
                    // queries shorter than the minimum length yield an empty result
                    if (query.length >= minQueryLength) {
                        AppRepository.getInstance().searchPlaces(countryCode, query)
                                .doOnError { Timber.d(it) }
                                .onErrorReturnItem(emptyResponse)
                    } else {
                        emptySingle
                    }
                }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY)))
                ?.subscribe({ placeResponse: PlaceResponse ->
                    updateResults(placeResponse)
                }, { throwable ->
                    Timber.d(throwable)
                })
    }

    /**
     * Property initializers run at construction, so these are ready before onViewCreated builds
     * the pipeline. The same empty response object is shared by every short or failed query.
     */
    private val emptyResponse = PlaceResponse(ArrayList())
    private val emptySingle = Single.just(emptyResponse)
    override fun onPlaceSelected(place: Place?) {
        place?.let {
            withActivity { activity ->
                val resultIntent = Intent()
                // The place is stored under the "place" key for the caller to read.
                resultIntent.putExtra("place", it as Serializable)
                activity.setResult(Activity.RESULT_OK, resultIntent)
                activity.finish()
            }
        }

    }

    override fun afterTextChanged(s: Editable?) {
        // Text made only of whitespace hides the clear button.
        binding.btnClear.visibility = if (TextUtils.isEmpty(s?.trim())) View.GONE else View.VISIBLE
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onClick(v: View?) {
        // Clearing the text also fires onTextChanged, which pushes "" into the stream. That query
        // is below any positive minimum, so it resolves to the empty response.
        binding.edtSearch.setText("")
        adapter.clear()
        updateEmptyState()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        searchSubject?.onNext(s.toString())
    }

    private fun updateResults(placeResponse: PlaceResponse?) {
        binding.progressBar.visibility = View.GONE
        placeResponse?.let {
            adapter.setPlaces(it.cities)
        }
        // The progress bar is hidden directly, but the list's visibility is left to
        // updateEmptyState.
        updateEmptyState()
    }


    private fun updateEmptyState() {
        val keyword = binding.edtSearch.text
        // A short keyword always shows the empty layout, even if the adapter still holds results.
        // For example, with a minimum of 2, the text "a" hides the list.
        if (keyword != null && keyword.length < minQueryLength) {
            binding.recyclerView.visibility = View.GONE
            binding.layoutEmpty.visibility = View.VISIBLE
        } else if (adapter.itemCount <= 0) {
            binding.recyclerView.visibility = View.GONE
            binding.layoutEmpty.visibility = View.VISIBLE
        } else {
            binding.recyclerView.visibility = View.VISIBLE
            binding.layoutEmpty.visibility = View.GONE
        }

        if (keyword.isNullOrEmpty()) {
            binding.txtEmptyMessage.text = getString(R.string.tw_search_no_results)
        } else {
            // The keyword is inserted into the not-found template, and the result is rendered as
            // HTML.
            var noResultFormat = String.format(Locale.US, getString(R.string.tw_search_not_found), keyword)
            binding.txtEmptyMessage.text = TwineUtils.fromHtml(noResultFormat)
        }

    }

    companion object {
        /**
         * Puts the country code into the arguments under the "country_code" key, which
         * onViewCreated reads back.
         */
        fun newInstance(countryCode: String?) = PlaceSearchFragment().apply {
            arguments = Bundle().apply {
                putString("country_code", countryCode)
            }
        }
    }
}
