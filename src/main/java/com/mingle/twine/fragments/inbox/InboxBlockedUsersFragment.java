/*
 * Shows a paged list of blocked users and lets the user open or unblock each one. The view model
 * holds the list, loading, empty and error state as observable values. The fragment observes them,
 * feeds users to a diffing adapter, toggles the loading and empty views, and shows an error dialog
 * or a success toast. Scrolling near the end requests more users, and pull-to-refresh reloads the
 * list and resets the scroll listener. Item clicks are debounced, then either open a profile after
 * an interstitial or unblock the user directly.
 */
package com.mingle.twine.fragments.inbox;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mingle.DutchCupid.R;
import com.mingle.global.utils.PixelUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.databinding.FragmentInboxBlockedUsersBinding;
import com.mingle.twine.delegates.Debounceable;
import com.mingle.twine.fragments.BaseFragment;
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent;
import com.mingle.twine.injection.module.FragmentModule;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks;
import com.mingle.twine.viewmodels.InboxBlockedUsersViewModel;
import com.mingle.twine.views.adapters.EndlessRecyclerViewScrollListener;
import com.mingle.twine.views.adapters.InboxBlockedUsersRecyclerViewAdapter;

import java.util.ArrayList;

import javax.inject.Inject;

public class InboxBlockedUsersFragment extends BaseFragment {

    /**
     * Filled by the Dagger injection in initViews and null until that call, so nothing may read it
     * earlier.
     */
    @Inject
    ViewModelProvider viewModelProvider;

    private FragmentInboxBlockedUsersBinding binding;
    private InboxBlockedUsersViewModel viewModel;
    private InboxBlockedUsersRecyclerViewAdapter adapter;
    private EndlessRecyclerViewScrollListener scrollListener;

    /**
     * A single instance handles both primary and secondary clicks, so both kinds share one
     * isDebounced check built with an interval of 300.
     */
    private final OnItemClickListener itemClickListener = new OnItemClickListener(300);

    public static InboxBlockedUsersFragment newInstance() {
        return new InboxBlockedUsersFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the root view is returned to the caller rather than added
        // to container here.
        binding = FragmentInboxBlockedUsersBinding.inflate(inflater, container, false);

        initViews();

        return binding.getRoot();
    }

    private void initViews() {
        adapter = new InboxBlockedUsersRecyclerViewAdapter(new InboxDiffCallback(), itemClickListener);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        binding.recyclerView.addItemDecoration(new SpaceConversationItemDecoration(PixelUtil.dpToPx(requireActivity(), 1)));
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);
        // viewModel is still null when this listener is created, because injection happens further
        // down, which is why onLoadMore checks it. page and totalItemsCount are ignored: loadUsers
        // receives only false.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {

