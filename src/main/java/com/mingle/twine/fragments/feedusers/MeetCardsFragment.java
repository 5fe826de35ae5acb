/*
 * Shows a stack of swipeable profile cards. The stack is filled first from the local Room cache,
 * then from repository pages whenever eight or fewer cards remain, and each fetched page is
 * written back to the cache. While user cards are added, a promo or native ad card may be inserted
 * at positions spaced by adInterval. Card buttons and swipes arrive on the event bus as
 * MeetCardInteractEvent and are routed to the like, say-hi, skip, rewind and message handlers;
 * other bus events rebuild the stack when account or feed state changes. After the view is
 * created, popups run as a chain: daily likes, then warnings, login bonus, sale campaign and
 * tutorial, each starting the next when it closes or is skipped.
 */
package com.mingle.twine.fragments.feedusers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.google.android.gms.common.util.CollectionUtils;
import com.mindorks.placeholderview.BaseResolver;
import com.mindorks.placeholderview.SwipeDecor;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.ArrayUtil;
import com.mingle.global.utils.Log;
import com.mingle.global.utils.date.DateTimeUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.feedusers.DailySetOfLikeActivity;
import com.mingle.twine.activities.feedusers.FeedFilterActivity;
import com.mingle.twine.activities.inbox.InboxConversationActivity;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.data.AppSharedPrefs;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.databinding.FragmentMeetCardsBinding;
import com.mingle.twine.fragments.BaseFragment;
import com.mingle.twine.fragments.dialog.InterstitialAdOverlayDialogFragment;
import com.mingle.twine.fragments.dialog.LoginBonusDialog;
import com.mingle.twine.fragments.dialog.MeetCardTutorialDialog;
import com.mingle.twine.fragments.dialog.SaleEventCampaignDialog;
import com.mingle.twine.fragments.dialog.SayHiConfirmDialogFragment;
import com.mingle.twine.fragments.dialog.WarningInfoDialog;
import com.mingle.twine.fragments.dialog.report.ReportUserDialogFragment;
import com.mingle.twine.fragments.mymedia.RequiredMediaBottomSheetFragment;
import com.mingle.twine.models.ChannelSettings;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.SaleEventCampaign;
import com.mingle.twine.models.TwineConstants;
import com.mingle.twine.models.User;
import com.mingle.twine.models.WarningInfo;
import com.mingle.twine.models.eventbus.FeedSearchHiddenChanged;
import com.mingle.twine.models.eventbus.FeedUserFilterChanged;
import com.mingle.twine.models.eventbus.FeedUserRemindedEvent;
import com.mingle.twine.models.eventbus.FeedUsersLikedEvent;
import com.mingle.twine.models.eventbus.InteractedUserEvent;
import com.mingle.twine.models.eventbus.NewMatchedNotificationEvent;
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent;
import com.mingle.twine.models.eventbus.ReloadRewardVideoEvent;
import com.mingle.twine.models.eventbus.RemoveFeedUserEvent;
import com.mingle.twine.models.eventbus.UserReloadedEvent;
import com.mingle.twine.repository.AppRepository;
import com.mingle.twine.room.RoomDataBaseHelper;
import com.mingle.twine.room.TwineRoomDatabase;
import com.mingle.twine.utils.DialogQueueManager;
import com.mingle.twine.utils.DebouncedOnClickListener;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.TwineSessionManager;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.ads.AppodealHelper;
import com.mingle.twine.utils.ads.NativeAdHelper;
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks;
import com.mingle.twine.utils.scheduler.SchedulerUtils;
import com.mingle.twine.utils.tracking.TrackingScreenNames;
import com.mingle.twine.utils.tracking.TrackingUtil;
import com.mingle.twine.views.adapters.viewholder.meetcard.MeetCardCallback;
import com.mingle.twine.views.adapters.viewholder.meetcard.MeetCardFeedUser;
import com.mingle.twine.views.adapters.viewholder.meetcard.MeetCardNative;
import com.mingle.twine.views.adapters.viewholder.meetcard.MeetCardRewardVideo;
import com.mingle.twine.views.adapters.viewholder.meetcard.MeetCardSaleEventCampaign;
import com.mingle.twine.views.adapters.viewholder.meetcard.MeetCardUpgradeAccount;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Implements the profile bottom sheet listener, so report and block requests from that sheet act
 * on currentFeedUser rather than on a user passed in.
 */
public class MeetCardsFragment extends BaseFragment implements FeedProfileBottomSheetFragment.ProfileBottomSheetInteractionListener {
  /**
   * Registered in setupActivityResult during onViewCreated. Its only callback schedules the
   * warning check, so returning from the daily likes screen moves the popup chain on.
   */
  private ActivityResultLauncher<Intent> resultLauncher;

  /**
   * Set in onCreateContentView. Most methods use it without a null check; only reloadCards and
   * setMeetCardsVisible guard against it being null.
   */
  private FragmentMeetCardsBinding binding;

  /**
   * Next repository page to request. It starts at 1, advances only in onCardsLoaded after a
   * success, and goes back to 1 only in resetCards; reloadCards leaves it unchanged.
   */
  private int page = 1;
  /**
   * Number of user cards added since the last reset. It is the position handed to
   * addAdCardIfNeeded, and resetCards and reloadCards set it back to 0.
   */
  private int cardIndex = 0;
  /**
   * cardIndex at which the last promo or native card went in. A value of 0 means none yet, which
   * makes addAdCardIfNeeded use its first-ad rule.
   */
  private int lastAdIndex = 0;
  /**
   * Read once when the fragment is constructed, so a changed ad limit takes effect only in a new
   * fragment instance.
   */
  private final int adInterval = NativeAdHelper.getAdLimit(NativeAdHelper.AdType.MEET);
  /**
   * This flag and the next two limit each promo type to one card per stack build. resetCards
   * clears all three; UserReloadedEvent clears only the upgrade and sale flags.
   */
  private boolean rewardVideoShown;
  private boolean upgradeCardShown;
  /**
   * Set the first time the tutorial check actually runs, so the tutorial check runs at most once
   * per fragment instance.
   */
  private boolean tutorialChecked;
  private boolean saleCardShown;
  /**
   * Card currently on top, set by onCardAppeared. Report, block, InteractedUserEvent and
   * RemoveFeedUserEvent all act on it, and it can be null.
   */
  private FeedUser currentFeedUser;
  /**
   * Counts user cards that appeared since the last interstitial overlay. resetInterstitialCounters
   * sets it back to 0.
   */
  private int interstitialCounter = 0;
  /**
   * Counts interstitial overlays whose callback fired during this fragment's lifetime; it is
   * compared with the channel's session cap.
   */
  private int interstitialSessionCount = 0;

  /**
   * Both are set by setMeetCardsVisible. Cards are told they are visible only when both are true.
   */
  private boolean fragmentVisible, parentVisible;
  /**
   * Counts every user card that appears and is never reset, so from the tenth card on every
   * appearance asks the activity to schedule feedback.
   */
  private int swipeCount = 0;
  /**
   * Uses the no-argument Handler constructor, so it posts to the looper of the thread that
   * constructs the fragment.
   */
  private final Handler mainHandler = new Handler();
  /**
   * A single Runnable instance posted 400 ms after a say-hi is sent; it runs
   * onDelayedTutorialCheck.
   */
  private final Runnable hideRunnable = this::onDelayedTutorialCheck;

