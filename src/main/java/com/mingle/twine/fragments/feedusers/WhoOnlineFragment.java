/*
 * Shows a paged grid of online users with native ads, an empty state, a private-profile banner and
 * a tooltip anchored on an online indicator. Each view model LiveData observed in onViewCreated
 * drives one part of the screen: the refresh spinner, the loading skeleton, the footer loading
 * item, the empty state, the banner, the feed items and the tooltip. Scrolling near the end asks
 * the view model for the next page, and a refresh result resets the endless-scroll listener.
 * Tooltip requests are posted with a 300 ms delay on a shared Handler, acted on only while
 * resumed, and lock grid scrolling while the tooltip is showing. Opening a profile, and one
 * empty-state button, first run an interstitial and continue when it closes.
 */
package com.mingle.twine.fragments.feedusers;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mingle.DutchCupid.R;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.databinding.FragmentWhoOnlineBinding;
import com.mingle.twine.fragments.feedusers.base.GridAutoPlayFragment;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.utils.DebouncedOnClickListener;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.TwineSessionManager;
import com.mingle.twine.utils.TwineTutorialHelper;
import com.mingle.twine.utils.ads.NativeAdHelper;
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks;
import com.mingle.twine.viewmodels.WhoOnlineViewModel;
import com.mingle.twine.views.adapters.EndlessRecyclerViewScrollListener;
import com.mingle.twine.views.adapters.feed.OnlineRecyclerViewAdapter;
import com.mingle.twine.views.recyclerview.GridSpaceItemDecoration;
import com.mingle.twine.views.recyclerview.TwineGridLayoutManager;
import com.mingle.twine.views.tooltip.ToolTip;

public class WhoOnlineFragment extends GridAutoPlayFragment {
    private FragmentWhoOnlineBinding binding;

