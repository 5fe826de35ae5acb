/*
 * Shows the current user's fans in a grid, with a sliding bottom panel that sells timed unlocks
 * for coins, a header banner that opens the power account screen, and a per-fan unlock paid for by
 * watching an ad. onCreateContentView builds the binding, grid layout and click wiring.
 * onViewCreated then gets the view model, subscribes one handler per LiveData stream, starts the
 * load and creates the adapter and scroll listener, so handlers only turn emitted values into view
 * changes. Media picked through activityLauncher arrives in onMediaPicked. Videos are uploaded at
 * once, while photos go through a crop screen whose result reaches onActivityResult. The photo's
 * name is carried across in the fileName field.
 */
package com.mingle.twine.fragments.feedusers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.ScreenUtil;
import com.mingle.global.utils.ToastUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.coin.GetCoinsActivity;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.activities.feedusers.MyFansActivity;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.databinding.ViewGetCoinsBinding;
import com.mingle.twine.fragments.dialog.UnlockFanConfirmDialog;
import com.mingle.twine.fragments.dialog.UnlockSuccessDialogFragment;
import com.mingle.twine.fragments.feedusers.base.GridAutoPlayFragment;
import com.mingle.twine.models.DiscountReward;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.SpendCreditRule;
import com.mingle.twine.models.response.BaseError;
import com.mingle.twine.utils.BitmapUtils;
import com.mingle.twine.utils.DebouncedOnClickListener;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.TwineSessionManager;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.ads.AppodealHelper;
import com.mingle.twine.utils.ads.NativeAdHelper;
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks;
import com.mingle.twine.utils.ads.callbacks.AppodealRewardedVideoCallbacks;
import com.mingle.twine.viewmodels.MyFansViewModel;
import com.mingle.twine.views.adapters.EndlessRecyclerViewScrollListener;
import com.mingle.twine.views.adapters.feed.MyFansRecyclerViewAdapter;
import com.mingle.twine.views.binding.FragmentMyFansBinding;
import com.mingle.twine.views.recyclerview.GridSpaceItemDecoration;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.plaidapp.util.ColorUtils;

import java.util.Objects;

import java.io.File;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

/**
 * Inherits recyclerView, layoutManager, spanCount and the skeleton and autoplay hooks from
 * GridAutoPlayFragment, and assigns the first two itself in onCreateContentView.
 */
public class MyFansFragment extends GridAutoPlayFragment {
  /**
   * Set in onCreateContentView; every handler below dereferences it, so none may run before the
   * view is built.
   */
  private FragmentMyFansBinding binding;

  private MyFansRecyclerViewAdapter adapter;
  private MyFansViewModel viewModel;
  private EndlessRecyclerViewScrollListener scrollListener;
  private String trackingScreenName;

  /**
   * Time in milliseconds of the last accepted showUnlockPanel call. Starting at 0 lets the first
   * call through, since the current time minus 0 far exceeds 800.
   */
  private long lastClickTime = 0;
  /**
   * Photo file name saved by onMediaPicked and read back by onActivityResult once cropping
   * finishes.
   */
  private String fileName;