  /**
   * Set from outside the fragment. The next onResume consumes it and reruns setupSwipeView.
   */
  private boolean resumePending;
  /**
   * One callback object shared by every card added to the stack, including ad and promo cards.
   */
  private final MeetCardCallback meetCardCallback = new MeetCardCallback() {
    @Override public void onProfileActionClick(FeedUser feedUser) {
      withActivity(fragmentActivity -> showProfileDialog(feedUser, fragmentActivity));
    }

    // A null user clears currentFeedUser and skips both interstitial counting and the swipe
    // prompt.
    @Override public void onCardAppeared(FeedUser feedUser) {
      currentFeedUser = feedUser;
      if (feedUser != null) {
        maybeShowInterstitialAd();
        showSwipePrompt();
      }
    }

    // Passes the fragment as the sheet's listener, which routes the sheet's report and block
    // actions back here.
    private void showProfileDialog(FeedUser feedUser, FragmentActivity fragmentActivity) {
      TwineDialogHelper.showFeedProfileBottomSheet(fragmentActivity, feedUser, MeetCardsFragment.this);
    }

    // Re-enables touch swiping when the card library reports the stack cleared; onStackReset below
    // disables it.
    @Override public void onStackCleared() {
      binding.swipePlaceHolderView.enableTouchSwipe();
    }

    @Override public void onStackReset() {
      binding.swipePlaceHolderView.disableTouchSwipe();
    }
  };
  /**
   * Guards against overlapping page loads. onCardsLoaded, onLoadError, resetCards and reloadCards
   * clear it.
   */
  private boolean loadingMore;
  /**
   * Kept so resetCards can cancel a page load that is still in flight before starting again.
   */
  private Disposable loadDisposable;