    private WhoOnlineViewModel viewModel;
    private OnlineRecyclerViewAdapter adapter;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Gates showTooltip, because delayed tooltip tasks can run after onPause.
     */
    private boolean resumed = false;
    private ToolTip tooltip;
    /**
     * A Handler built without a Looper argument posts to the looper of the thread that creates the
     * fragment; onDestroyView clears its pending tasks.
     */
    private final Handler handler = new Handler();
    // Waits until the grid has laid out its items before showing the tooltip.
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Ignores layout passes before the grid has a size and stays attached until a child
            // exists, then removes itself so it acts once; the hint flag is checked again because
            // it may have been cleared while waiting.
            if (v.getMeasuredWidth() > 0 && v.getMeasuredHeight() > 0) {
                if (recyclerView.getChildCount() > 0) {
                    recyclerView.removeOnLayoutChangeListener(this);
                    if (viewModel != null && Boolean.TRUE.equals(viewModel.getHintVisibleData().getValue())) {
                        scheduleTooltip(true);
                    }
                }
            }
        }
    };
    /**
     * Taps arriving within 300 ms of the last handled one are dropped.
     */
    private final View.OnClickListener clickListener = new DebouncedOnClickListener(300L) {
        @Override
        public void onDebouncedClick(View v) {
            // Saves a visibility setting for the cached user, and the outcome arrives in
            // onSettingResult; with no cached user nothing happens.
            if (v == binding.banner.btnMakePublic) {
                User user = UserDataManager.INSTANCE.getCachedUser();
                if (user != null) {
                    saveSetting(user.id, true);
                    return;
                }
            } else if (v == binding.emptyFilterButton) {
                // Preferences are synced only when the filter is not already synced.
                withActivity(activity -> {
                    UserDataManager userDataManager = UserDataManager.INSTANCE;
                    if (!userDataManager.isFilterSynced()) {
                        userDataManager.syncUserPreferences(activity);
                    }
                });
            } else if (v == binding.emptyActionButton) {
                // The same sync runs here, but only after the interstitial closes.
                withActivity(this::showInterstitial);
            }
        }

        private void showInterstitial(FragmentActivity activity) {
            // With any other host activity nothing happens, so the sync never runs.
            if (activity instanceof BaseTwineActivity) {
                AppodealInterstitialCallbacks callbacks = new AppodealInterstitialCallbacks() {
                    @Override
                    public void notifyClosed() {
                        UserDataManager userDataManager = UserDataManager.INSTANCE;
                        if (!userDataManager.isFilterSynced()) {
                            userDataManager.syncUserPreferences(activity);
                        }
                    }
                };
                ((BaseTwineActivity) activity).runInterstitial(callbacks);
            }
        }
    };

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentWhoOnlineBinding.inflate(inflater, container, false);
        // The feed layout is chosen by test mode before the stub is inflated, and the inflated
        // root becomes the grid.
        if (binding.feedViewStub.getViewStub() != null) {
            binding.feedViewStub.getViewStub().setLayoutResource(TwineSessionManager.getInstance().isTestMode() ? R.layout.layout_feed_auto_online : R.layout.layout_feed_online);
            recyclerView = (RecyclerView) binding.feedViewStub.getViewStub().inflate();
        }
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.tw_feed_spacing)));
        // layoutManager and spanCount are inherited fields, so other code reaches this grid
        // through them.
        layoutManager = new TwineGridLayoutManager(getContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the adapter that onViewCreated assigns, so no layout may run before that
                // assignment.
                return adapter.getSpanSize(position);
            }
        });
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The page and count arguments are unused; the view model tracks which page comes
                // next.
                viewModel.loadNextPage();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        binding.swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        binding.banner.btnMakePublic.setOnClickListener(clickListener);
        binding.emptyFilterButton.setOnClickListener(clickListener);
        binding.emptyActionButton.setOnClickListener(clickListener);
        return binding.getRoot();
    }

    /**
     * Returns true only when a showing tooltip was dismissed, and false when there was none or it
     * was hidden.
     */
    public boolean dismissTooltip() {
        if (tooltip != null && tooltip.isShowing()) {
            tooltip.dismiss();
            return true;
        }
        return false;
    }

    private ToolTip createTooltip(View.OnClickListener onClickListener) {
        // Anchors on the first laid-out child that contains an online_view, and returns null when
        // no visible child has one.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            if (view != null) {
                View anchorView = view.findViewById(R.id.online_view);
                if (anchorView != null) {
                    return TwineTutorialHelper.createOnlineTooltip(getActivity(), anchorView, onClickListener);
                }
            }
        }
        return null;
    }

    private void onFeedsChanged(WhoOnlineViewModel.OnlineFeeds feeds) {
        if (adapter == null || feeds == null) return;
        if (feeds.isRefresh()) {
            // A refresh restarts the listener's page counting; without it the listener would keep
            // its old state from before the reload.
            scrollListener.reset();
        }
        adapter.submitItems(feeds.getData());
    }

    private void onRefresh() {
        viewModel.reloadFeeds(true);
    }

    @Override
    protected void onSettingResult(boolean isOK, String message) {
        if (!isOK && !TextUtils.isEmpty(message)) {
            // Failures with no message are not shown to the user.
            TwineDialogHelper.showCommonErrorDialog(getContext(), message, null);
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping pending posts stops a delayed showTooltip from touching the destroyed views.
        tooltip = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Asks again on resume, since any request that arrived while paused returned early in
        // showTooltip.
        if (viewModel != null && Boolean.TRUE.equals(viewModel.getHintVisibleData().getValue())) {
            scheduleTooltip(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the fragment, while the observers below use the view lifecycle so they detach
        // with the views.
        viewModel = new ViewModelProvider(this).get(WhoOnlineViewModel.class);
        viewModel.getRefreshingData().observe(getViewLifecycleOwner(), this::onRefreshingChanged);
        viewModel.getLoadingData().observe(getViewLifecycleOwner(), this::onLoadingChanged);
        viewModel.getLoadingMoreData().observe(getViewLifecycleOwner(), this::onFooterChanged);
        viewModel.getEmptyData().observe(getViewLifecycleOwner(), this::onEmptyStateChanged);
        viewModel.getSearchHiddenData().observe(getViewLifecycleOwner(), this::onBannerChanged);
        viewModel.getOnlineFeedsData().observe(getViewLifecycleOwner(), this::onFeedsChanged);
        viewModel.getHintVisibleData().observe(getViewLifecycleOwner(), this::onTooltipRequested);
        viewModel.loadInitialPage();
        int adLimit = NativeAdHelper.getAdLimit(NativeAdHelper.AdType.ONLINE);
        String adUnitId = NativeAdHelper.getAdTypeName(NativeAdHelper.AdType.ONLINE);
        // The fragment is passed in as the adapter's listener, so onAdClick receives taps on ad
        // items.
        adapter = new OnlineRecyclerViewAdapter(requireContext(), adLimit, adUnitId, this);
    }

    @Override
    protected RecyclerView.Adapter getFeedAdapter() {
        return adapter;
    }

    @Override
    protected String getTrackingScreenName() {
        return "who_online";
    }

    @Override
    public void onAdClick(FeedUser user, RecyclerView.ViewHolder viewHolder) {
        withActivity(activity -> openProfile(user, activity));
    }

    private void openProfile(FeedUser user, FragmentActivity activity) {
        if (activity instanceof BaseTwineActivity) {
            AppodealInterstitialCallbacks interstitialCallbacks = new AppodealInterstitialCallbacks() {
                @Override
                public void notifyClosed() {
                    // The profile opens only once the interstitial closes, with a source tag for
                    // this screen.
                    FeedProfileActivity.launchActivity(activity, user.id, "who_online_profile");
                }
            };
            ((BaseTwineActivity) activity).runInterstitial(interstitialCallbacks);
        }
    }

    private void onRefreshingChanged(Boolean refreshing) {
        if (refreshing != null) {
            binding.swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    private void onLoadingChanged(Boolean loading) {
        if (loading != null) {
            setLoadingIndicator(loading);
        }
    }

    private void onFooterChanged(Boolean visible) {
        if (visible != null) {
            setFooterLoading(visible);
        }
    }

    private void onEmptyStateChanged(Boolean empty) {
        if (empty != null) {
            recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
            binding.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            // If the filter is synced, the filter button hides and the action button gets the
            // filled primary style; otherwise the filter button shows and the action button loses
            // its background and takes primary-colored text.
            if (empty) {
                if (UserDataManager.INSTANCE.isFilterSynced()) {
                    binding.emptyFilterButton.setVisibility(View.GONE);
                    binding.emptyActionButton.setBackgroundResource(R.drawable.tw_shape_round_primary_color_8dp);
                    binding.emptyActionButton.setTextColor(ContextCompat.getColor(binding.emptyActionButton.getContext(), R.color.tw_white_color));
                } else {
                    binding.emptyFilterButton.setVisibility(View.VISIBLE);
                    binding.emptyActionButton.setBackgroundResource(0);
                    binding.emptyActionButton.setTextColor(ContextCompat.getColor(binding.emptyActionButton.getContext(), R.color.tw_primaryColor));
                }
            }
        }
    }

    private void onBannerChanged(Boolean searchHidden) {
        if (searchHidden != null) {
            setBannerVisible(searchHidden);
        }
    }

    private void onTooltipRequested(Boolean visible) {
        if (visible != null) {
            scheduleTooltip(visible);
        }
    }

    /**
     * Runs when the tooltip is clicked; hideHint lets the view model clear the hint flag so it is
     * not requested again.
     */
    private void onTooltipDismissed(View view) {
        tooltip = null;
        setGridScrollable(true);
        if (viewModel != null) {
            viewModel.hideHint();
        }
    }

    /**
     * For example, show with no tooltip and no children only registers the layout listener; show
     * with a hidden tooltip reshows that same tooltip; false hides it but keeps it for later
     * reuse.
     */
    private void showTooltip(boolean show) {
        if (!resumed) return;
        if (show) {
            if (tooltip == null) {
                if (recyclerView.getChildCount() > 0) {
                    tooltip = createTooltip(this::onTooltipDismissed);
                } else {
                    // The layout listener reschedules this call after children exist, and until
                    // then tooltip stays null so nothing below runs.
                    recyclerView.addOnLayoutChangeListener(layoutChangeListener);
                }
                if (tooltip != null) {
                    if (viewModel != null) {
                        // The hint is marked seen only once a tooltip was actually built.
                        viewModel.markHintSeen();
                    }
                    setGridScrollable(false);
                    tooltip.show();
                }
            } else if (!tooltip.isShowing()) {
                setGridScrollable(false);
                tooltip.show();
            }
        } else if (tooltip != null) {
            tooltip.hide();
            setGridScrollable(true);
        }
    }

    private void setFooterLoading(boolean visible) {
        if (adapter != null) {
            if (visible) {
                adapter.addLoadingItem();
            } else {
                // Clearing the listener's loading flag lets the next scroll near the end trigger
                // onLoadMore again.
                scrollListener.setLoading(false);
                adapter.removeLoadingItem();
            }
        }
    }

    private void setGridScrollable(boolean enabled) {
        // Other layout managers have no scroll lock, so the call does nothing for them.
        if (layoutManager instanceof TwineGridLayoutManager) {
            ((TwineGridLayoutManager) layoutManager).setScrollEnabled(enabled);
        }
    }

    private void setLoadingIndicator(boolean visible) {
        if (visible) {
            // The loading flag switches between the skeleton and the feed content.
            showSkeleton();
        } else {
            showFeedContent();
        }
    }

    private void scheduleTooltip(boolean show) {
        // Every tooltip request, including hide requests, goes through this 300 ms delay.
        handler.postDelayed(() -> showTooltip(show), 300);
    }

    private void setBannerVisible(boolean searchHidden) {
        // The private-profile notice shows when the search-hidden flag is true and hides when it
        // is false.
        if (!searchHidden) {
            binding.banner.layoutPrivateNotice.setVisibility(View.GONE);
        } else {
            binding.banner.layoutPrivateNotice.setVisibility(View.VISIBLE);
        }
    }
}
