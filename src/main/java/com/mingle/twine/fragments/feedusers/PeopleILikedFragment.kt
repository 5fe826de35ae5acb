/*
 * Shows the users the current user has liked as a grid whose items can autoplay, driven by a
 * PeopleILikedViewModel. onCreateContentView inflates the layout and builds the grid and
 * endless-scroll listener, then onViewCreated injects dependencies, observes the view model's
 * LiveData, starts loading and creates the adapter. Feed batches go to the adapter, and a refresh
 * batch resets the scroll listener's paging. The view model's loading flag switches autoplay, and
 * autoplay start is deferred to the next layout when the grid has no children yet. Ad and button
 * clicks run an interstitial on a BaseTwineActivity host before any profile opens.
 */
package com.mingle.twine.fragments.feedusers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.fragments.feedusers.base.GridAutoPlayFragment
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.FragmentModule
import com.mingle.twine.models.FeedUser
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.ads.NativeAdHelper
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks
import com.mingle.twine.viewmodels.PeopleILikedViewModel
import com.mingle.twine.views.adapters.EndlessRecyclerViewScrollListener
import com.mingle.twine.views.adapters.feed.PeopleILikedRecyclerViewAdapter
import com.mingle.twine.views.binding.FragmentPeopleILikeBinding
import com.mingle.twine.views.recyclerview.GridSpaceItemDecoration
import com.mingle.twine.activities.feedusers.FeedProfileActivity
import javax.inject.Inject

/**
 * People you liked.
 */
class PeopleILikedFragment : GridAutoPlayFragment() {

    private lateinit var binding: FragmentPeopleILikeBinding
    private lateinit var viewModel: PeopleILikedViewModel
    /**
     * Stays null until onViewCreated, so getFeedAdapter, the span lookup and handleFeeds must all
     * tolerate null before then.
     */
    private var adapter: PeopleILikedRecyclerViewAdapter? = null
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener

    @Inject
    lateinit var viewModelProvider: ViewModelProvider