  @Override
  protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated binding is stored before any other lifecycle method uses it.
    binding = FragmentMeetCardsBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }

  private void setupButtons() {
    // One listener serves both empty-state buttons and tells them apart by view identity. The 600
    // ms debounce ignores repeated taps in quick succession.
    DebouncedOnClickListener clickListener = new DebouncedOnClickListener(600L) {
      @Override public void onDebouncedClick(View v) {
        if (v == binding.btnAutoExpandFilters) {
          withActivity(fragmentActivity -> {
            // Preferences are synced only when they are not already synced; otherwise the tap does
            // nothing.
            if (!UserDataManager.INSTANCE.isFilterSynced()) {
              UserDataManager.INSTANCE.syncUserPreferences(fragmentActivity);
            }
          });

        } else if (v == binding.btnChangeFilters) {
          withActivity(this::openFilter);
        }
      }

      // The filter screen opens only after the interstitial's close callback fires. When the host
      // is not a BaseTwineActivity, the tap does nothing.
      private void openFilter(FragmentActivity fragmentActivity) {
        if (fragmentActivity instanceof BaseTwineActivity) {
          ((BaseTwineActivity) fragmentActivity).runInterstitial(new AppodealInterstitialCallbacks() {
            @Override public void notifyClosed() {
              startActivity(new Intent(fragmentActivity, FeedFilterActivity.class));
            }
          });
        }
      }
    };

    binding.btnAutoExpandFilters.setOnClickListener(clickListener);
    binding.btnChangeFilters.setOnClickListener(clickListener);
  }

  /**
   * Used for skips, swipe-outs, likes and say-hi alike. It clears the in-feed flag and saves the
   * user through the session manager. A null user is ignored.
   */
  private void markUserSkipped(FeedUser feedUser) {
    if (feedUser != null) {
      feedUser.setInFeed(false);
      TwineSessionManager.getInstance().saveUser(feedUser, false);
    }
  }

  /**
   * Reads the view's width and height, which are 0 before layout. That is why onViewCreated runs
   * it only after the first global layout, and onResume reruns it when resumePending is set. It
   * also unlocks views that setMeetCardsVisible may have locked.
   */
  private void setupSwipeView() {
    binding.swipePlaceHolderView.unlockViews();
    binding.swipePlaceHolderView.enableTouchSwipe();

    SwipeDecor swipeDecor = new SwipeDecor().setViewWidth(binding.swipePlaceHolderView.getWidth())
                                            .setViewHeight(binding.swipePlaceHolderView.getHeight())
                                            .setViewGravity(16)
                                            .setSwipeAnimTime(350)
                                            .setSwipeMaxChangeAngle(1f)
                                            .setSwipeRotationAngle(15)
                                            .setSwipeAnimFactor(0.0f)
                                            .setSwipeOutMsgLayoutId(R.layout.meet_card_swipe_out)
                                            .setSwipeInMsgLayoutId(R.layout.meet_card_swipe_in)
                                            .setSwipeMsgExcludedLayoutIds(Arrays.asList(R.layout.layout_meet_card_native,
                                                             R.layout.layout_upgrade_account_card,
                                                             R.layout.layout_sale_event_campaign_card,
                                                             R.layout.layout_reward_video_meet));

    // Three cards are visible at once. Undo must stay enabled because rewind, scheduleUndoCheck
    // and the restore resolver used by several events all depend on it.
    binding.swipePlaceHolderView.getBuilder()
                                .setDisplayViewCount(3)
                                .setIsUndoEnabled(true)
                                .setWidthSwipeDistFactor(15f)
                                .setHeightSwipeDistFactor(15f)
                                .setSwipeDecor(swipeDecor);
  }

  /**
   * Runs only when a cached user exists, the fragment has a context and no load is pending;
   * otherwise the call does nothing. Callers can therefore call it freely, as onStackCountChanged
   * does on every removal at eight or fewer cards.
   */
  private void loadMoreFeedUsers() {
    User cachedUser = UserDataManager.INSTANCE.getCachedUser();
    if (cachedUser != null && getContext() != null && !loadingMore) {
      loadingMore = true;
      // The shimmer appears only when the stack is empty. setLoadingState(false) hides the empty
      // layout so the shimmer is not covered.
      if (binding.swipePlaceHolderView.getChildCount() <= 0) {
        setLoadingState(false);
        binding.shimmerLayout.setVisibility(View.VISIBLE);
      }
      TrackingUtil.trackLoadData("meet");
      // Locally stored liked ids for this user are sent with the request.
      List<Integer> likedUserIds = AppSharedPrefs.getInstance().getLikedUserIds(getContext(), cachedUser.id);
      // The page request is auto-disposed at ON_DESTROY, and it is also kept in loadDisposable so
      // resetCards can cancel it. onCardsLoaded runs on success and onLoadError on failure.
      loadDisposable = AppRepository.getInstance().getMeetFeedUsers(page, likedUserIds)
                   .compose(SchedulerUtils.applySchedulers())
                   .map(feedUsers -> {
                     List<FeedUser> filteredFeedUsers = new ArrayList<>();
                     for (FeedUser feedUser : feedUsers) {
                       if (feedUser.interactionInfo != null && feedUser.interactionInfo.getLiked()) {
                         continue;
                       }
                       filteredFeedUsers.add(feedUser);
                     }
                     return filteredFeedUsers;
                   })
                   .flatMap(feedUsers -> Single.fromCallable(() -> {
                     // Gives each user in a page a distinct, ordered timestamp. For example, three
                     // users loaded at time T get cacheTime and loadedTime T, T+1 and T+2.
                     int privateId = 0;
                     for (FeedUser feedUser : feedUsers) {
                       feedUser.setInFeed(true);
                       feedUser.cacheTime = feedUser.loadedTime = System.currentTimeMillis() + (privateId++);
                     }
                     // The filtered page is written to the Room cache inside the callable before
                     // it reaches onCardsLoaded, so a later loadCachedCards sees these users.
                     TwineRoomDatabase.getInstance(TwineApplication.instance).getTwineDao().insertAll(feedUsers);
                     return feedUsers;
                   }).compose(SchedulerUtils.applySchedulers()))
                   .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                   .subscribe(this::onCardsLoaded,
                              this::onLoadError);
    }
  }

  /**
   * Full rebuild used after a filter change. Paging, ad spacing and promo flags go back to their
   * start values. The pending load is cancelled and loadingMore is cleared so the new first-page
   * request is not blocked by the guard.
   */
  private void resetCards() {
    page = 1;
    cardIndex = 0;
    lastAdIndex = 0;
    rewardVideoShown = false;
    upgradeCardShown = false;
    saleCardShown = false;

    if (loadDisposable != null) {
      loadDisposable.dispose();
    }
    loadingMore = false;
    binding.swipePlaceHolderView.removeAllViews();
    loadMoreFeedUsers();
  }

  /**
   * Passing true hides the stack and shows the empty layout with the filter buttons; passing false
   * shows the stack and hides the empty layout. Button styling is updated only on the true path.
   */
  private void setLoadingState(boolean isLoading) {
    binding.swipePlaceHolderView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    binding.layoutEmpty.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    if (isLoading) {
      // With filters already synced, the auto-expand button is hidden and the change-filters
      // button gets the filled primary style. Otherwise both buttons show and change-filters is
      // drawn as plain primary-colored text.
      if (UserDataManager.INSTANCE.isFilterSynced()) {
        binding.btnAutoExpandFilters.setVisibility(View.GONE);
        binding.btnChangeFilters.setBackgroundResource(R.drawable.tw_shape_round_primary_color_8dp);
        binding.btnChangeFilters.setTextColor(ContextCompat.getColor(binding.btnChangeFilters.getContext(), R.color.tw_white_color));
      } else {
        binding.btnAutoExpandFilters.setVisibility(View.VISIBLE);
        binding.btnChangeFilters.setBackgroundResource(0);
        binding.btnChangeFilters.setTextColor(ContextCompat.getColor(binding.btnChangeFilters.getContext(), R.color.tw_primaryColor));
      }
    }
  }

  /**
   * The sheet's button opens media upload only when the host is a BaseTwineActivity.
   */
  private void showRequiredMediaSheet() {
    withActivity(fragmentActivity -> {
      RequiredMediaBottomSheetFragment bottomSheetFragment = new RequiredMediaBottomSheetFragment();
      bottomSheetFragment.setClickListener(view -> {
        if (fragmentActivity instanceof BaseTwineActivity) {
          ((BaseTwineActivity) fragmentActivity).openMediaUpload();
        }
      });

      FragmentTransaction fragmentTx = fragmentActivity.getSupportFragmentManager().beginTransaction();
      fragmentTx.add(bottomSheetFragment, RequiredMediaBottomSheetFragment.class.getName());
      // commitAllowingStateLoss lets the sheet be added even after the activity has saved its
      // state, where a plain commit would throw.
      fragmentTx.commitAllowingStateLoss();
    });
  }

  /**
   * Each user card is followed by a possible ad card, and only then is cardIndex advanced, so the
   * ad check for the first user sees index 0. A null list adds nothing.
   */
  private void addCardsToStack(List<FeedUser> feedUsers) {
    if (feedUsers != null) {
      for (FeedUser feedUser : feedUsers) {
        MeetCardFeedUser card = new MeetCardFeedUser(binding.swipePlaceHolderView, feedUser, meetCardCallback);
        // Cards take the current combined visibility at creation; later changes reach them through
        // setMeetCardsVisible.
        card.setMeetCardsFragmentVisible(fragmentVisible && parentVisible);
        binding.swipePlaceHolderView.addView(card);
        addAdCardIfNeeded(cardIndex);

        cardIndex++;
      }
      // When a swiped card is held for undo, only the first user card found is asked to refresh
      // its rewind state, hence the break.
      if (binding.swipePlaceHolderView.getRestoreResolverOnUndo() != null) {
        for (Object resolver : binding.swipePlaceHolderView.getAllResolvers()) {
          if (resolver instanceof MeetCardFeedUser) {
            ((MeetCardFeedUser) resolver).updateRewindStatus();
            break;
          }
        }
      }
    }
  }

  private void swipeCurrentCard(boolean isSwipeIn) {
    binding.swipePlaceHolderView.doSwipe(isSwipeIn);
  }

  /**
   * Inserts at most one promo or native card after a user card. For example, with adInterval 5 the
   * first ad goes after index 4 (the fifth user) and the next at index 9 or later. Promo cards are
   * tried before native ones. If neither is added, lastAdIndex stays unchanged and the check
   * repeats on the next card.
   */
  private void addAdCardIfNeeded(int viewIndex) {
    if (UserDataManager.INSTANCE.getCachedUser() != null) {
      if (lastAdIndex == 0) {
        if (viewIndex >= adInterval - 1) {
          if (tryAddPromoCard()) {
            lastAdIndex = viewIndex;
          } else if (NativeAdHelper.isNativeAdsEnabled()) {
            // A native card is added only when the helper returns an ad; a null ad leaves spacing
            // untouched.
            NativeAd nativeAd = NativeAdHelper.getNativeAd(requireContext());
            if (nativeAd != null) {
              lastAdIndex = viewIndex;
              binding.swipePlaceHolderView.addView(new MeetCardNative(nativeAd, meetCardCallback));
            }
          }
        }
      } else if (viewIndex >= lastAdIndex + adInterval) {
        if (tryAddPromoCard()) {
          lastAdIndex = viewIndex;
        } else if (NativeAdHelper.isNativeAdsEnabled()) {
          NativeAd nativeAd = NativeAdHelper.getNativeAd(requireContext());
          if (nativeAd != null) {
            lastAdIndex = viewIndex;

            binding.swipePlaceHolderView.addView(new MeetCardNative(nativeAd, meetCardCallback));
          }
        }
      }
    }
  }

  /**
   * Used when a swipe-in like is refused, such as for a blocked user or missing media. After 600
   * ms the swiped card is brought back through undo.
   */
  private void scheduleUndoCheck() {
    mainHandler.postDelayed(this::requestUndoOnMain, 600L);
  }

  private void requestUndoOnMain() {
    withActivity(this::undoLastSwipe);
  }

  /**
   * Compares whole hours since registration with the channel's interstitial threshold. Integer
   * division floors the value, so 47.9 hours counts as 47. An empty createdAt returns false. If
   * the date does not parse, registration counts as time zero, the elapsed hours are huge and the
   * check passes.
   */
  private boolean isInterstitialAdDue(User user) {
    if (user != null && user.channelSetting != null) {
      long currentTime = Calendar.getInstance().getTime().getTime();
      if (!TextUtils.isEmpty(user.createdAt)) {
        Date regDate = DateTimeUtil.parseDate(user.createdAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        // Milliseconds to Hours.
        if ((currentTime - (regDate != null ? regDate.getTime() : 0L)) / TwineConstants.HOUR
            >= user.channelSetting.interstitialAdsHoursAfterRegistration) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Adds at most one promo card and returns true when it does, so the caller records the position.
   * The reward video comes first, then the sale campaign, then the upgrade card. Each is limited
   * by its own flag until a reset.
   */
  private boolean tryAddPromoCard() {
    User cachedUser = UserDataManager.INSTANCE.getCachedUser();
    if (cachedUser != null && cachedUser.channelSetting != null) {

      Date curDate = Calendar.getInstance().getTime();
      if (!TextUtils.isEmpty(cachedUser.createdAt)) {
        Date regDate = DateTimeUtil.parseDate(cachedUser.createdAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");

        // Same floored hour count as isInterstitialAdDue, measured against the reward/upgrade
        // threshold instead.
        long regHours = (curDate.getTime() - (regDate != null ? regDate.getTime() : 0L)) / TwineConstants.HOUR; // Milliseconds to Hours.

        boolean regHourLimitReached = regHours >= cachedUser.channelSetting.rewardUpgradeAdHoursAfterRegistration;

        // The reward video card needs every listed condition, including an expired power account,
        // a positive reward amount and the claim and credit-limit checks.
        if (regHourLimitReached && !rewardVideoShown && cachedUser.isPowerAccountExpired() && TwineSessionManager.getInstance().getRewardAmount() > 0
            && !TwineSessionManager.getInstance().hasSessionFlagOne()
            && cachedUser.getCanClaimVideoReward() && !TwineSessionManager.getInstance().hasReachedCreditLimit()) {

          binding.swipePlaceHolderView.addView(new MeetCardRewardVideo(binding.swipePlaceHolderView, TwineSessionManager.getInstance().getRewardAmount(), meetCardCallback));
          rewardVideoShown = true;
          return true;

        } else if (!saleCardShown && cachedUser.isPowerAccountExpired() && TwineSessionManager.getInstance().isSaleEventActive() && !TwineSessionManager.getInstance().hasSessionFlagThree()) {
          // The sale card does not depend on registration age, only on an expired power account,
          // an active sale and the session flag.
          SaleEventCampaign saleEventCampaign = TwineSessionManager.getInstance().getSaleEventCampaign();
          binding.swipePlaceHolderView.addView(new MeetCardSaleEventCampaign(binding.swipePlaceHolderView, saleEventCampaign, meetCardCallback));
          saleCardShown = true;
          return true;

        } else if (regHourLimitReached && !upgradeCardShown && cachedUser.isPowerAccountExpired() && !TwineSessionManager.getInstance().isSaleEventActive()
                   && !TwineSessionManager.getInstance().hasSessionFlagTwo()) {

          // The upgrade card is offered only when no sale is active, so the sale and upgrade cards
          // do not both appear in the same session state.
          binding.swipePlaceHolderView.addView(new MeetCardUpgradeAccount(binding.swipePlaceHolderView, meetCardCallback));
          upgradeCardShown = true;
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Called on every card removal. At eight or fewer cards it asks for more, and the loadingMore
   * guard drops repeats. At zero cards it shows the shimmer while a load is pending, otherwise the
   * empty state.
   */
  private void onStackCountChanged(int stackSize) {
    if (stackSize <= 8) {
      loadMoreFeedUsers();
    }

    if (stackSize <= 0) {
      if (loadingMore) {
        binding.shimmerLayout.setVisibility(View.VISIBLE);
      } else {
        setLoadingState(true);
      }
    }
  }

  /**
   * Despite its name, it counts appearances and asks the activity to schedule feedback on every
   * appearance from the tenth on.
   */
  private void showSwipePrompt() {
    swipeCount++;
    if (swipeCount >= 10) {
      withActivity(fragmentActivity -> {
        if (fragmentActivity instanceof BaseTwineActivity) {
          ((BaseTwineActivity) fragmentActivity).scheduleCsFeedback();
        }
      });
    }
  }

  private void setupActivityResult() {
    // Registered from onViewCreated, before the fragment starts, as the Activity Result API
    // requires. Only then does the popup chain begin, because the daily likes step may launch
    // through this launcher.
    resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onActivityResultReceived);
    withActivity(this::checkDailySetOfLike);
  }

  /**
   * Runs for each user card that appears. Auto-caching is turned on whenever the ad is due, even
   * for users who do not meet the other conditions. An overlay is attempted only for expired power
   * accounts with a positive swipe frequency, and only while the session cap is 0 (no cap) or not
   * yet reached.
   */
  private void maybeShowInterstitialAd() {
    User user = UserDataManager.INSTANCE.getCachedUser();

    boolean isInterstitialAdDue = isInterstitialAdDue(user);
    if (isInterstitialAdDue) {
      AppodealHelper.enableInterstitialAutoCache();
    }

    if (user != null && user.isPowerAccountExpired()) {
      ChannelSettings channelSetting = user.channelSetting;
      if (channelSetting != null && isInterstitialAdDue) {
        int interstitialAdsSwipeFrequency = channelSetting.swipeCardFrequency;
        int interstitialAdsSwipeSessionLimit = channelSetting.swipeCardSessionCap;
        if (interstitialAdsSwipeFrequency > 0 && (interstitialAdsSwipeSessionLimit == 0 || interstitialSessionCount < interstitialAdsSwipeSessionLimit)) {
          interstitialCounter++;
          // The overlay is attempted once the counter exceeds the frequency. For example, with
          // frequency 3 and cap 2, the fourth card shows it and the callback resets the counter;
          // after the next four cards it shows again; after that it stops.
          if (getContext() != null && interstitialCounter > interstitialAdsSwipeFrequency) {
            // If the SDK reports nothing loaded, the counter keeps its value past the frequency,
            // so every following card tries again.
            if (Appodeal.isLoaded(3)) {
              InterstitialAdOverlayDialogFragment adOverlayDialogFragment = InterstitialAdOverlayDialogFragment.newInstance(2000L);
              // Not cancelable, so back presses or outside taps cannot dismiss the overlay.
              adOverlayDialogFragment.setCancelable(false);
              adOverlayDialogFragment.setCallback(this::resetInterstitialCounters);
              adOverlayDialogFragment.show(getChildFragmentManager(), InterstitialAdOverlayDialogFragment.class.getName());
            }
          }
        }
      }
    }
  }

  /**
   * Passed as the overlay's callback; these counters are reset only there.
   */
  private void resetInterstitialCounters() {
    interstitialSessionCount++;
    interstitialCounter = 0;
  }

  private void checkLoginBonus() {
    User cachedUser = UserDataManager.INSTANCE.getCachedUser();

    if (cachedUser != null) {
      withActivity(fragmentActivity -> showLoginBonus(cachedUser, fragmentActivity));
    }
  }

  /**
   * Shows the bonus at most once per Calendar.DAY_OF_YEAR value per user, and stores the day
   * before showing. Whether the bonus dialog is shown or skipped, the chain continues to the sale
   * campaign check.
   */
  private void showLoginBonus(User cachedUser, FragmentActivity fragmentActivity) {
    int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    if (cachedUser.dailyCoinsLoginBonus > 0 && AppSharedPrefs.getInstance().getLoginBonusDay(fragmentActivity, cachedUser.id) != currentDay) {
      AppSharedPrefs.getInstance().setLoginBonusDay(fragmentActivity, cachedUser.id, currentDay);
      LoginBonusDialog loginBonusDialog = LoginBonusDialog.newInstance(cachedUser.dailyCoinsLoginBonus);
      loginBonusDialog.setOnDismissListener(this::checkSaleCampaign);
      DialogQueueManager.getInstance().add(loginBonusDialog);
    } else {
      checkSaleCampaign();
    }
  }

  private void checkSaleCampaign() {
    withActivity(this::showSaleCampaign);
  }

  private void checkTutorial() {
    withActivity(this::showTutorialIfNeeded);
  }

  /**
   * Waits 800 ms, then runs checkWarnings on the main thread. The timer is auto-disposed at
   * ON_DESTROY, so a destroyed fragment does not continue the chain.
   */
  private void scheduleWarningCheck() {
    Completable.timer(800L, TimeUnit.MILLISECONDS)
               .observeOn(AndroidSchedulers.mainThread())
               .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
               .subscribe(this::checkWarnings);
  }

  private void openConversation(FeedUser feedUser) {
    withActivity(fragmentActivity -> {
      User currentUser = UserDataManager.INSTANCE.getCachedUser();
      if (currentUser != null && feedUser != null) {
        // The host activity is cast to BaseTwineActivity here without a type check.
        InboxConversationActivity.openConversationWithTarget((BaseTwineActivity) fragmentActivity,
                                                             feedUser.id,
                                                             feedUser.inboxUserId,
                                                             feedUser.name,
                                                             feedUser.getPrimaryPhotoOrVideoUrl(),
                                                             feedUser.gender, feedUser.isVerified(),
                                                             true,
                                                             "meet");
      }
    });
  }

  /**
   * Clears the cached feed users first, so the fresh load does not mix old and new results, and
   * resets the stack only on success. A failure is only logged, and the old stack stays.
   */
  private void reloadAfterFilterChange() {
    Completable.fromAction(RoomDataBaseHelper::clearFeedUsers)
               .compose(SchedulerUtils.applySchedulers())
               .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
               .subscribe(this::resetCards, Log::debugThrowable);
  }

  /**
   * Reads every cached feed user and hands the list to onCachedCardsLoaded; it has no error
   * handler.
   */
  private void loadCachedCards() {
    RoomDataBaseHelper.loadAllFeedUsers()
                      .compose(SchedulerUtils.applySchedulers())
                      .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                      .subscribe(this::onCachedCardsLoaded);
  }

  /**
   * Every result continues the popup chain, whatever its result code.
   */
  private void onActivityResultReceived(ActivityResult activityResult) {
    scheduleWarningCheck();
  }

  /**
   * When the daily likes screen is due, it opens through resultLauncher, after an interstitial if
   * the host supports one. Its result then resumes the chain; otherwise the warning check is
   * scheduled right away.
   */
  private void onDailySetLikeChecked(FragmentActivity fragmentActivity, Boolean showLike) {
    if (showLike) {
      Intent intent = new Intent(fragmentActivity, DailySetOfLikeActivity.class);
      if (fragmentActivity instanceof BaseTwineActivity) {
        ((BaseTwineActivity) fragmentActivity).runInterstitial(new AppodealInterstitialCallbacks() {
          @Override public void notifyClosed() {
            resultLauncher.launch(intent);
          }
        });
      } else {
        resultLauncher.launch(intent);
      }
    } else {
      scheduleWarningCheck();
    }
  }

  /**
   * Runs on an io thread and records the day before returning true. With the daily flag on, the
   * screen therefore appears at most once per day-of-year value per user. It returns false when no
   * cached user exists.
   */
  private void checkDailySetOfLike(FragmentActivity fragmentActivity) {
    Flowable.fromCallable(() -> {
              User currentUser = UserDataManager.INSTANCE.getCachedUser();
              if (currentUser != null) {
                int userId = currentUser.id;
                if (AppSharedPrefs.getInstance().isLikeShowOnDaily(fragmentActivity, userId)) {
                  int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                  int shownDay = AppSharedPrefs.getInstance().getLikeShowedDay(fragmentActivity, userId);
                  if (shownDay != currentDay) {
                    AppSharedPrefs.getInstance().setLikeShowedDay(fragmentActivity, userId, currentDay);
                    return true;
                  }
                }
              }
              return false;
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
            .subscribe(aBoolean -> onDailySetLikeChecked(fragmentActivity, aBoolean));
  }

  /**
   * Opens the power account screen with the sale popup source, then dismisses the campaign dialog.
   */
  private void onSaleCampaignUpgradeClicked(SaleEventCampaignDialog campaignDialog, View view) {
    withActivity(this::openSaleEventPowerAccount);
    campaignDialog.dismissAllowingStateLoss();
  }

  /**
   * The secondary action records the next reward time for the user before closing. The dialog's
   * dismiss listener and the skip path both lead to checkTutorial.
   */
  private void onSaleCampaignChecked(SaleEventCampaign saleEventCampaign, FragmentActivity fragmentActivity, User cachedUser, Boolean showPopup) {
    if (showPopup) {
      SaleEventCampaignDialog campaignDialog = SaleEventCampaignDialog.createInstance(saleEventCampaign.getColor(),
                                                                                   saleEventCampaign.getBannerUrl(),
                                                                                   saleEventCampaign.getEndDate());
      campaignDialog.setPrimaryListener(view -> onSaleCampaignUpgradeClicked(campaignDialog, view));
      campaignDialog.setSecondaryListener(view -> {
        TwineSessionManager.getInstance().setNextRewardTime(fragmentActivity, cachedUser.id);
        campaignDialog.dismissAllowingStateLoss();
      });
      campaignDialog.setDismissListener(this::checkTutorial);
      DialogQueueManager.getInstance().add(campaignDialog);
    } else {
      checkTutorial();
    }
  }

  /**
   * With no cached user the chain stops here, and the tutorial is not checked from this path.
   */
  private void showSaleCampaign(FragmentActivity fragmentActivity) {
    User cachedUser = UserDataManager.INSTANCE.getCachedUser();
    if (cachedUser != null) {
      SaleEventCampaign saleEventCampaign = TwineSessionManager.getInstance().getSaleEventCampaign();
      Single.fromCallable(() -> saleEventCampaign != null && saleEventCampaign.isNotExpired()
                                && cachedUser.isLoadSaleEventCampaign()
                                && !TwineSessionManager.getInstance().isRewardReminderActive(fragmentActivity, cachedUser.id))
            .compose(SchedulerUtils.applySchedulers())
            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(showPopup -> onSaleCampaignChecked(saleEventCampaign, fragmentActivity, cachedUser, showPopup),
                       Throwable::printStackTrace);
    }
  }

  private void openSaleEventPowerAccount(FragmentActivity fragmentActivity) {
    startActivity(PowerAccountActivity.createIntent(fragmentActivity, "sale_event_popup"));
  }

  /**
   * tutorialChecked is set before the async read, so later calls from the chain or from
   * FeedSearchHiddenChanged do nothing. When feed search is hidden, the flag stays false so a
   * later change event can still show the tutorial. The preference is cleared in the same callable
   * that reads it.
   */
  private void showTutorialIfNeeded(FragmentActivity fragmentActivity) {
    User cachedUser = UserDataManager.INSTANCE.getCachedUser();
    if (!tutorialChecked && cachedUser != null && !cachedUser.isFeedSearchHidden()) {
      tutorialChecked = true;
      Single.fromCallable(() -> {
              boolean showTutorial = UserSharedPrefs.getInstance().isNeedToShowMeetTutorial(fragmentActivity);
              if (showTutorial) {
                UserSharedPrefs.getInstance().setNeedToShowMeetTutorial(fragmentActivity, false);
              }
              return showTutorial;
            })
            .compose(SchedulerUtils.applySchedulers())
            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(showTutorial -> {
              if (showTutorial) {
                new MeetCardTutorialDialog().show(fragmentActivity.getSupportFragmentManager(), null);
              }
            }, Throwable::printStackTrace);
    }
  }

  /**
   * Walks the thresholds from last to first and shows the highest dialog not yet shown whose
   * threshold is met by the warning, report or block count. For example, with settings [3,5,10],
   * one popup already shown and six warnings, index 2 fails, and index 1 (dialog 2) is shown and
   * not marked last.
   */
  private void showWarningIfNeeded(User authUser, FragmentActivity fragmentActivity) {
    final WarningInfo warningInfo = authUser.warningInfo;

    final ArrayList<Integer> warningPopupSettings = authUser.getWarningPopupSettings();

    boolean shown = false;
    // Without warning info or popup settings nothing is shown, and the chain moves straight to the
    // login bonus.
    if (warningInfo != null && !CollectionUtils.isEmpty(warningPopupSettings)) {
      int popupShowedIndex = AppSharedPrefs.getInstance().getWarningPopupShowedTimes(fragmentActivity, authUser.id);

      for (int i = warningPopupSettings.size() - 1; i >= 0; i--) {
        int dialogIndex = i + 1;
        if (popupShowedIndex < dialogIndex && (warningInfo.getWarningCount() >= warningPopupSettings.get(i) || warningInfo.getReportCount() >= warningPopupSettings.get(i)
                                               || warningInfo.getBlockCount() >= warningPopupSettings.get(i))) {

          WarningInfoDialog infoDialog = WarningInfoDialog.newInstance(dialogIndex, i == warningPopupSettings.size() - 1);
          infoDialog.setOnDismissListener(this::checkLoginBonus);
          infoDialog.setCancelable(false);
          // Shown immediately rather than queued, and not cancelable. Its dismiss listener
          // continues to the login bonus check.
          DialogQueueManager.getInstance().showImmediately(infoDialog);
          shown = true;
          break;
        }
      }
    }

    if (!shown) {
      checkLoginBonus();
    }
  }

  private void checkWarnings() {
    User authUser = UserDataManager.INSTANCE.getCachedUser();
    if (authUser != null) {
      withActivity(fragmentActivity -> showWarningIfNeeded(authUser, fragmentActivity));
    }
  }

  /**
   * An empty or null cache falls through to a network load. A cache of eight or fewer users also
   * triggers a load to top up the stack, matching the threshold in onStackCountChanged.
   */
  private void onCachedCardsLoaded(List<FeedUser> feedUsers) {
    if (TwineUtils.isNullOrEmpty(feedUsers)) {
      loadMoreFeedUsers();
    } else {
      addCardsToStack(feedUsers);
      if (feedUsers.size() <= 8) {
        loadMoreFeedUsers();
      }
    }
  }

  /**
   * page is not advanced on failure, so the next attempt asks for the same page. The empty state
   * appears only when no cards remain.
   */
  private void onLoadError(Throwable throwable) {
    loadingMore = false;
    binding.shimmerLayout.setVisibility(View.GONE);
    setLoadingState(binding.swipePlaceHolderView.getChildCount() <= 0);
    Timber.d(throwable);
  }

  /**
   * page advances even when filtering left nothing to add. loadingMore is cleared last, after the
   * cards and the empty state are updated.
   */
  private void onCardsLoaded(List<FeedUser> feedUsers) {
    page++;
    binding.shimmerLayout.setVisibility(View.GONE);
    addCardsToStack(feedUsers);
    setLoadingState(binding.swipePlaceHolderView.getChildCount() <= 0);
    loadingMore = false;
  }

  /**
   * Posted through hideRunnable after a say-hi. It shows the multi say-hi dialog once and then
   * clears the preference that allows it.
   */
  private void onDelayedTutorialCheck() {
    withActivity(fragmentActivity -> {
      if (UserSharedPrefs.getInstance().isDisplayMultiSayHiDialog(fragmentActivity)) {
        TwineDialogHelper.showMultiSayHiDialog();
        UserSharedPrefs.getInstance().setDisplayMultiSayHiDialog(fragmentActivity, false);
      }
    });
  }

  /**
   * Rebuilds the stack from the cache while keeping the undo target, so rewind still works
   * afterwards. page and the promo flags are not reset, so network paging continues and promo
   * cards already shown are not added again.
   */
  private void reloadCards() {
    if (binding != null) {
      BaseResolver restoredResolver = binding.swipePlaceHolderView.getRestoreResolverOnUndo();
      binding.swipePlaceHolderView.removeAllViews();
      binding.swipePlaceHolderView.setRestoreResolverOnUndo(restoredResolver);

      loadingMore = false;
      cardIndex = 0;
      lastAdIndex = 0;
      loadCachedCards();
    }
  }

  /**
   * Only runs when the host is a BaseTwineActivity. The card is swiped in and marked skipped
   * before the charm is sent. The tracking screen name is set first so the activity's send is
   * attributed to this screen.
   */
  private void sendInteraction(FeedUser feedUser, String interactionType, ImageView illustration, ImageView ivSwipeIn) {
    withActivity(fragmentActivity -> {
      if (fragmentActivity instanceof BaseTwineActivity) {
        mainHandler.postDelayed(hideRunnable, 400L);
        if (ivSwipeIn != null) {
          ivSwipeIn.setImageResource(R.drawable.icon_circle);
        }
        binding.swipePlaceHolderView.doSwipe(true);
        markUserSkipped(feedUser);

        TrackingScreenNames.screenName = "meet";
        ((BaseTwineActivity) fragmentActivity).sendCharm(feedUser, interactionType, "ALL_SCREEN");
        // The like illustration changes only while the target is below the limit that
        // UserDataManager tracks for that id.
        if (UserDataManager.INSTANCE.isBelowLimit(feedUser.id)) {
          illustration.setImageResource(R.drawable.lottie_like_circle);
        }
      }
    });
  }

  /**
   * Entry point for the say-hi button; the work happens in handleSayHi once an activity is
   * available.
   */
  private void sayHi(FeedUser feedUser, ImageView illustration, ImageView ivSwipeIn) {
    withActivity(fragmentActivity -> handleSayHi(feedUser, illustration, ivSwipeIn, fragmentActivity));
  }

  /**
   * Used by the out-of-coin dialog's action; sends the say-hi with the "ads" type instead of
   * "coin".
   */
  private void sendAdSayHi(FeedUser feedUser, ImageView illustration, ImageView ivSwipeIn) {
    sendInteraction(feedUser, "ads", illustration, ivSwipeIn);
  }

  /**
   * Missing approved media or missing spend rules send the user to the required media sheet. With
   * enough credits for a charm, a blocked target gets an unblock prompt instead of a send. Without
   * enough credits, the out-of-coin dialog offers the ad-based send.
   */
  private void handleSayHi(FeedUser feedUser, ImageView illustration, ImageView ivSwipeIn, FragmentActivity fragmentActivity) {
    User currentUser = UserDataManager.INSTANCE.getCachedUser();
    if (currentUser != null && feedUser != null) {
      if (!currentUser.hasApprovedMedia() || currentUser.channelSetting == null || currentUser.channelSetting.spendCreditRules == null) {
        showRequiredMediaSheet();
        return;
      }

      if (currentUser.getCredits() >= currentUser.channelSetting.spendCreditRules.sendCharm) {
        if (ArrayUtil.contains(currentUser.blockedUserIds, feedUser.id)) {
          TwineDialogHelper.showConfirmDialog(fragmentActivity,
                                                     "",
                                                     getString(R.string.tw_unblock_required),
                                                     v -> ((BaseTwineActivity) fragmentActivity).unblockUser(feedUser.id, feedUser.inboxUserId), null);
        } else {
          // The confirm dialog appears only while the stored count is below 1, and the count is
          // incremented before showing, so every later say-hi is sent directly without asking.
          if (UserSharedPrefs.getInstance().getDisplaySayHiConfirmDialogTime(fragmentActivity) < 1) {
            UserSharedPrefs.getInstance().setDisplaySayHiConfirmDialogTime(fragmentActivity,
                                                                           UserSharedPrefs.getInstance().getDisplaySayHiConfirmDialogTime(fragmentActivity) + 1);
            TwineDialogHelper.showSayHiConfirmDialog(fragmentActivity, new SayHiConfirmDialogFragment.SayHiConfirmDialogFragmentInteraction() {
              @Override public void onCancel() {

              }

              @Override public void onConfirm() {
                sendInteraction(feedUser, "coin", illustration, ivSwipeIn);
              }
            });
          } else {
            sendInteraction(feedUser, "coin", illustration, ivSwipeIn);
          }
        }
      } else {
        TwineDialogHelper.showOutOfCoinDialog(fragmentActivity, "say_hi", () -> sendAdSayHi(feedUser, illustration, ivSwipeIn));
      }
    }
  }

  /**
   * Users without an active power account are sent to the upsell screen. Otherwise the held user's
   * liked and said-hi flags are cleared and the activity rewinds them. The swipe is undone even
   * when the undo target is not a user card.
   */
  private void handleRewindRequest(FragmentActivity fragmentActivity) {
    User authUser = UserDataManager.INSTANCE.getCachedUser();
    if (authUser != null) {
      if (authUser.isPowerAccountExpired()) {
        startActivity(PowerAccountActivity.createIntent(fragmentActivity, "meet_card_rewind"));
      } else {
        BaseResolver restoredResolver = binding.swipePlaceHolderView.getRestoreResolverOnUndo();
        if (restoredResolver instanceof MeetCardFeedUser) {
          FeedUser feedUser = ((MeetCardFeedUser) restoredResolver).getFeedUser();

          if (feedUser != null) {
            feedUser.setLiked(false);
            feedUser.setSaidHi(false);
            ((BaseTwineActivity) fragmentActivity).rewindUser(feedUser, "ALL_SCREEN");
          }
        }
        binding.swipePlaceHolderView.undoLastSwipe();
      }
    }
  }

  /**
   * The feedUser argument is ignored; the rewind always targets the stack's undo resolver.
   */
  private void requestRewind(FeedUser feedUser) {
    withActivity(this::handleRewindRequest);
  }

  private void undoLastSwipe(FragmentActivity fragmentActivity) {
    binding.swipePlaceHolderView.undoLastSwipe();
  }

  /**
   * May be called before the view exists; the stored values are then applied to cards created
   * later in addCardsToStack. Hiding locks the views, and only setupSwipeView unlocks them again.
   */
  public void setMeetCardsVisible(boolean isMeetCardTab, boolean isRootVisible) {
    this.fragmentVisible = isMeetCardTab;
    this.parentVisible = isRootVisible;

    if (binding != null) {
      if (!TwineUtils.isNullOrEmpty(binding.swipePlaceHolderView.getAllResolvers())) {
        for (Object resolver : binding.swipePlaceHolderView.getAllResolvers()) {
          if (resolver instanceof MeetCardFeedUser) {
            ((MeetCardFeedUser) resolver).setMeetCardsFragmentVisible(isMeetCardTab && isRootVisible);
          }
        }
      }

      if (!isMeetCardTab || !isRootVisible) {
        binding.swipePlaceHolderView.lockViews();
      }
    }
  }

  /**
   * Lets the owner ask for the swipe view to be set up again on the next resume.
   */
  public void setResumePending(boolean pending) {
    this.resumePending = pending;
  }

  @Override public void onResume() {
    super.onResume();
    // The flag is consumed before setup, so setup reruns once per request.
    if (resumePending) {
      resumePending = false;
      setupSwipeView();
    }
  }

  /**
   * Setup waits for the first layout because it needs measured sizes. The removal listener is
   * registered before the cache load so size changes drive paging. The result launcher is
   * registered here, which also starts the popup chain.
   */
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    TwineUtils.onGlobalLayoutOnce(binding.swipePlaceHolderView, this::setupSwipeView);
    binding.swipePlaceHolderView.addItemRemoveListener(this::onStackCountChanged);
    loadCachedCards();
    setupActivityResult();
    setupButtons();
  }

  /**
   * Does nothing when no user card is on top.
   */
  private void reportCurrentUser(FragmentActivity fragmentActivity) {
    if (currentFeedUser != null) {
      ReportUserDialogFragment.show(fragmentActivity, currentFeedUser.id, currentFeedUser.inboxUserId, currentFeedUser.name);
    }
  }

  @Override public void onReportRequested() {
    withActivity(this::reportCurrentUser);
  }

  /**
   * Blocks the user on the top card; with no such user, nothing happens.
   */
  @Override public void onBlockRequested() {
    if (currentFeedUser != null) {
      onBlockUserClicked(currentFeedUser);
    }
  }

  /**
   * disableSwipeOn is true for the like button, where this code swipes the card itself. It is
   * false for a swipe-in, where the card has already left the stack.
   */
  private void likeFeedUser(FeedUser feedUser, ImageView contentView, boolean disableSwipeOn) {
    withActivity(fragmentActivity -> handleLike(feedUser, disableSwipeOn, contentView, fragmentActivity));
  }

  /**
   * Users already interacted with are not sent again. Without approved media, or for a blocked
   * target, the like is refused. On the swipe path that refusal schedules an undo so the card
   * comes back, and on the button path the card is never swiped.
   */
  private void handleLike(FeedUser feedUser, boolean disableSwipeOn, ImageView contentView, FragmentActivity fragmentActivity) {
    User currentUser = UserDataManager.INSTANCE.getCachedUser();
    if (currentUser != null && feedUser != null) {
      if (!feedUser.isInteracted()) {
        if (currentUser.hasApprovedMedia()) {
          if (ArrayUtil.contains(currentUser.blockedUserIds, feedUser.id)) {
            TwineDialogHelper.showConfirmDialog(fragmentActivity, "", getString(R.string.tw_unblock_required),
                                                       v -> ((BaseTwineActivity) fragmentActivity).unblockUser(feedUser.id,
                                                                                                               feedUser.inboxUserId), null);
            if (!disableSwipeOn) {
              scheduleUndoCheck();
            }
            return;
          }

          if (disableSwipeOn) {
            binding.swipePlaceHolderView.doSwipe(true);
          }
          markUserSkipped(feedUser);
          TrackingScreenNames.screenName = "meet";
          Map<String, String> params = new HashMap<>();
          params.put("like_source", "like");
          ((BaseTwineActivity) fragmentActivity).sendInteraction(feedUser, params, "ALL_SCREEN");
          contentView.setImageResource(R.drawable.lottie_like_circle);
        } else {
          if (!disableSwipeOn) {
            scheduleUndoCheck();
          }
          showRequiredMediaSheet();
        }
      } else {
        // A user already interacted with is not sent again. The card is still swiped in for the
        // button path.
        if (disableSwipeOn) {
          binding.swipePlaceHolderView.doSwipe(true);
        }
      }
    }
  }

  /**
   * Each action has its own if check. SKIP marks the user and swipes the card out. SWIPED_OUT only
   * marks the user, since the card has already gone. LIKE and SWIPED_IN share handleLike but
   * differ in who performs the swipe.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(MeetCardFeedUser.MeetCardInteractEvent interactEvent) {
    if (interactEvent != null && interactEvent.getFeedUser() != null) {
      if (interactEvent.getAction() == MeetCardFeedUser.MeetCardInteractEvent.ACTION.REWIND) {
        requestRewind(interactEvent.getFeedUser());
      }

      if (interactEvent.getAction() == MeetCardFeedUser.MeetCardInteractEvent.ACTION.SKIP) {
        markUserSkipped(interactEvent.getFeedUser());
        swipeCurrentCard(false);
      }

      if (interactEvent.getAction() == MeetCardFeedUser.MeetCardInteractEvent.ACTION.MESSAGE) {
        openConversation(interactEvent.getFeedUser());
      }

      if (interactEvent.getAction() == MeetCardFeedUser.MeetCardInteractEvent.ACTION.LIKE) {
        likeFeedUser(interactEvent.getFeedUser(), interactEvent.getHeartImageView(), true);
      }

      if (interactEvent.getAction() == MeetCardFeedUser.MeetCardInteractEvent.ACTION.HI) {
        // Say-hi also passes the swipe-in image so sendInteraction can change its icon.
        sayHi(interactEvent.getFeedUser(), interactEvent.getHeartImageView(), interactEvent.ivSwipeIn);
      }

      if (interactEvent.getAction() == MeetCardFeedUser.MeetCardInteractEvent.ACTION.SWIPED_OUT) {
        markUserSkipped(interactEvent.getFeedUser());
      }

      if (interactEvent.getAction() == MeetCardFeedUser.MeetCardInteractEvent.ACTION.SWIPED_IN) {
        likeFeedUser(interactEvent.getFeedUser(), interactEvent.getHeartImageView(), false);
      }
    }
  }

  /**
   * Any filter change clears the cache and rebuilds the stack from page 1.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FeedUserFilterChanged filterChanged) {
    reloadAfterFilterChange();
  }

  /**
   * Rebuilds from the cache when any ad or promo card is stacked. Promo flags stay set, so promo
   * cards already shown are not added again by the rebuild.
   */
  @Override
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(PowerAccountUpdatedEvent powerAccountUpdatedEvent) {
    for (Object resolver : binding.swipePlaceHolderView.getAllResolvers()) {
      if (resolver instanceof MeetCardNative || resolver instanceof MeetCardRewardVideo || resolver instanceof MeetCardSaleEventCampaign
          || resolver instanceof MeetCardUpgradeAccount) {
        reloadCards();
        break;
      }
    }
  }

  /**
   * Rebuilds from the cache as soon as one stacked user appears in the liked id list; a single
   * match is enough, hence the break.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FeedUsersLikedEvent feedUsersLikedEvent) {
    for (Object resolver : binding.swipePlaceHolderView.getAllResolvers()) {
      if (resolver instanceof MeetCardFeedUser) {
        FeedUser feedUser = ((MeetCardFeedUser) resolver).getFeedUser();
        if (feedUser != null) {
          if (feedUsersLikedEvent.getFeedUserIds().contains(feedUser.id)) {
            reloadCards();
            break;
          }
        }
      }
    }
  }

  /**
   * Triggers only when the promo already shown no longer fits the sale state. For example, an
   * upgrade card was shown and a sale then became active. Both flags are cleared, and the stack is
   * rebuilt if such a card is still stacked, which lets the fitting promo be added.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(UserReloadedEvent userReloadedEvent) {
    boolean sale = TwineSessionManager.getInstance().isSaleEventActive();
    if ((sale && upgradeCardShown) || (!sale && saleCardShown)) {
      upgradeCardShown = false;
      saleCardShown = false;
      for (Object resolver : binding.swipePlaceHolderView.getAllResolvers()) {
        if (resolver instanceof MeetCardSaleEventCampaign || resolver instanceof MeetCardUpgradeAccount) {
          reloadCards();
          break;
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FeedSearchHiddenChanged feedSearchHiddenChanged) {
    // The tutorial check is retried when feed search becomes visible, because it is skipped while
    // search is hidden.
    if (!feedSearchHiddenChanged.isFeedSearchHidden()) {
      checkTutorial();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(InteractedUserEvent interactedUserEvent) {
    // Only the top card's user matters; events for other ids are ignored.
    if (currentFeedUser != null && currentFeedUser.id == interactedUserEvent.getUserId()) {
      // The current card is swiped in only once a like or say-hi for it is confirmed.
      if (interactedUserEvent.getInteractionInfo().getLiked() || interactedUserEvent.getInteractionInfo().getSaidHi()) {
        swipeCurrentCard(true);
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(RemoveFeedUserEvent removeFeedUserEvent) {
    // Only the current user's removal swipes the current card out. The card is also marked as not
    // undoable so it cannot be rewound.
    if (currentFeedUser != null && currentFeedUser.id == removeFeedUserEvent.getFeedUserId()) {
      // Searches the whole stack for the matching card, not only the top view, before blocking
      // undo for it.
      for (Object resolver : binding.swipePlaceHolderView.getAllResolvers()) {
        if (resolver instanceof MeetCardFeedUser) {
          FeedUser feedUser = ((MeetCardFeedUser) resolver).getFeedUser();
          if (feedUser != null && feedUser.id == removeFeedUserEvent.getFeedUserId()) {
            ((MeetCardFeedUser) resolver).setEnableForUndo(false);
            break;
          }
        }
      }

      swipeCurrentCard(false);
    }
  }

  /**
   * A reminder for the held user clears the undo target, so that user can no longer be rewound.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FeedUserRemindedEvent feedUserRemindedEvent) {
    BaseResolver restoreResolverOnUndo = binding.swipePlaceHolderView.getRestoreResolverOnUndo();
    if (restoreResolverOnUndo instanceof MeetCardFeedUser) {
      FeedUser feedUser = ((MeetCardFeedUser) restoreResolverOnUndo).getFeedUser();
      if (feedUser != null && feedUser.id == feedUserRemindedEvent.getUserId()) {
        binding.swipePlaceHolderView.setRestoreResolverOnUndo(null);
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(NewMatchedNotificationEvent newMatchedNotificationEvent) {
    // A match with the held user, on either side of the match, clears the undo target before any
    // rebuild, so reloadCards keeps the cleared value.
    BaseResolver restoreResolverOnUndo = binding.swipePlaceHolderView.getRestoreResolverOnUndo();
    if (restoreResolverOnUndo instanceof MeetCardFeedUser) {
      FeedUser feedUser = ((MeetCardFeedUser) restoreResolverOnUndo).getFeedUser();
      if (feedUser != null && (feedUser.id == newMatchedNotificationEvent.getUserId() || feedUser.id == newMatchedNotificationEvent.getMatchedUserId())) {
        binding.swipePlaceHolderView.setRestoreResolverOnUndo(null);
      }
    }

    // Rebuilds from the cache if either matched id is still somewhere in the stack.
    for (Object resolver : binding.swipePlaceHolderView.getAllResolvers()) {
      if (resolver instanceof MeetCardFeedUser) {
        FeedUser feedUser = ((MeetCardFeedUser) resolver).getFeedUser();
        if (feedUser != null) {
          if (feedUser.id == newMatchedNotificationEvent.getUserId() || feedUser.id == newMatchedNotificationEvent.getMatchedUserId()) {
            reloadCards();
            break;
          }
        }
      }
    }
  }

  /**
   * Rebuilds when a reward video card is stacked. rewardVideoShown stays true, so the rebuild does
   * not add another reward video card.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ReloadRewardVideoEvent reloadRewardVideoEvent) {
    for (Object resolver : binding.swipePlaceHolderView.getAllResolvers()) {
      if (resolver instanceof MeetCardRewardVideo) {
        reloadCards();
        break;
      }
    }
  }
}