            @Override
            public void onLoadMore(final int page, final int totalItemsCount) {
                if (viewModel != null) {
                    viewModel.loadUsers(false);
                }
            }
        };

        binding.recyclerView.addOnScrollListener(scrollListener);
        binding.refreshLayout.setOnRefreshListener(this::refreshList);

        // Injection must finish before viewModelProvider is read in the next statement, or that
        // read would hit a null field.
        DaggerConfigPersistentComponent.builder()
                .setAppComponent(TwineApplication.getApp().getAppComponent())
                .build()
                .createFragmentComponent(new FragmentModule(this))
                .injectInboxBlockedUsersFragment(this);

        viewModel = this.viewModelProvider.get(InboxBlockedUsersViewModel.class);

        // Observers are tied to the view lifecycle, so they stop delivering once this view is
        // destroyed.
        viewModel.getUsers().observe(getViewLifecycleOwner(), this::onUsersLoaded);
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), this::setProgressVisible);
        viewModel.getEmpty().observe(getViewLifecycleOwner(), this::updateEmptyState);
        viewModel.getError().observe(getViewLifecycleOwner(), this::onUnblockResult);

        // Starts the first load, guarded by the view model's own emptiness check.
        viewModel.loadIfEmpty();
    }

    /**
     * Reloads with true, unlike the false used for scroll paging, and resets the scroll listener
     * so its paging state starts over with the new list.
     */
    private void refreshList() {
        viewModel.loadUsers(true);
        scrollListener.reset();
    }

    private void onUsersLoaded(ArrayList<FeedUser> users) {
        if (users != null && adapter != null) {
            adapter.submitUsers(users);
        }
        // The refresh spinner is stopped even when users is null, so a null emission still ends a
        // pull-to-refresh.
        binding.refreshLayout.setRefreshing(false);
    }

    /**
     * A null value is ignored and leaves the loading view as it was.
     */
    private void setProgressVisible(Boolean visible) {
        if (visible != null) {
            if (visible) {
                binding.loadingView.setVisibility(View.VISIBLE);
            } else {
                binding.loadingView.setVisibility(View.GONE);
            }
        }
    }

    private void updateEmptyState(Boolean emptyState) {
        if (emptyState != null) {
            if (emptyState) {
                // INVISIBLE rather than GONE keeps the list's layout space while the empty view is
                // shown.
                binding.recyclerView.setVisibility(View.INVISIBLE);
                binding.emptyView.setVisibility(View.VISIBLE);
            } else {
                binding.emptyView.setVisibility(View.INVISIBLE);
                binding.recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null value from getError is treated as a successful unblock and shows a toast. A non-null
     * error shows a dialog only when the host is a BaseTwineActivity.
     */
    private void onUnblockResult(Throwable error) {
        withActivity(activity -> {
            if (error != null) {
                if (activity instanceof BaseTwineActivity) {
                    ((BaseTwineActivity) activity).showErrorDialog(error);
                }
            } else {
                TwineDialogHelper.showToast(activity, getString(R.string.tw_unblock_successful), Toast.LENGTH_SHORT);
            }
        });
    }

    class OnItemClickListener extends Debounceable implements InboxBlockedUsersRecyclerViewAdapter.OnItemClickListener {

        OnItemClickListener(long minInterval) {
            super(minInterval);
        }

        @Override
        public void onItemClick(View view, int position) {
            if (!isDebounced()) {
                if (adapter != null) {
                    FeedUser user = adapter.getUserAt(position);
                    if (user != null) {
                        withActivity(activity -> confirmUnblock(user, activity));
                    }
                }
            }
        }

        @Override
        public void onItemSecondaryClick(final View view, final int position) {
            if (!isDebounced()) {
                if (adapter != null && viewModel != null) {
                    withActivity(activity -> unblockUser(position, activity));
                }
            }
        }

        private void unblockUser(int position, FragmentActivity activity) {
            // A null user for this position means the unblock is skipped silently.
            FeedUser user = adapter.getUserAt(position);
            if (user != null) {
                viewModel.unblockUser(user);
            }
        }

        private void confirmUnblock(final FeedUser user, final FragmentActivity activity) {
            // With any other host activity nothing happens. Otherwise the profile opens only after
            // the interstitial reports it has closed.
            if (activity instanceof BaseTwineActivity) {
                ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                    @Override
                    public void notifyClosed() {
                        FeedProfileActivity.launchActivity(activity, user.id, "blocked_users");
                    }
                });
            }
        }
    }

    private static class SpaceConversationItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        SpaceConversationItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = this.spacing;
        }
    }

    private static class InboxDiffCallback extends DiffUtil.ItemCallback<FeedUser> {

        @Override
        public boolean areItemsTheSame(@NonNull FeedUser oldItem, @NonNull FeedUser newItem) {
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull FeedUser oldItem, @NonNull FeedUser newItem) {
            // Contents are compared by id alone, so a user whose id is unchanged is never rebound
            // by the diff, even if other fields change.
            return oldItem.id == newItem.id;
        }
    }
}
