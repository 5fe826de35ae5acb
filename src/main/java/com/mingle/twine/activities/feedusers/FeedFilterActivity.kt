/*
 * Wires an up-arrow toolbar, injection and three LiveData observers around one
 * FeedFilterViewModel, then adds the editing fragment once. Injection has to run before
 * viewModelProvider is read, and the view model comes from that provider rather than being created
 * here. The loading stream drives a blocking progress. The error stream both reports failures and
 * ends the screen.
 */
package com.mingle.twine.activities.feedusers

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.mingle.DutchCupid.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.databinding.ActivityFeedFilterBinding
import com.mingle.twine.fragments.feedusers.FeedFilterFragment
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.ActivityModule
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.viewmodels.FeedFilterViewModel
import javax.inject.Inject

/**
 * Hosts FeedFilterFragment, which edits this screen's FeedFilterViewModel. The save button shows
 * while the filter differs from the saved one; a successful save closes the screen.
 */
class FeedFilterActivity : BaseTwineActivity() {

    private lateinit var binding: ActivityFeedFilterBinding
    private lateinit var viewModel: FeedFilterViewModel

    /**
     * Set by FeedFilterActivity_MembersInjector during the component call in initViews. Because it
     * is lateinit, reading it before that call throws.
     */
    @Inject
    lateinit var viewModelProvider: ViewModelProvider

    private fun setupToolbar() {
        binding.toolbarTitle.setText(R.string.tw_filter_title)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_feed_filter)

        setupToolbar()

        // A new component chain is built on each initViews and injects this activity. This must
        // stay ahead of the viewModelProvider read just below.
        DaggerConfigPersistentComponent.builder()
                .setAppComponent(TwineApplication.getApp().appComponent)
                .build()
                .createActivityComponent(ActivityModule(this@FeedFilterActivity))
                .injectFeedFilterActivity(this@FeedFilterActivity)

        viewModel = viewModelProvider.get(FeedFilterViewModel::class.java)
        // Null and false both hide the button, so it stays hidden until the view model reports a
        // change.
        viewModel.getHasChanges().observe(this) { hasChanges: Boolean? ->
            binding.btnSave.visibility = if (hasChanges == true) View.VISIBLE else View.GONE
        }
        // Null counts as not loading, so a null value also dismisses the progress.
        viewModel.getLoading().observe(this) { isLoading: Boolean? ->
            if (isLoading == true) {
                showBlockingProgress(false)
            } else {
                dismissProgress()
            }
        }
        // A null error is a successful save.
        viewModel.getError().observe(this) { throwable: Throwable? ->
            if (throwable != null) {
                TwineUtils.showHttpError(this, throwable)
            } else {
                finish()
            }
        }
        binding.btnSave.setOnClickListener { viewModel.save() }

        val fragment = supportFragmentManager
                .findFragmentByTag(FeedFilterFragment::class.java.simpleName)
        // The is-check also covers a null lookup. On first creation the fragment is added; after
        // recreation the restored one is kept rather than stacking a second.
        if (fragment !is FeedFilterFragment) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.layoutContent, FeedFilterFragment(),
                            FeedFilterFragment::class.java.simpleName)
                    .commit()
        }
    }
}
