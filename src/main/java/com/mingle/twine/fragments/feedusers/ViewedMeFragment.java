/*
 * Shows the grid of users who viewed the current user's profile, driven by a ViewedMeViewModel
 * whose LiveData values the fragment turns into view and adapter updates for loading, paging, end
 * of list, empty state, unseen viewers and unlock progress. A like click on a viewer either opens
 * an unlock dialog, which spends coins or plays a rewarded video or interstitial before asking the
 * view model to unlock, or opens the power account screen. Scrolling to the bottom of a locked
 * list also opens that screen. The fragment also relays picker intents from its host and sends a
 * picked video to upload, or a picked photo through cropping and then to upload. Views are built
 * in onCreateContentView; the view model, adapter and scroll listener only exist after
 * onViewCreated.
 */
package com.mingle.twine.fragments.feedusers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.ToastUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.activities.feedusers.WhoViewedMeActivity;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.fragments.dialog.UnlockViewedMeConfirmDialog;
import com.mingle.twine.fragments.feedusers.base.GridAutoPlayFragment;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.response.BaseError;
import com.mingle.twine.utils.DebouncedOnClickListener;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.TwineSessionManager;
import com.mingle.twine.utils.ads.AppodealHelper;
import com.mingle.twine.utils.ads.NativeAdHelper;
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks;
import com.mingle.twine.utils.ads.callbacks.AppodealRewardedVideoCallbacks;
import com.mingle.twine.viewmodels.ViewedMeViewModel;
import com.mingle.twine.views.adapters.EndlessRecyclerViewScrollListener;
import com.mingle.twine.views.adapters.feed.ViewedMeRecyclerViewAdapter;
import com.mingle.twine.views.binding.FragmentViewedMeBinding;
import com.mingle.twine.views.recyclerview.GridSpaceItemDecoration;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.plaidapp.util.ColorUtils;

import java.util.Objects;

import java.io.File;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

import timber.log.Timber;

/**
 * The recyclerView, layoutManager and spanCount fields used here belong to GridAutoPlayFragment;
 * this class assigns the first two and supplies the adapter and screen name through the overridden
 * hooks.
 */
public class ViewedMeFragment extends GridAutoPlayFragment {
    /**
     * Null until onViewCreated, which is why reloadFeed and refreshFeed check it first.
     */
    private ViewedMeViewModel viewModel;

    private FragmentViewedMeBinding binding;

    /**
     * Created in onViewCreated, after the observers are registered; setLoadMoreVisible and
     * updateUsers skip their work while it is still null.
     */
    private ViewedMeRecyclerViewAdapter recyclerAdapter;

    /**
     * Assigned in onViewCreated; refreshFeed resets it without a null check, so a swipe refresh
     * relies on onViewCreated having run.
     */
    private EndlessRecyclerViewScrollListener scrollListener;

    /**
     * Keeps the picked photo's file name across the crop activity round trip, because the crop
     * result in onActivityResult carries only the cropped image.
     */
    private String photoFileName;

    /**
     * Source label passed to the power account and profile screens; when empty, those launches
     * fall back to fixed labels.
     */
    private String trackingScreenName;