  /**
   * New instance of MyFansFragment
   *
   * @param trackingScreenName screen name passed on for tracking
   */
  public static MyFansFragment newInstance(String trackingScreenName) {
    // The key must match the one read back in onCreateContentView, or trackingScreenName stays
    // null and the fallback names are used.
    Bundle args = new Bundle();
    args.putString("TRACKING_SCREEN_NAME", trackingScreenName);
    MyFansFragment fragment = new MyFansFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private void openPowerAccount(Activity activity) {
    // A null or empty tracking name falls back to "fans".
    startActivity(PowerAccountActivity.createIntent(activity,
        TextUtils.isEmpty(trackingScreenName) ? "fans" : trackingScreenName));
  }

  private void unlockFan(int userId) {
    // The observer is attached before the request is made so the result is not missed. It removes
    // itself after handling a value, so each call handles a single result.
    viewModel.getUnlockFanResultLiveData().observe(getViewLifecycleOwner(), new Observer<Pair<Boolean, Throwable>>() {
      @Override
      public void onChanged(Pair<Boolean, Throwable> booleanBooleanPair) {
        Boolean unlocked = booleanBooleanPair.getFirst();
        Throwable throwable = booleanBooleanPair.getSecond();
        // A null or false flag with no throwable does nothing. A success marks the user unlocked
        // in the adapter.
        if (unlocked != null && unlocked) {
          adapter.updateUserStatus(userId);
        } else if (throwable != null) {
          BaseError error = TwineApplication.instance.getRetrofitHelperInstance().parseError(throwable);
          // No dialog is shown for an unparseable error or for the "under_maintenance" code.
          if (error != null && !"under_maintenance".equals(error.getErrorCode())) {
            TwineDialogHelper.showCommonErrorDialog(requireContext(), error.getErrorMessage(), null);
          }
        }
        viewModel.getUnlockFanResultLiveData().removeObserver(this);
      }
    });
    viewModel.unlockFan(userId);
  }

  /**
   * Does nothing unless the host is a MyFansActivity. An expired account runs the feedback
   * eligibility check; otherwise the banner is hidden.
   */
  private void updateBanner(boolean powerAccountExpired) {
    FragmentActivity activity = getActivity();
    if (activity instanceof MyFansActivity) {
      if (powerAccountExpired) {
        ((BaseTwineActivity) activity).checkFeedbackEligibility();
      } else {
        ((BaseTwineActivity) activity).hideBanner();
      }
    }
  }

  /**
   * The empty view and the grid are always shown as an exclusive pair.
   */
  private void setEmptyViewVisible(boolean visible) {
    if (visible) {
      binding.emptyView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    } else {
      binding.emptyView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    }
  }

  private void updateAutoPlay(boolean autoPlay) {
    if (adapter == null) {
      return;
    }

    // The pending layout listener is removed first, so repeated calls never register it twice.
    binding.recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
    if (autoPlay) {
      if (!adapter.isAutoPlaying()) {
        // Wait layout and start autoplay then
        if (binding.recyclerView.getChildCount() > 0) {
          // We already have layout, so start auto play now
          adapter.startAutoPlay();
        } else {
          // Waiting for layout
          binding.recyclerView.addOnLayoutChangeListener(layoutChangeListener);
        }
      }
    } else {
      adapter.stopAutoPlay();
    }
  }

  /**
   * Fires on each layout until the list has a nonzero measured size, then unregisters itself.
   * Autoplay starts only if loading-more is still TRUE at that moment.
   */
  private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      if (v.getMeasuredWidth() > 0 && v.getMeasuredHeight() > 0 && viewModel != null) {
        binding.recyclerView.removeOnLayoutChangeListener(this);
        if (Boolean.TRUE.equals(viewModel.getLoadingMoreLiveData().getValue())) {
          updateAutoPlay(true);
        }
      }
    }
  };

  /**
   * While loading, the skeleton replaces the feed content.
   */
  private void toggleLoadingIndicator(boolean loadingMore) {
    if (loadingMore) {
      showSkeleton();
    } else {
      showFeedContent();
    }
  }

  private void setCoinsPanelVisible(boolean visible) {
    if (visible) {
      // Rows are built lazily, only when rules exist and the container is still empty, so later
      // shows reuse the existing rows.
      if (!TwineUtils.isNullOrEmpty(viewModel.getUnlockFanRules()) && binding.coinsContainer.getChildCount() == 0) {
        populateCoinRows();
      }
      animateBottomPanel(true);
    } else {
      animateBottomPanel(false);
    }
  }

  /**
   * Registered as a field initializer because the Activity Result API requires registration before
   * the fragment is created. Results are routed to onMediaPicked.
   */
  private final ActivityResultLauncher activityLauncher = registerForActivityResult(
    new ActivityResultContracts.StartActivityForResult(),
    this::onMediaPicked);

  private void showUnlockFanDialog(final FeedUser user) {
    // Enables ad auto-caching when the dialog opens, so an ad has time to load before the user
    // confirms.
    AppodealHelper.enableAutoCache(requireActivity());
    FragmentManager manager = requireActivity().getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    final UnlockFanConfirmDialog dialog = new UnlockFanConfirmDialog(
        getString(R.string.tw_my_fans_want_to_know),
        getString(R.string.tw_my_fans_want_to_know_description));
    dialog.setPositiveClickListener(v -> onUnlockConfirmed(dialog, user, v));
    dialog.setNegativeClickListener(v -> onUnlockDeclined(dialog, v));
    transaction.add(dialog, UnlockFanConfirmDialog.class.getSimpleName());
    transaction.commit();
  }

  private void showUnlockPanel() {
    // An 800 ms guard, because both the scroll-end event and the scroll listener can call this for
    // the same scroll. For example, calls 500 ms apart run only once.
    if ((System.currentTimeMillis() - lastClickTime) > 800) {
      lastClickTime = System.currentTimeMillis();
      // In coin mode the panel and power account button appear. Otherwise the power account screen
      // opens and the choice is tracked as "pa".
      if (viewModel.isUnlockedByCoin()) {
        setCoinsPanelVisible(true);
        binding.powerAccountButton.setVisibility(View.VISIBLE);
      } else {
        withActivity(this::onPowerAccountFallback);
      }
    }
  }

  private void populateCoinRows() {
    List<SpendCreditRule> rules = viewModel.getUnlockFanRules();
    if (!CollectionUtils.isEmpty(rules)) {
      // The container is cleared first, so a reload event replaces the rows instead of appending
      // duplicates.
      binding.coinsContainer.removeAllViews();
      DiscountReward discountReward = viewModel.getDiscountReward();
      int width = (int) getResources().getDimension(R.dimen.tw_get_coin_row_width);
      int bottomMargin = (int) getResources().getDimension(R.dimen.tw_dimen_margin_small);
      for (SpendCreditRule rule : rules) {
        // Every rule gets the same discount, and 0 means no discount when there is no reward.
        int discount = discountReward != null ? discountReward.discountPercentage : 0;
        binding.coinsContainer.addView(createCoinView(rule, discount, width, ViewGroup.LayoutParams.WRAP_CONTENT, bottomMargin));
      }
    }
  }

  private void animateBottomPanel(boolean show) {
    ViewPropertyAnimator animator = binding.coinsPanel.animate();
    if (show) {
      binding.coinsPanel.setVisibility(View.VISIBLE);
      // A panel resting at 0 is first pushed down by its height so it slides up. Before the first
      // layout the height is 0, so it just appears.
      if (binding.coinsPanel.getTranslationY() == 0) {
        binding.coinsPanel.setTranslationY(binding.coinsPanel.getHeight());
      }
      animator.translationY(0).setDuration(400).start();
    } else {
      // Hiding slides the panel down by its own height and sets it GONE when the animation ends or
      // is cancelled.
      animator.translationY(binding.coinsPanel.getHeight()).setDuration(400);
      animator.setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animation) {
          super.onAnimationCancel(animation);
          binding.coinsPanel.setVisibility(View.GONE);
          // View.animate returns the same animator for the view, so the listener is cleared to
          // stop it from hiding the panel after a later show animation.
          animator.setListener(null);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          binding.coinsPanel.setVisibility(View.GONE);
          animator.setListener(null);
        }

      }).start();
    }
  }

  private View createCoinView(SpendCreditRule rule, int discountPercents, int width, int height, int bottomMargin) {
    // Inflated without a parent, so layout params are built and set explicitly below.
    ViewGetCoinsBinding binding = ViewGetCoinsBinding.inflate(LayoutInflater.from(getContext()), null, false);
    String durationText = formatDuration(rule);
    binding.durationText.setText(durationText);

    // With a discount, the original price is struck through in grey, the discounted price is
    // shown, and the container gets a 70dp minimum width instead of 40dp.
    if (discountPercents != 0) {
      SpannableString spanString = new SpannableString(String.valueOf(rule.credits));
      spanString.setSpan(new StrikethroughSpan(), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      binding.creditsText.setTextColor(ContextCompat.getColor(binding.creditsText.getContext(), R.color.tw_line_gray_color));
      binding.creditsText.setText(spanString);
      // The integer product is divided by 100f and the result is rounded up. For example, 99
      // credits at 15% gives 1485 / 100 = 14.85, then 99 - 14.85 = 84.15, which rounds up to 85.
      int discountedCredits = (int) Math.ceil(rule.credits - (rule.credits * discountPercents / 100f));
      binding.discountedText.setText(String.valueOf(discountedCredits));
      binding.discountedText.setVisibility(View.VISIBLE);
      binding.coinContainer.setMinimumWidth((int) ScreenUtil.dpToPx(binding.coinContainer.getContext(), 70));
    } else {
      binding.creditsText.setText(String.valueOf(rule.credits));
      binding.coinContainer.setMinimumWidth((int) ScreenUtil.dpToPx(binding.coinContainer.getContext(), 40));
    }
    ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(width, height);
    params.setMargins(0, 0, 0, bottomMargin);
    binding.getRoot().setLayoutParams(params);
    binding.getRoot().setClickable(true);
    // The click handler receives the already formatted duration text along with the rule.
    binding.getRoot().setOnClickListener(v -> onCoinRuleClicked(rule, durationText, v));

    return binding.getRoot();
  }

  private String formatDuration(SpendCreditRule rule) {
    // The thresholds treat duration as days. Any value of 1 or less, including 0 or negatives,
    // shows as 24 hours.
    if (rule.duration <= 1) {
      return String.format(Locale.US, getString(R.string.tw_duration_hour), 24, "s");
    } else if (rule.duration < 7) {
      // Days 2 to 6 always get the plural "s".
      return String.format(Locale.US, getString(R.string.tw_duration_day), rule.duration, "s");
    } else if (rule.duration < 30) {
      // Weeks use integer division, so 10 days shows as 1 week with no "s" and 14 shows as 2
      // weeks.
      int weeks = rule.duration / 7;
      return String.format(Locale.US, getString(R.string.tw_duration_week), weeks, weeks == 1 ? "" : "s");
    } else if (rule.duration < 365) {
      // For example, 45 days shows as 1 month and 90 shows as 3 months. Durations of 365 or more
      // give an empty string.
      int months = rule.duration / 30;
      return String.format(Locale.US, getString(R.string.tw_duration_month), months, months == 1 ? "" : "s");
    } else {
      return "";
    }
  }

  private void onCoinRuleClicked(SpendCreditRule rule, String duration, View v) {
    viewModel.unlockFansWithCredits(rule, duration);
  }

  private void onMediaPicked(ActivityResult activityResult) {
    Intent data = activityResult.getData();
    // A cancelled pick or a missing data intent is ignored.
    if (activityResult.getResultCode() != Activity.RESULT_OK || data == null) {
      return;
    }

    // The application context is used for the toast so the message does not depend on this
    // fragment still being attached.
    Context context = TwineApplication.instance.getApplicationContext();
    if (data.getStringExtra("video_path") != null && !"".equalsIgnoreCase(data.getStringExtra("video_path"))) {
      String path = data.getStringExtra("video_path");
      String videoFileName = data.getStringExtra("file_name");
      if (Objects.requireNonNull(path) != null) {
        File file = new File(path);
        // 26214400 bytes is 25 × 1024 × 1024, which matches the 25 MB limit in the message. Larger
        // videos are rejected before uploading.
        if (file.length() > 26214400L) {
          ToastUtil.showToastOnMainThread(context, context.getString(R.string.global_maximum_file_size_is_mb, 25), Toast.LENGTH_LONG);
          return;
        }
      }
      TwineSessionManager.getInstance().uploadVideoWithNudityCheck(requireActivity(), videoFileName, path);
    } else if (data.getStringExtra("photo_path") != null && !"".equalsIgnoreCase(data.getStringExtra("photo_path"))) {
      // Process photo - crop if user picked image
      String path = data.getStringExtra("photo_path");
      // Kept in a field because the crop result arrives later in onActivityResult, which only gets
      // the cropped URI.
      fileName = data.getStringExtra("file_name");
      if (!TextUtils.isEmpty(path)) {
        // The crop is fixed at a 4:6 ratio, and the requested 1080 × 1620 size matches that ratio.
        // Starting it with this fragment routes the result back to onActivityResult.
        CropImage
          .activity(Uri.fromFile(new File(path)))
          .setRequestedSize(1080, 1620)
          .setAspectRatio(4, 6)
          .start(requireContext(), this);
      }
    }
  }

  private void openFeedProfile(FeedUser feedUser, FragmentActivity activity) {
    // Nothing happens unless the host is a BaseTwineActivity. The profile opens only after the
    // interstitial's closed callback, with "fans_profile" as the fallback tracking name.
    if (activity instanceof BaseTwineActivity) {
      ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
        @Override
        public void notifyClosed() {
          FeedProfileActivity.launchActivity(activity, feedUser.id, !TextUtils.isEmpty(trackingScreenName) ? trackingScreenName : "fans_profile");
        }
      });
    }
  }

  private void onCoinListChanged(Boolean value) {
    // The reload event rebuilds the coin rows so they reflect new rules or discounts.
    if (value != null && value) {
      populateCoinRows();
    }
  }

  private void onRefreshingChanged(Boolean value) {
    if (value != null) {
      // One loading flag drives both the swipe spinner and the skeleton.
      binding.swipeRefresh.setRefreshing(value);
      toggleLoadingIndicator(value);
    }
  }

  private void onUnlockSuccess(Pair booleanThrowablePair) {
    // The raw Pair's first value is read as the fanned user's name. A null or empty name skips
    // both the load and the dialog.
    String fannedUserName = (String) booleanThrowablePair.getFirst();
    if (!TextUtils.isEmpty(fannedUserName)) {
      // After successfully unlocking, load feeds on background
      if (recyclerView != null && !recyclerView.canScrollVertically(1)) {
        viewModel.loadMoreMyFans();
      }
      UnlockSuccessDialogFragment.newInstance(
        R.drawable.ic_my_fans,
        getString(R.string.tw_my_fans),
        fannedUserName)
        .show(getChildFragmentManager(), UnlockSuccessDialogFragment.class.getName());
    }
  }

  private void onFansLoaded(List<FeedUser> users) {
    // Null or empty lists are ignored here and never clear the adapter; the empty state comes
    // separately through onEmptyChanged.
    if (adapter != null && !CollectionUtils.isEmpty(users)) {
      adapter.updateFeed(users);
    }
  }

  private void onRefresh() {
    // Refresh feed
    viewModel.fetchMyFans(true);
    // Resets the paging state so the endless listener can fire again from the start of the new
    // list.
    scrollListener.reset();
  }

  private void onLoadingMoreChanged(Boolean value) {
    if (value != null) {
      // Autoplay runs while more items are loading and stops when loading ends.
      updateAutoPlay(value);
    }
  }

  private void onScrollEndChanged(Boolean value) {
    if (value == null || !value) {
      return;
    }

    // The unlock panel appears only when both the fans-blurred and unlock-available flags are TRUE,
    // no per-fan unlock is required, nothing more can load, and the list is at its bottom.
    if (Boolean.TRUE.equals(viewModel.getFansBlurredLiveData().getValue())
      && Boolean.TRUE.equals(viewModel.getUnlockAvailableLiveData().getValue())
      && !viewModel.isFansUnlockEnabled()
      && !viewModel.hasSearchText()
      && (recyclerView != null && !recyclerView.canScrollVertically(1))) {
      showUnlockPanel();
    }
  }

  private void onPowerAccountExpiredChanged(Boolean value) {
    if (value != null) {
      updateBanner(value);
    }
  }

  /**
   * true makes setActivityLoading(false) run; false makes notifyActivityUpdate run.
   */
  private void onLoadingChanged(Boolean value) {
    if (value != null) {
      if (value) {
        setActivityLoading(false);
      } else {
        notifyActivityUpdate();
      }
    }
  }

  private void onUnlockFansDialog(Boolean value) {
    if (value != null && value) {
      // The out-of-coin dialog is tagged with the "unlock_fans" source.
      TwineDialogHelper.showOutOfCoinDialog(getActivity(), "unlock_fans", null);
    }
  }

  private void onEmptyChanged(Boolean value) {
    if (value != null) {
      setEmptyViewVisible(value);
    }
  }

  private void onFansBlurredChanged(Boolean value) {
    // Only a false value acts, by hiding the panel. A true value shows nothing; showing is left to
    // the scroll-end paths.
    if (value != null && !value) {
      setCoinsPanelVisible(false);
    }
  }

  private void onUnlockAvailableChanged(Boolean value) {
    // Unboxing a null value here would throw. This handler assumes the unlock-available value is
    // never null.
    if (value) {
      // The scrolling behavior makes the CoordinatorLayout place the list below the app bar
      // holding the banner. Removing it when the banner is hidden lets the list fill that space.
      binding.headerBanner.setVisibility(View.VISIBLE);
      ((CoordinatorLayout.LayoutParams) binding.swipeRefresh.getLayoutParams()).setBehavior(new AppBarLayout.ScrollingViewBehavior());
    } else {
      binding.headerBanner.setVisibility(View.GONE);
      ((CoordinatorLayout.LayoutParams) binding.swipeRefresh.getLayoutParams()).setBehavior(null);
    }
    // The header state is updated only once the fans-blurred value has been set.
    if (viewModel.getFansBlurredLiveData().getValue() != null) {
      adapter.updateHeaderState(Boolean.TRUE.equals(viewModel.getFansBlurredLiveData().getValue()),
        viewModel.isFansUnlockEnabled() && value);
      // A full rebind is needed so the header row picks up the new state.
      adapter.notifyDataSetChanged();
    }
    // Forces the CoordinatorLayout to apply the changed behavior now rather than on the next
    // layout.
    binding.swipeRefresh.requestLayout();
  }

  private void onUnlockConfirmed(final UnlockFanConfirmDialog dialog, final FeedUser user, View v) {
    // The daily limit is checked before any ad is shown.
    if (!viewModel.canUnlockFansToday()) {
      ToastUtil.showToast(getActivity(), getString(R.string.tw_unlock_out_of_free));
      return;
    }

    // A rewarded video is preferred, and the fan is unlocked only if the video was watched to the
    // end.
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
        public void onRewardedVideoClosed(boolean finished) {
          if (finished) {
            unlockFan(user.id);
          }
        }
      }, "unlock_fan");
    } else if (AppodealHelper.isInterstitialLoaded()) {
      // Try to show interstitial cached
      AppodealHelper.showInterstitial(requireActivity(), new AppodealInterstitialCallbacks() {
        @Override
        public void notifyClicked() {
          ToastUtil.showToast(requireContext(), getString(R.string.tw_reward_video_is_initializing));
        }

        @Override
        public void notifyExpired() {
          dialog.dismissAllowingStateLoss();
        }

        @Override
        public void onInterstitialClosed() {
          // Resets the global interstitial callbacks to an empty instance so later interstitials
          // do not trigger this unlock again. Unlike the rewarded path, the unlock runs on close
          // whether or not the ad was finished.
          Appodeal.setInterstitialCallbacks(new AppodealInterstitialCallbacks());
          unlockFan(user.id);
        }
      });
    } else {
      // With no ad loaded, a toast is shown and the confirm dialog stays open.
      ToastUtil.showToast(getActivity(), getString(R.string.tw_reward_video_is_initializing));
    }
  }

  /**
   * Clicks within 300 ms of each other are collapsed. The handler dispatches by view identity
   * across the five views registered in onCreateContentView.
   */
  private final DebouncedOnClickListener debounceClickListener = new DebouncedOnClickListener(300) {
    private void openPowerAccountFromActivity(FragmentActivity activity) {
      openPowerAccount(activity);
      viewModel.trackUnlock(null, "pa");
    }

    @Override
    public void onDebouncedClick(View v) {
      if (v == binding.getCoinsButton) {
        Intent intent = GetCoinsActivity.newIntent(getActivity(), "unlock_fans_popup");
        startActivity(intent);
      } else if (v == binding.powerAccountButton) {
        withActivity(this::openPowerAccountFromActivity);
      } else if (v == binding.editProfileButton) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseTwineActivity) {
          ((BaseTwineActivity) activity).openEditProfile();
        }
      } else if (v == binding.headerBanner) {
        // Unlike the panel's power account button, the header banner opens the screen without
        // tracking an unlock choice.
        openPowerAccount(requireActivity());
      } else if (v == binding.closePanelButton) {
        // Closing the panel records "none" as the unlock choice.
        viewModel.trackUnlock(null, "none");
        setCoinsPanelVisible(false);
      }
    }
  };

  private void onUnlockDeclined(final UnlockFanConfirmDialog dialog, View v) {
    // Declining the ad unlock sends the user to the power account screen instead.
    openPowerAccount(requireActivity());
    dialog.dismissAllowingStateLoss();
  }

  private void onPowerAccountFallback(FragmentActivity activity) {
    openPowerAccount(activity);
    // Records "pa" as the unlock choice after opening the screen.
    viewModel.trackUnlock(null, "pa");
  }

  private EndlessRecyclerViewScrollListener createScrollListener() {
    // Uses the inherited layoutManager, so it must be created after onCreateContentView has set
    // it.
    return new EndlessRecyclerViewScrollListener(layoutManager) {
      // Whether the last scroll moved the list down
      private boolean scrolledDown;

      @Override
      public void onLoadMore(int page, int totalItemsCount) {
        // Check can load more
        if (viewModel.hasSearchText()) {
          // More fans are fetched only while search text is present.
          viewModel.loadMoreMyFans();
        } else {
          // Clearing the loading flag lets the listener call onLoadMore again later. The field
          // refers to this same listener, assigned in onViewCreated.
          scrollListener.setLoading(false);
        }
      }

      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The panel check runs when scrolling stops or a fling settles. It requires the last
        // scroll to be downward, the list to be at its bottom, and the same flags as
        // onScrollEndChanged.
        if ((newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING)) {
          if (scrolledDown && !recyclerView.canScrollVertically(1)
            && Boolean.TRUE.equals(viewModel.getFansBlurredLiveData().getValue())
            && Boolean.TRUE.equals(viewModel.getUnlockAvailableLiveData().getValue())
            && !viewModel.isFansUnlockEnabled()
            && !viewModel.hasSearchText()) {
            showUnlockPanel();
          }
        }
      }

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only the latest scroll delta counts, so an upward scroll just before stopping keeps the
        // panel hidden.
        scrolledDown = dy > 0;
      }
    };
  }

  @Override
  public void onLikeClick(FeedUser feedUser) {
    // Per-fan ad unlocking gets the confirm dialog; otherwise the coin or power account panel is
    // used.
    if (viewModel.isFansUnlockEnabled()) {
      showUnlockFanDialog(feedUser);
    } else {
      showUnlockPanel();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // After cropping, upload the resulting photo
    if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
      CropImageView.CropResult result = CropImage.getActivityResult(intent);
      if (resultCode == Activity.RESULT_OK) {
        Uri resultUri = result.getUri();
        // Uploads the cropped file under the name saved before cropping.
        TwineSessionManager.getInstance().uploadPhotoWithNudityCheck((AppCompatActivity) requireActivity(), fileName, resultUri.getPath());
      } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
        Toast.makeText(requireContext(), "Failed to Crop Image", Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Test mode uses the auto-play variant of the layout.
    int layoutId = TwineSessionManager.getInstance().isTestMode() ? R.layout.fragment_my_fans_auto_play : R.layout.fragment_my_fans;
    binding = new FragmentMyFansBinding(inflater, layoutId, container, false);
    if (getArguments() != null) {
      trackingScreenName = getArguments().getString("TRACKING_SCREEN_NAME");
    }
    Context context = getContext();
    // The header background is the primary color at 20% alpha.
    binding.headerBanner.setBackgroundColor(ColorUtils.modifyAlpha(ContextCompat.getColor(requireContext(), R.color.tw_primaryColor), 0.2f));
    recyclerView = binding.recyclerView;
    recyclerView.addItemDecoration(new GridSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.tw_feed_spacing)));
    layoutManager = new GridLayoutManager(context, spanCount);
    // The lookup reads the adapter when the layout runs; the adapter itself is assigned later in
    // onViewCreated.
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        return adapter.getSpanSize(position);
      }
    });
    recyclerView.setLayoutManager(layoutManager);

    Typeface bold = Typeface.DEFAULT_BOLD;
    String stickyText = getString(R.string.tw_plus_power_account);
    String baseText = getString(R.string.tw_plus_power_account_unlock_fan);
    // The power account name is inserted into the sentence and then bolded where it appears.
    String objective = String.format(Locale.US, baseText, stickyText);
    if (bold != null) {
      SpannableStringBuilder spannedString = TwineUtils.applyTypefaceToSpans(objective, bold, stickyText);
      binding.unlockText.setText(spannedString, TextView.BufferType.SPANNABLE);
    } else {
      binding.unlockText.setText(objective);
    }

    binding.getCoinsButton.setOnClickListener(debounceClickListener);
    binding.editProfileButton.setOnClickListener(debounceClickListener);
    binding.powerAccountButton.setOnClickListener(debounceClickListener);
    binding.headerBanner.setOnClickListener(debounceClickListener);
    binding.closePanelButton.setOnClickListener(debounceClickListener);
    return binding.root;
  }

  @Override
  public void onIntentReceived(Intent intent) {
    // Launches the picker intent; its result is delivered to onMediaPicked.
    activityLauncher.launch(intent);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The view model is scoped to this fragment. The observers use the view lifecycle, so they
    // detach when the view is destroyed.
    viewModel = new ViewModelProvider(this).get(MyFansViewModel.class);
    viewModel.getReloadedEvent().observe(getViewLifecycleOwner(), this::onCoinListChanged);
    viewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), this::onRefreshingChanged);
    viewModel.getLoadingMoreLiveData().observe(getViewLifecycleOwner(), this::onLoadingMoreChanged);
    viewModel.getNoMoreFansEvent().observe(getViewLifecycleOwner(), this::onScrollEndChanged);
    viewModel.getPowerAccountLiveData().observe(getViewLifecycleOwner(), this::onPowerAccountExpiredChanged);
    viewModel.getUnlockingLiveData().observe(getViewLifecycleOwner(), this::onLoadingChanged);
    viewModel.getInsufficientCreditsEvent().observe(getViewLifecycleOwner(), this::onUnlockFansDialog);
    viewModel.getEmptyLiveData().observe(getViewLifecycleOwner(), this::onEmptyChanged);
    viewModel.getFansBlurredLiveData().observe(getViewLifecycleOwner(), this::onFansBlurredChanged);
    viewModel.getUnlockAvailableLiveData().observe(getViewLifecycleOwner(), this::onUnlockAvailableChanged);
    viewModel.getUnlockExpiredLiveData().observe(getViewLifecycleOwner(), this::onUnlockSuccess);
    viewModel.getMyFansLiveData().observe(getViewLifecycleOwner(), this::onFansLoaded);
    // LiveData delivers to these observers only once the view lifecycle is started, by which time
    // the adapter below exists.
    viewModel.loadMyFans();
    NativeAdHelper.AdType adType = NativeAdHelper.AdType.MY_FAN;
    adapter = new MyFansRecyclerViewAdapter(
        requireContext(),
        NativeAdHelper.getAdLimit(adType),
        NativeAdHelper.getAdTypeName(adType),
        this);
    binding.swipeRefresh.setOnRefreshListener(this::onRefresh);
    // The field is also needed by onRefresh and by the listener's own onLoadMore.
    recyclerView.addOnScrollListener(scrollListener = createScrollListener());
    BitmapUtils.loadImage(getContext(), binding.coinsPanel, R.drawable.bg_dash);
  }

  @Override
  protected RecyclerView.Adapter getFeedAdapter() {
    return adapter;
  }

  @Override
  protected String getTrackingScreenName() {
    // A fixed name, unlike the trackingScreenName argument used for navigation.
    return "fans";
  }

  @Override
  public void onAdClick(FeedUser feedUser, RecyclerView.ViewHolder viewHolder) {
    // A null user is ignored; otherwise the profile opens after an interstitial.
    if (feedUser != null) {
      withActivity(activity -> openFeedProfile(feedUser, activity));
    }
  }

  public void reloadFans() {
    // Does nothing before onViewCreated has set the view model. Clearing before fetching discards
    // the current state, unlike refreshFans.
    if (viewModel != null) {
      viewModel.clear();
      viewModel.fetchMyFans(true);
    }
  }

  public void refreshFans() {
    if (viewModel != null) {
      viewModel.fetchMyFans(true);
    }
  }
}