    /**
     * One-shot listener: once the grid has a non-zero size and the view model exists, it
     * unregisters itself and starts autoplay only if the view model is still loading.
     */
    private val addLoadingMoreListener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            if (v.measuredWidth > 0 && v.measuredHeight > 0) {
                // The listener can fire before onViewCreated assigns viewModel, and reading an
                // unassigned lateinit would throw.
                if (::viewModel.isInitialized) {
                    binding.recyclerView
                        .removeOnLayoutChangeListener(this)
                    if (viewModel.loading.value == true) {
                        setAutoPlay(true)
                    }
                }
            }
        }
    }

    override fun getFeedAdapter(): RecyclerView.Adapter<*>? = adapter

    override fun getTrackingScreenName(): String = TRACKING_SCREEN_NAME

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Test mode selects the autoplay variant of the layout, and every other session uses the
        // plain one.
        val layout = if (TwineSessionManager.getInstance().isTestMode) {
            R.layout.fragment_people_i_liked_auto_play
        } else {
            R.layout.fragment_people_i_liked
        }
        // The !! throws if the fragment is inflated without a parent container.
        binding = FragmentPeopleILikeBinding(inflater, layout, container!!, false)
        recyclerView = binding.recyclerView
        val feedSpacing = resources.getDimensionPixelSize(R.dimen.tw_feed_spacing)
        recyclerView.addItemDecoration(GridSpaceItemDecoration(feedSpacing))

        // Supports grid layout manager
        layoutManager = GridLayoutManager(context, spanCount)

        // The adapter decides how many spans each item takes.
        (layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Before the adapter exists every position takes a single span.
                return adapter?.getSpanSize(position) ?: 1
            }
        }

        scrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // The listener is built here, before onViewCreated assigns viewModel, so a
                // load-more request that arrives earlier is ignored.
                if (::viewModel.isInitialized) {
                    viewModel.loadMoreFeeds()
                }
            }
        }

        recyclerView.layoutManager = layoutManager
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must run before the next line reads viewModelProvider, which is lateinit.
        DaggerConfigPersistentComponent.builder()
            .setAppComponent(TwineApplication.getApp().appComponent)
            .build()
            .createFragmentComponent(FragmentModule(this))
            .injectPeopleILikedFragment(this)

        viewModel = viewModelProvider[PeopleILikedViewModel::class.java]
        viewModel.loaded.observe(viewLifecycleOwner) { loaded ->
            if (loaded != null) {
                toggleAutoPlay(loaded)
            }
        }

        viewModel.empty.observe(viewLifecycleOwner) { empty ->
            if (empty != null) {
                setEmptyStateVisible(empty)
            }
        }

        viewModel.loading.observe(viewLifecycleOwner) { loading ->
            if (loading != null) {
                setAutoPlay(loading)
            }
        }

        viewModel.feeds.observe(viewLifecycleOwner) { feeds ->
            if (feeds != null) {
                handleFeeds(feeds)
            }
        }

        // A refresh event empties the adapter first, so the refreshed batch does not append to
        // stale items.
        viewModel.refreshEvent.observe(viewLifecycleOwner) {
            adapter?.setItems(emptyList())
            adapter?.submitItems()
        }

        viewModel.refreshing.observe(viewLifecycleOwner) { refreshing ->
            if (refreshing != null) {
                binding.swipeRefreshLayout.isRefreshing = refreshing
            }
        }

        // Observers are registered before loading starts so that no state change is missed.
        viewModel.load()

        val adType = NativeAdHelper.AdType.PEOPLE_I_LIKED
        val adLimit = NativeAdHelper.getAdLimit(adType)
        val adTypeName = NativeAdHelper.getAdTypeName(adType)
        adapter = PeopleILikedRecyclerViewAdapter(requireContext(), adLimit, adTypeName, this)

        recyclerView.addOnScrollListener(scrollListener)
        binding.actionButton.setOnClickListener(clickListener)
        binding.swipeRefreshLayout
            .setOnRefreshListener { viewModel.load(true) }
    }

    /**
     * Tapping an ad item opens that user's profile once the interstitial closes.
     */
    override fun onAdClick(feedUser: FeedUser?, viewHolder: RecyclerView.ViewHolder) {
        withActivity { activity -> openProfile(feedUser, activity) }
    }

    /**
     * Clicks pass through DebouncedOnClickListener configured with 300, so rapid repeated taps do
     * not stack interstitials.
     */
    private val clickListener = object : DebouncedOnClickListener(300) {
        override fun onDebouncedClick(v: View?) {
            if (v == binding.actionButton) {
                withActivity { activity -> handleClick(activity) }
            }
        }

        private fun handleClick(activity: FragmentActivity) {
            // Only a BaseTwineActivity host can run the interstitial, so any other host does
            // nothing.
            if (activity is BaseTwineActivity) {
                activity.runInterstitial(object : AppodealInterstitialCallbacks() {
                    override fun notifyClosed() {
                        openProfile(null, activity)
                    }
                })
            }
        }
    }

    /**
     * The profile is launched from notifyClosed, after the interstitial closes, and with a null
     * user nothing is launched.
     */
    private fun openProfile(user: FeedUser?, activity: FragmentActivity) {
        if (activity is BaseTwineActivity) {
            activity.runInterstitial(object : AppodealInterstitialCallbacks() {
                override fun notifyClosed() {
                    if (user != null) {
                        FeedProfileActivity.launchActivity(activity, user.id, "people_i_liked_profile")
                    }
                }
            })
        }
    }

    private fun handleFeeds(feeds: PeopleILikedViewModel.PeopleILikedFeeds) {
        if (adapter != null) {
            // A refresh resets the endless-scroll page counter, so the next scroll to the end
            // requests the first page after the refreshed data rather than continuing the old
            // count.
            if (feeds.isRefresh) {
                scrollListener.reset()
            }
            adapter?.submitItems(feeds.data)
        }
    }

    /**
     * Exactly one of the empty view and the grid is visible at a time.
     */
    private fun setEmptyStateVisible(visible: Boolean) {
        if (visible) {
            binding.emptyView
                .visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            binding.emptyView
                .visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    private fun setAutoPlay(autoPlay: Boolean) {
        val adapter = this.adapter
        if (adapter != null) {
            // The pending layout listener is always removed first. This stops a repeated call from
            // registering it twice and stops an earlier deferred start from firing after autoplay
            // is turned off.
            binding.recyclerView
                .removeOnLayoutChangeListener(addLoadingMoreListener)
            if (autoPlay) {
                if (!adapter.isAutoPlaying()) {
                    // Without laid-out children there is nothing to play yet, so the start waits
                    // for the next layout pass through addLoadingMoreListener.
                    if (binding.recyclerView
                            .childCount > 0
                    ) {
                        adapter.startAutoPlay()
                    } else {
                        binding.recyclerView
                            .addOnLayoutChangeListener(addLoadingMoreListener)
                    }
                }
            } else {
                adapter.stopAutoPlay()
            }
        }
    }

    /**
     * Chooses between the skeleton and the feed content from the view model's loaded flag.
     */
    private fun toggleAutoPlay(loaded: Boolean) {
        if (loaded) {
            showSkeleton()
        } else {
            showFeedContent()
        }
    }

    companion object {
        /**
         * The screen name returned by getTrackingScreenName.
         */
        private const val TRACKING_SCREEN_NAME = "people_i_liked"
    }
}