    /**
     * Registered as a field initializer so it exists before the fragment is created, as the
     * Activity Result API requires; onIntentReceived launches it and onMediaPicked receives the
     * result.
     */
    private final ActivityResultLauncher pickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onMediaPicked);

    /**
     * One debounced listener, with a 300 ms window, serves both the banner and the edit profile
     * button, and tells them apart by comparing the clicked view with the bound views.
     */
    private final DebouncedOnClickListener debounceClickListener = new DebouncedOnClickListener(300L) {
        @Override
        public void onDebouncedClick(View view) {
            if (view == binding.powerAccountBanner) {
                launchPowerAccount();
            } else if (view == binding.editProfileButton) {
                FragmentActivity activity = getActivity();
                // Other hosts get no reaction to the edit profile tap.
                if (activity instanceof BaseTwineActivity) {
                    ((BaseTwineActivity) activity).openEditProfile();
                }
            }
        }
    };

    /**
     * Acts only on RESULT_OK with a data intent; a non-empty video_path is checked first, so when
     * both extras are set the video is handled and the photo is ignored.
     */
    private void onMediaPicked(final ActivityResult result) {
        final Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            final Context context = TwineApplication.instance.getApplicationContext();
            if (data.getStringExtra("video_path") != null
                    && !"".equalsIgnoreCase(data.getStringExtra("video_path"))) {
                // file_name is passed on as the upload name, while video_path is the file that
                // gets measured and uploaded.
                final String filePath = data.getStringExtra("video_path");
                final String path = data.getStringExtra("file_name");
                // reject videos larger than 25 MB
                if (new File(Objects.requireNonNull(filePath)).length() > 26214400L) {
                    // The 25 in the message matches the byte limit above: 25 × 1024 × 1024 =
                    // 26214400.
                    ToastUtil.showToastOnMainThread(context, context.getString(R.string.global_maximum_file_size_is_mb, 25), Toast.LENGTH_LONG);
                } else {
                    //if video file
                    TwineSessionManager
                            .getInstance()
                            .uploadVideoWithNudityCheck(requireActivity(), path, filePath);
                }
            } else if (data.getStringExtra("photo_path") != null
                    && !"".equalsIgnoreCase(data.getStringExtra("photo_path"))) {
                final String filePath = data.getStringExtra("photo_path");
                // Saved here because onActivityResult needs it after cropping finishes.
                photoFileName = data.getStringExtra("file_name");
                if (!TextUtils.isEmpty(filePath)) {
                    Uri u = Uri.fromFile(new File(filePath));
                    // 1080 × 1620 has the same 4:6 ratio as the aspect setting (1080 / 4 = 270,
                    // 270 × 6 = 1620). Starting the crop with this fragment makes the result
                    // arrive in onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity(u)
                            .setRequestedSize(1080, 1620)
                            .setAspectRatio(4, 6)
                            .start(requireContext(), this);
                }
            }
        }
    }

    /**
     * The name goes under KEY_TRACKING_SCREEN_NAME, the key onCreateContentView reads back.
     */
    public static ViewedMeFragment newInstance(String trackingScreenName) {
        Bundle args = new Bundle();
        args.putString("KEY_TRACKING_SCREEN_NAME", trackingScreenName);
        ViewedMeFragment fragment = new ViewedMeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RecyclerView.Adapter getFeedAdapter() {
        return recyclerAdapter;
    }

    @Override
    protected String getTrackingScreenName() {
        // Returns a fixed label that does not depend on the trackingScreenName field.
        return "viewed_me";
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // Test mode picks the auto-play layout variant. Both layouts must provide every view the
        // binding touches here.
        binding = new FragmentViewedMeBinding(
                inflater,
                TwineSessionManager.getInstance().isTestMode() ?
                        R.layout.fragment_viewed_me_auto_play : R.layout.fragment_viewed_me,
                parent,
                false);

        // When arguments exist, they overwrite any value set earlier through
        // setTrackingScreenName.
        if (getArguments() != null) {
            trackingScreenName = getArguments().getString("KEY_TRACKING_SCREEN_NAME");
        }

        // The banner is tinted with the primary color at 20% alpha.
        binding.powerAccountBanner.setBackgroundColor(ColorUtils.modifyAlpha(ContextCompat.getColor(requireContext(), R.color.tw_primaryColor), 0.2f));

        int spacing = getResources().getDimensionPixelSize(R.dimen.tw_feed_spacing);
        recyclerView = binding.recyclerView;
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(spacing));
        // Span sizes come from the adapter for each position, so some rows can take more than one
        // column. The lookup reads recyclerAdapter, which is only assigned in onViewCreated,
        // before any layout pass.
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return recyclerAdapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // Pull to refresh resets the feed and paging through refreshFeed.
        binding.swipeRefreshLayout.setOnRefreshListener(() -> refreshFeed());
        binding.powerAccountBanner.setOnClickListener(debounceClickListener);
        binding.editProfileButton.setOnClickListener(debounceClickListener);
        return binding.root;
    }

    @Override
    public void onIntentReceived(Intent intent) {
        // The host hands over a picker intent; launching it through pickerLauncher routes the
        // result to onMediaPicked.
        pickerLauncher.launch(intent);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to this fragment, while the observers are tied to the view
        // lifecycle, so they are dropped with each view and added again for the next one.
        viewModel = new ViewModelProvider(this).get(ViewedMeViewModel.class);
        viewModel.getPowerAccount().observe(getViewLifecycleOwner(), this::handlePowerAccountExpired);
        viewModel.getLoading().observe(getViewLifecycleOwner(), this::handleRefreshState);
        viewModel.getSearching().observe(getViewLifecycleOwner(), this::handleLoadMoreState);
        viewModel.getEndReached().observe(getViewLifecycleOwner(), this::handleEndReached);
        viewModel.getUnlocking().observe(getViewLifecycleOwner(), this::handleUnlockingState);
        viewModel.getEmpty().observe(getViewLifecycleOwner(), this::handleContentVisibility);
        viewModel.getHasUnseenUsers().observe(getViewLifecycleOwner(), this::handlePremiumState);
        viewModel.getFeedUsers().observe(getViewLifecycleOwner(), this::updateUsers);
        // The reload is requested only after every observer is attached.
        viewModel.reload();

        // LiveData delivers only once the view lifecycle is at least started, which comes after
        // onViewCreated returns, so the handlers above already see this adapter.
        recyclerAdapter = new ViewedMeRecyclerViewAdapter(
                requireContext(),
                NativeAdHelper.getAdLimit(NativeAdHelper.AdType.VIEWED_ME),
                NativeAdHelper.getAdTypeName(NativeAdHelper.AdType.VIEWED_ME), this);

        // Pages only while the view model has a search query. Otherwise it clears the listener's
        // loading flag so the next scroll can call onLoadMore again.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            // Set from the last onScrolled call; a scroll with dy of 0 clears it.
            private boolean scrollingDown;

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (viewModel.hasSearchQuery()) {
                    viewModel.loadNextPage();
                } else {
                    scrollListener.setLoading(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Opens the paywall when scrolling stops or settles after a downward move at the
                // very bottom, and only if the power account snapshot is true, there are unseen
                // viewers, the user has neither special access nor the feed enabled, and no search
                // is active. For example, a downward fling that settles at the end of a locked
                // list opens it.
                if ((RecyclerView.SCROLL_STATE_IDLE == newState
                        || RecyclerView.SCROLL_STATE_SETTLING == newState)
                        && scrollingDown
                        && !recyclerView.canScrollVertically(1
                ) && Boolean.TRUE.equals(viewModel.getPowerAccountSnapshot().getValue())
                        && Boolean.TRUE.equals(viewModel.getHasUnseenUsers().getValue())
                        && !viewModel.hasSpecialAccess()
                        && !viewModel.isFeedEnabled()
                        && !viewModel.hasSearchQuery()) {
                    launchPowerAccount();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollingDown = dy > 0;
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored here.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            // Uploads the cropped file under the name saved in onMediaPicked; the cast requires
            // the host to be an AppCompatActivity.
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                TwineSessionManager sessionManager = TwineSessionManager.getInstance();
                sessionManager.uploadPhotoWithNudityCheck(
                        (AppCompatActivity) requireActivity(),
                        photoFileName,
                        resultUri.getPath());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A cancelled crop does nothing; only the crop error code shows a toast.
                Toast.makeText(requireContext(), "Failed to Crop Image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLikeClick(FeedUser user) {
        // Users who can unlock get the unlock dialog; everyone else is sent to the power account
        // screen.
        if (viewModel.hasSpecialAccess() || viewModel.isFeedEnabled()) {
            showUnlockDialog(user);
        } else {
            launchPowerAccount();
        }
    }

    @Override
    public void onAdClick(FeedUser user, RecyclerView.ViewHolder holder) {
        // Null users are ignored; openFeedProfile only goes further for a BaseTwineActivity host.
        if (user != null) {
            withActivity(activity -> openFeedProfile(user, activity));
        }
    }

    /**
     * Null values are skipped; others go to updateBanner.
     */
    private void handlePowerAccountExpired(Boolean value) {
        if (value != null) {
            updateBanner(value);
        }
    }

    /**
     * A single loading flag drives both the swipe spinner and the switch between the skeleton and
     * the feed content.
     */
    private void handleRefreshState(Boolean value) {
        if (value != null) {
            binding.swipeRefreshLayout.setRefreshing(value);
            setLoadingVisible(value);
        }
    }

    /**
     * The searching flag adds or removes the loading row at the end of the list.
     */
    private void handleLoadMoreState(Boolean value) {
        if (value != null) {
            setLoadMoreVisible(value);
        }
    }

    /**
     * Uses the same paywall conditions as the scroll listener, minus the direction and search
     * checks. This covers a list too short to scroll, where canScrollVertically(1) is already
     * false when the end is reached.
     */
    private void handleEndReached(Boolean value) {
        if (value != null && value) {
            if (Boolean.TRUE.equals(viewModel.getPowerAccountSnapshot().getValue())
                    && Boolean.TRUE.equals(viewModel.getHasUnseenUsers().getValue())
                    && !viewModel.hasSpecialAccess()
                    && !viewModel.isFeedEnabled()
                    && recyclerView != null
                    && !recyclerView.canScrollVertically(1)) {
                launchPowerAccount();
            }
        }
    }

    /**
     * Null is treated like false and leads to notifyActivityUpdate.
     */
    private void handleUnlockingState(Boolean value) {
        if (value != null && value) {
            setActivityLoading(false);
        } else {
            notifyActivityUpdate();
        }
    }

    /**
     * A true empty flag shows the empty view and hides the list.
     */
    private void handleContentVisibility(Boolean value) {
        if (value != null) {
            setContentVisible(value);
        }
    }

    /**
     * When unseen viewers exist, the banner is shown and the swipe layout gets the app bar
     * scrolling behavior so it sits below the bar. Otherwise the banner is hidden and the behavior
     * removed; the requestLayout call below applies the change.
     */
    private void handlePremiumState(Boolean premium) {
        if (premium) {
            binding.powerAccountBanner.setVisibility(View.VISIBLE);
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) binding.swipeRefreshLayout.getLayoutParams();
            lp.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        } else {
            binding.powerAccountBanner.setVisibility(View.GONE);
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) binding.swipeRefreshLayout.getLayoutParams();
            lp.setBehavior(null);
        }

        // The header is only updated once the power account snapshot has a value. Its second flag
        // is true only when the user can unlock and there are unseen viewers.
        if (viewModel.getPowerAccountSnapshot().getValue() != null) {
            recyclerAdapter.updateHeaderState(Boolean.TRUE.equals(viewModel.getPowerAccountSnapshot().getValue()),
                    (viewModel.hasSpecialAccess() || viewModel.isFeedEnabled()) && premium);
            recyclerAdapter.notifyDataSetChanged();
        }
        binding.swipeRefreshLayout.requestLayout();
    }

    private void setContentVisible(boolean visible) {
        if (visible) {
            binding.emptyView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the list's space in the layout, unlike GONE.
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            binding.emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls made before the adapter exists are dropped.
     */
    private void setLoadMoreVisible(boolean visible) {
        if (recyclerAdapter != null) {
            if (visible) {
                recyclerAdapter.addLoadingItem();
            } else {
                recyclerAdapter.removeLoadingItem();
            }
        }
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            showSkeleton();
        } else {
            showFeedContent();
        }
    }

    /**
     * Null or empty lists leave the current items in place; the empty view is driven by the
     * separate empty flag.
     */
    private void updateUsers(List<FeedUser> items) {
        if (recyclerAdapter != null && !CollectionUtils.isEmpty(items)) {
            recyclerAdapter.updateFeed(items);
            // The viewers shown are seen: their count is reset when they show unblurred.
            viewModel.markViewedMeAsSeen();
        }
    }

    /**
     * Lets the host trigger a reload; nothing happens before onViewCreated.
     */
    public void reloadFeed() {
        if (viewModel != null) {
            viewModel.reload();
        }
    }

    /**
     * Overwritten by the arguments in onCreateContentView when they are present.
     */
    public void setTrackingScreenName(String trackingScreenName) {
        this.trackingScreenName = trackingScreenName;
    }

    /*
    PRIVATE METHODS
     */

    private void refreshFeed() {
        // The feed is reset and reloaded first, then the scroll listener's paging state is reset
        // so endless loading starts again from the beginning.
        if (viewModel != null) {
            viewModel.resetAndReload();
        }
        scrollListener.reset();
    }

    /**
     * Uses the tracking name when one is set; otherwise the source label is "viewed_me".
     */
    private void launchPowerAccount() {
        startActivity(PowerAccountActivity.createIntent(
                requireActivity(),
                !TextUtils.isEmpty(trackingScreenName) ? trackingScreenName : "viewed_me"));
    }

    /**
     * For coin unlocks, the balance check runs only when credits are known. With 3 credits and a
     * cost of 5, the out of coin dialog is shown and nothing is sent; with unknown credits, the
     * unlock goes ahead. Any exception is logged at debug level and swallowed.
     */
    private void unlockProfile(int userId, String type) {
        try {
            if ("coin".equalsIgnoreCase(type)) {
                viewModel.getCredits();
                if (viewModel.getCredits().getValue() != null
                        && viewModel.getCredits().getValue() < viewModel.getUnlockCost()) {
                    TwineDialogHelper.showOutOfCoinDialog(getActivity(),
                            "unlock_who_viewed_me",
                            null);
                    return;
                }
            }

            // A one-shot observer that removes itself after its first result, so repeated unlocks
            // do not stack observers.
            viewModel.getUnlockResult().observe(getViewLifecycleOwner(), new Observer<Pair<Boolean, Throwable>>() {
                @Override
                public void onChanged(Pair<Boolean, Throwable> result) {
                    Boolean success = result.getFirst();
                    Throwable throwable = result.getSecond();

                    if (success != null && success) {
                        // On success, only that user's entry is updated in the adapter.
                        recyclerAdapter.updateUserStatus(userId);
                    } else if (throwable != null) {
                        BaseError error = TwineApplication
                                .instance
                                .getRetrofitHelperInstance()
                                .parseError(throwable);
                        // Errors with the under_maintenance code get no dialog here.
                        if (error != null && !"under_maintenance".equals(error.getErrorCode())) {
                            TwineDialogHelper.showCommonErrorDialog(requireContext(), error.getErrorMessage(), null);
                        }
                    }
                    viewModel.getUnlockResult().removeObserver(this);
                }
            });

            // Sent only after the observer above is attached.
            viewModel.unlockViewedMe(userId, type);
        } catch (Exception e) {
            Timber.d(e);
        }
    }

    /**
     * Only acts when the host is a WhoViewedMeActivity: an expired account triggers the feedback
     * eligibility check, otherwise the host banner is hidden.
     */
    private void updateBanner(boolean powerAccountExpired) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof WhoViewedMeActivity) {
            if (powerAccountExpired) {
                ((BaseTwineActivity) fragmentActivity).checkFeedbackEligibility();
            } else {
                ((BaseTwineActivity) fragmentActivity).hideBanner();
            }
        }
    }

    /**
     * The profile opens only after the interstitial reports it closed; hosts that are not a
     * BaseTwineActivity open nothing.
     */
    private void openFeedProfile(FeedUser feedUser, FragmentActivity fragmentActivity) {
        if (fragmentActivity instanceof BaseTwineActivity) {
            ((BaseTwineActivity) fragmentActivity).runInterstitial(new AppodealInterstitialCallbacks() {
                @Override
                public void notifyClosed() {
                    FeedProfileActivity.launchActivity(fragmentActivity,
                            feedUser.id,
                            !TextUtils.isEmpty(trackingScreenName) ? trackingScreenName : "viewed_me_profile");
                }
            });
        }
    }

    private void showUnlockDialog(final FeedUser user) {
        // Ad auto caching is turned on before the dialog appears, so an ad can load while the user
        // decides.
        AppodealHelper.enableAutoCache(requireActivity());
        FragmentTransaction fragmentTransaction = requireActivity()
                .getSupportFragmentManager()
                .beginTransaction();

        // The unlock cost is formatted into the subtitle with Locale.US; the video option is
        // offered only when the feed is enabled.
        String subTitle = String.format(Locale.US, getString(R.string.tw_viewed_me_unlock_with), viewModel.getUnlockCost());

        boolean showVideoAd = viewModel.isFeedEnabled();

        final UnlockViewedMeConfirmDialog unlockViewedMeConfirmDialog =
                new UnlockViewedMeConfirmDialog(
                        getString(R.string.tw_plus_who_viewed_me),
                        getString(R.string.tw_plus_who_viewed_me_description),
                        subTitle,
                        showVideoAd
                );

        unlockViewedMeConfirmDialog.setOnWatchAdClickListener(v -> tryUnlockWithAd(unlockViewedMeConfirmDialog, user, v));
        unlockViewedMeConfirmDialog.setOnUseCoinClickListener(v -> unlockWithCoins(user, unlockViewedMeConfirmDialog, v));
        // The dialog is added by transaction, tagged with its class name.
        fragmentTransaction.add(unlockViewedMeConfirmDialog, UnlockViewedMeConfirmDialog.class.getSimpleName());
        fragmentTransaction.commit();
    }

    /**
     * Needs viewed-me access. It prefers a loaded rewarded video, which unlocks only when watched
     * to the end, and falls back to an interstitial, which unlocks as soon as it closes. With
     * neither ad loaded, only a toast is shown.
     */
    private void tryUnlockWithAd(UnlockViewedMeConfirmDialog dialog, FeedUser user, View v) {
        if (viewModel.hasViewedMeAccess()) {
            if (AppodealHelper.isRewardedVideoLoaded()) {
                AppodealHelper.showRewardedVideoAtPlacement(requireActivity(), new AppodealRewardedVideoCallbacks() {

                    @Override
                    public void onRewardedVideoNotReady() {
                        ToastUtil.showToast(getActivity(), getString(R.string.tw_reward_video_is_initializing));
                    }

                    @Override
                    public void notifyShown() {
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onRewardedVideoClosed(final boolean finished) {
                        if (finished) {
                            unlockProfile(user.id, "ads");
                        }
                    }
                }, "unlock_who_viewed_me");
            } else if (AppodealHelper.isInterstitialLoaded()) {
                AppodealHelper.showInterstitial(requireActivity(), new AppodealInterstitialCallbacks() {
                    @Override
                    public void notifyClicked() {
                        ToastUtil.showToast(getActivity(), getString(R.string.tw_reward_video_is_initializing));
                    }

                    @Override
                    public void notifyExpired() {
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onInterstitialClosed() {
                        // Global interstitial callbacks are replaced with a fresh empty instance
                        // before unlocking, so these callbacks are not reused by later
                        // interstitials.
                        Appodeal.setInterstitialCallbacks(new AppodealInterstitialCallbacks());
                        unlockProfile(user.id, "ads");
                    }
                });
            } else {
                ToastUtil.showToast(getActivity(), getString(R.string.tw_reward_video_is_initializing));
            }
        } else {
            ToastUtil.showToast(getActivity(), getString(R.string.tw_unlock_out_of_free));
        }
    }

    /**
     * The balance check happens inside unlockProfile, so this dialog is dismissed even when the
     * out of coin dialog appears.
     */
    private void unlockWithCoins(FeedUser user, UnlockViewedMeConfirmDialog dialog, View v) {
        unlockProfile(user.id, "coin");
        dialog.dismissAllowingStateLoss();
    }
}
