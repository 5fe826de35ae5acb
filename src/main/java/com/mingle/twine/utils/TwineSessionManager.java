package com.mingle.twine.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.mingle.DutchCupid.R;
import com.mingle.global.model.response.ActionTokenSettingResponse;
import com.mingle.global.room.GlobalDataBaseHelper;
import com.mingle.global.utils.ArrayUtil;
import com.mingle.global.utils.FileUtil;
import com.mingle.global.utils.Log;
import com.mingle.inbox.model.eventbus.net.InboxCreateUserEvent;
import com.mingle.inbox.model.response.CreateUserResponse;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.billing.BillingManager;
import com.mingle.twine.data.AppSharedPrefs;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.models.ChannelSettings;
import com.mingle.twine.models.CreditRule;
import com.mingle.twine.models.DiscountReward;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.IceBreakMessage;
import com.mingle.twine.models.Notification;
import com.mingle.twine.models.OnBoarding;
import com.mingle.twine.models.PhotoSetting;
import com.mingle.twine.models.RandomRewardStatus;
import com.mingle.twine.models.RewardAd;
import com.mingle.twine.models.SaleEventCampaign;
import com.mingle.twine.models.TwineSession;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.VerifyPhotoSize;
import com.mingle.twine.models.eventbus.ConsumeAfterPurchaseEvent;
import com.mingle.twine.models.eventbus.DiscountRandomRewardUpdateEvent;
import com.mingle.twine.models.eventbus.MyFanStatusChangedEvent;
import com.mingle.twine.models.eventbus.MyFansUpdatedEvent;
import com.mingle.twine.models.eventbus.PeopleILikedStatusChangedEvent;
import com.mingle.twine.models.eventbus.ResetAfterAddMediaEvent;
import com.mingle.twine.models.eventbus.ViewedMeStatusChangedEvent;
import com.mingle.twine.models.eventbus.WhoOnlineStatusChangedEvent;
import com.mingle.twine.models.requests.UploadMedia;
import com.mingle.twine.models.response.FeedUserResponse;
import com.mingle.twine.models.response.GetInboxUserIdResponse;
import com.mingle.twine.repository.AppRepository;
import com.mingle.twine.room.RoomDataBaseHelper;
import com.mingle.twine.utils.scheduler.SchedulerUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;
import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import timber.log.Timber;

public class TwineSessionManager {

  private BillingManager billingManager;
  private ArrayList<FeedUser> myFans = new ArrayList<>();
  private List<FeedUser> whoOnlineUsers = new ArrayList<>();
  private ArrayList<FeedUser> peopleILiked = new ArrayList<>();
  private ArrayList<FeedUser> viewedMeUsers = new ArrayList<>();
  private final Animation scaleOutAnimation = AnimationUtils.loadAnimation(
      TwineApplication.instance.getApplicationContext(), R.anim.scale_out);

  private static class Lazy {

    private final static TwineSessionManager instance = new TwineSessionManager();

    static TwineSessionManager getInstance() {
      return instance;
    }
  }

  private Handler handler;

  private final List<FeedUser> feedUsers = new ArrayList<>();
  private final MutableLiveData<List<FeedUser>> feedUsersLiveData = new MutableLiveData<>();

  private final List pendingList = new ArrayList<>();
  private boolean enabled = true;
  private RandomRewardStatus randomRewardStatus;
  private OnBoarding onBoarding;
  private final TwineSession session = new TwineSession(false, false, false, false);
  private final AtomicLong unreadCount = new AtomicLong();
  private final MutableLiveData<Long> unreadCountLiveData = new MutableLiveData<>();
  private List<IceBreakMessage> iceBreakMessages = new ArrayList<>();

  public static TwineSessionManager getInstance() {
    return Lazy.getInstance();
  }

  private void onMyFansLoaded(FeedUserResponse response) {
    if (!TwineUtils.isNullOrEmpty(response.getUsers())) {
      myFans = response.getUsers();
      EventBus.getDefault().post(new MyFansUpdatedEvent());
    }
  }

  public void fetchMyFans() {
    User user = UserDataManager.INSTANCE.getCachedUser();
    if (user != null) {
      AppRepository.getInstance()
          .getMyFans(user.id, null)
          .as(
              AutoDispose.autoDisposable(
                  AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get().getLifecycle(),
                      Lifecycle.Event.ON_DESTROY)))
          .subscribe(response -> onMyFansLoaded(response), Timber::d);
    }
  }

  public void addMyFans(ArrayList<FeedUser> arrayList) {
    myFans.addAll(arrayList);
    EventBus.getDefault().post(new MyFansUpdatedEvent());
  }

  public void setViewedMeUsers(ArrayList<FeedUser> viewedMeUsers) {
    this.viewedMeUsers = viewedMeUsers;
  }

  public void addViewedMeUsers(ArrayList<FeedUser> viewedMeUsers) {
    if (viewedMeUsers != null) {
      this.viewedMeUsers.addAll(viewedMeUsers);
    }
  }

  public void startNotificationCheck(final Activity activity) {
    if (activity == null) {
      return;
    }

    if (isSaleEventActive() || !isChannelFeatureActive()) {
      activity.runOnUiThread(() -> loadNotificationCount(activity));
    } else {
      activity.runOnUiThread(() -> loadUnreadCount(activity));
    }
    unreadCountLiveData.postValue(UserSharedPrefs.getInstance().getNotificationCount(activity));
  }

  private void loadNotificationCount(final Activity activity) {
    Single.fromCallable(RoomDataBaseHelper::getAllNotifications)
        .flatMap(
            new io.reactivex.functions.Function<List<Notification>, Single<Long>>() {

              @Override
              public Single<Long> apply(final List<Notification> notifications) {
                return Single.fromCallable(() -> {
                  List<Notification> loadNotifications = new ArrayList<>();
                  for (Notification notification : notifications) {
                    if (getInstance().isChannelFeatureActive()) {
                      loadNotifications.add(notification);
                    } else if (notification.data == null
                        || !"who_viewed_me".equalsIgnoreCase(notification.data.type)) {
                      loadNotifications.add(notification);
                    }
                  }
                  long unreadCount = loadNotifications.size();
                  UserSharedPrefs.getInstance().setNotificationCount(activity, unreadCount);
                  return unreadCount;
                });
              }
            }).compose(SchedulerUtils.applySchedulers())
        .as(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get().getLifecycle(),
                    Lifecycle.Event.ON_DESTROY)))
        .subscribe(unreadCount -> onUnreadCountLoaded(unreadCount), Log::errorThrowable);
  }

  private void onUnreadCountLoaded(Long unreadCount) {
    this.unreadCount.getAndSet(unreadCount);
    unreadCountLiveData.postValue(unreadCount);
  }

  private void loadUnreadCount(final Activity activity) {
    Single.fromCallable(() -> {
      long count = RoomDataBaseHelper.getCount();
      UserSharedPrefs.getInstance().setNotificationCount(activity, count);
      return count;
    }).compose(SchedulerUtils.applySchedulers())
        .as(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get().getLifecycle(),
                    Lifecycle.Event.ON_DESTROY)))
        .subscribe(unreadCount -> onNotificationCountLoaded(unreadCount), Log::errorThrowable);
  }

  private void onNotificationCountLoaded(Long unreadCount) {
    this.unreadCount.getAndSet(unreadCount);
    unreadCountLiveData.postValue(unreadCount);
  }

  public void incrementUnreadCount(Context context) {
    long unreadCount = this.unreadCount.incrementAndGet();
    unreadCountLiveData.postValue(unreadCount);
    UserSharedPrefs.getInstance().setNotificationCount(context, unreadCount);
  }

  public void decrementUnreadCount(Context context) {
    long unreadCount = this.unreadCount.decrementAndGet();
    unreadCountLiveData.postValue(unreadCount);
    UserSharedPrefs.getInstance().setNotificationCount(context, unreadCount);
  }

  public void resetUnreadCount(Context context) {
    unreadCount.set(0L);
    unreadCountLiveData.setValue(0L);
    UserSharedPrefs.getInstance().setNotificationCount(context, 0L);
  }

  public List<FeedUser> getWhoOnlineUsers() {
    return whoOnlineUsers;
  }

  public LiveData<List<FeedUser>> getFeedUsersLiveData() {
    return feedUsersLiveData;
  }

  public void setEnabled(boolean enable) {
    this.enabled = enable;
  }

  private void onFeedUsersLoaded(ArrayList<FeedUser> response) {
    feedUsers.clear();
    if (!TwineUtils.isNullOrEmpty(response)) {
      feedUsers.addAll(response);
      feedUsersLiveData.setValue(Collections.unmodifiableList(feedUsers));
    } else {
      feedUsersLiveData.setValue(Collections.emptyList());
    }
  }

  private void onFeedUsersError(boolean clearFeedUsers, Throwable throwable) {
    if (clearFeedUsers) {
      feedUsersLiveData.setValue(null);
    }
  }

  public void fetchPeopleILiked(boolean clearFeedUsers) {
    AppRepository.getInstance()
        .getFeedUsers()
        .as(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get().getLifecycle(),
                    Lifecycle.Event.ON_DESTROY)))
        .subscribe(usersResponse -> onFeedUsersLoaded(usersResponse),
            throwable -> onFeedUsersError(clearFeedUsers, throwable));
  }

  public Calendar getNextDayCalendar() {
    Calendar nextDayCalendar = Calendar.getInstance();
    nextDayCalendar.add(Calendar.DATE, 1);
    nextDayCalendar.set(Calendar.HOUR_OF_DAY, 0);
    nextDayCalendar.set(Calendar.MINUTE, 0);
    nextDayCalendar.set(Calendar.SECOND, 1);
    return nextDayCalendar;
  }

  public Calendar getNextMonthCalendar() {
    Calendar nextDayCalendar = Calendar.getInstance();
    nextDayCalendar.add(Calendar.MONTH, 1);
    nextDayCalendar.set(Calendar.DAY_OF_MONTH, 0);
    nextDayCalendar.set(Calendar.HOUR_OF_DAY, 0);
    nextDayCalendar.set(Calendar.MINUTE, 0);
    nextDayCalendar.set(Calendar.SECOND, 1);
    return nextDayCalendar;
  }

  public void addPeopleILiked(ArrayList<FeedUser> feedUsers) {
    for (FeedUser feedUser : feedUsers) {
      if (!peopleILiked.contains(feedUser)) {
        peopleILiked.add(feedUser);
      }
    }
  }

  public List getPendingList() {
    return pendingList;
  }

  public void initBilling(Application application,
      BillingManager.BillingUpdatesListener billingUpdatesListener) {
    this.billingManager = new BillingManager(application, billingUpdatesListener);
  }

  public void refreshBillingPurchases() {
    if (billingManager != null && billingManager.isConnected()) {
      billingManager.refreshPurchases();
    }
  }

  public void onConsumeAfterPurchase(ConsumeAfterPurchaseEvent event) {
    if (billingManager != null && billingManager.isConnected()) {
      if (event != null && event.token != null) {
        if (event.isConsumable) {
          billingManager.consume(event.token);
        } else {
          billingManager.acknowledgePurchase(event.token);
        }
      }
    }
  }

  public void shareInviteLink(final User user) {
    Context context = TwineApplication.instance;
    String userId = user != null ? String.valueOf(user.id) : "0";
    // generate a share link with title and description
    BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
        .setCanonicalIdentifier("jsh/invitefriends")
        .setTitle(context.getString(R.string.tw_app_name))
        .setContentDescription(context.getString(R.string.tw_invite_your_friends_share_on_branch_io))
        .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
        .setContentMetadata(
            new ContentMetadata().addCustomMetadata("channel_metadata", "com.mingle.DutchCupid"));
    LinkProperties linkProperties = new LinkProperties()
        .setChannel("facebook").setFeature("sharing")
        .addControlParameter("inviteeID", userId);
    branchUniversalObject.generateShortUrl(context, linkProperties, (url, error) -> {
      if (error == null && !TextUtils.isEmpty(url) && user != null) {
        user.branchioUrl = url;
      }
    });
  }

  public void shareInviteLinkWithId(final User user) {
    Context context = TwineApplication.instance;
    String userId = user != null ? String.valueOf(user.id) : "0";
    // generate a share link with title and description
    BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
        .setCanonicalIdentifier("jsh/invitefriends")
        .setTitle(context.getString(R.string.tw_app_name))
        .setContentDescription(context.getString(R.string.tw_invite_your_friends_share_on_branch_io))
        .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
        .setContentMetadata(
            new ContentMetadata().addCustomMetadata("channel_metadata", "com.mingle.DutchCupid"));
    LinkProperties linkProperties = new LinkProperties()
        .setChannel("facebook").setFeature("sharing")
        .addControlParameter("inviteeID", userId)
        .setCampaign(userId);
    branchUniversalObject
        .generateShortUrl(context, linkProperties, (url, error) -> onBranchUrlGenerated(user, url, error));
  }

  private void onBranchUrlGenerated(User user, String url, BranchError e) {
    if (e == null && !TextUtils.isEmpty(url) && user != null) {
      user.branchioUrl = url;
    } else {
      shareInviteLink(user);
    }
  }

  public void setPendingList(List pendingList) {
    if (!CollectionUtils.isEmpty(pendingList)) {
      this.pendingList.clear();
      this.pendingList.addAll(pendingList);
    }
  }

  public void setMyFans(ArrayList<FeedUser> myFans) {
    this.myFans = myFans;
    EventBus.getDefault().post(new MyFansUpdatedEvent());
  }

  private void sendCreateUserSuccess(int inboxUserId) {
    InboxCreateUserEvent event = new InboxCreateUserEvent();
    CreateUserResponse data = new CreateUserResponse();
    data.setInboxUserId(inboxUserId);
    event.setResponse(data);
    event.setStatus("success");
    EventBus.getDefault().post(event);
  }

  public void checkInboxUser(final int tryCount) {
    if (tryCount < 3) {
      final User user = UserDataManager.INSTANCE.getCachedUser();
      if (user != null) {
        if (user.inboxUserId == 0) {
          AppRepository.getInstance().getInboxUserId(user.id)
              .as(
                  AutoDispose.autoDisposable(
                      AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get().getLifecycle(),
                          Lifecycle.Event.ON_DESTROY)))
              .subscribe(response -> onInboxUserIdLoaded(tryCount, response),
                  throwable -> onInboxUserIdError(tryCount, throwable));
        } else {
          sendCreateUserSuccess(user.inboxUserId);
        }
      }
    } else {
      InboxCreateUserEvent event = new InboxCreateUserEvent();
      event.setStatus("failed");
      EventBus.getDefault().post(event);
    }
  }

  private void onInboxUserIdLoaded(int tryCount, GetInboxUserIdResponse response) {
    if (response == null || response.getInboxUserId() == 0) {
      scheduleInboxRetry(tryCount);
    } else {
      sendCreateUserSuccess(response.getInboxUserId());
    }
  }

  private void onInboxUserIdError(int tryCount, Throwable throwable) {
    scheduleInboxRetry(tryCount);
  }

  private void scheduleInboxRetry(final int tryCount) {
    if (handler == null) {
      handler = new Handler(Looper.getMainLooper());
    }

    handler.postDelayed(() -> retryInboxUser(tryCount), 500);
  }

  private void retryInboxUser(final int tryCount) {
    int counter = tryCount + 1;
    checkInboxUser(counter);
  }

  // get reward amount from user's channel settings
  public int getRewardAmount() {
    int amount = 0;
    User user = UserDataManager.INSTANCE.getCachedUser();
    if (user != null) {
      ChannelSettings channelSettings = user.channelSetting;
      if (channelSettings != null && channelSettings.getCreditRules != null) {
        CreditRule creditRule = user.isFemaleSeekingMen()
            ? channelSettings.getCreditRules.female : channelSettings.getCreditRules.others;
        if (creditRule != null) {
          RewardAd rewardAd = creditRule.rewardAd;
          return rewardAd != null ? rewardAd.amount : amount;
        }
      }
    }
    return amount;
  }

  public void setPeopleILiked(ArrayList<FeedUser> feedUsers) {
    peopleILiked = feedUsers;
  }

  public void clearPeopleILiked() {
    if (peopleILiked != null) {
      peopleILiked.clear();
    }
  }

  public void setWhoOnlineUsers(List<FeedUser> users) {
    User user = UserDataManager.INSTANCE.getCachedUser();
    if (user != null) {
      Iterator<FeedUser> it = users.iterator();
      while (it.hasNext()) {
        FeedUser feedUser = it.next();
        // remove users who are blocked
        if (ArrayUtil.contains(user.blockedUserIds, feedUser.id)) {
          it.remove();
        }
      }
    }
    this.whoOnlineUsers = users;
  }

  public void addWhoOnlineUsers(List<FeedUser> users) {
    User user = UserDataManager.INSTANCE.getCachedUser();
    if (user != null) {
      Iterator<FeedUser> it = users.iterator();
      while (it.hasNext()) {
        FeedUser feedUser = it.next();
        // remove users who are blocked
        if (ArrayUtil.contains(user.blockedUserIds, feedUser.id)) {
          it.remove();
        }
      }
      whoOnlineUsers.addAll(users);
    }
  }

  public ArrayList<FeedUser> getMyFans() {
    return myFans;
  }

  public ArrayList<FeedUser> getPeopleILiked() {
    return peopleILiked;
  }

  public ArrayList<FeedUser> getViewedMeUsers() {
    return viewedMeUsers;
  }

  public void clearViewedMeUsers() {
    if (viewedMeUsers == null) {
      viewedMeUsers = new ArrayList<>();
    }
    viewedMeUsers.clear();
  }

  public void clearUserLists() {
    if (viewedMeUsers != null) {
      viewedMeUsers.clear();
    }

    if (myFans != null) {
      myFans.clear();
    }

    pendingList.clear();
    feedUsers.clear();
    randomRewardStatus = null;
  }

  public void clearRoomDatabase() {
    RoomDataBaseHelper.deleteExpired();
  }

  public RandomRewardStatus getRandomRewardStatus() {
    return randomRewardStatus;
  }

  public void markRandomRewardViewed() {
    if (randomRewardStatus != null && !randomRewardStatus.isRead()) {
      randomRewardStatus.setRead(true);
      UserSharedPrefs.getInstance()
          .setRandomRewardStatus(TwineApplication.instance,
              new Gson().toJson(randomRewardStatus));
      EventBus.getDefault().post(new DiscountRandomRewardUpdateEvent());
    }
  }

  public void markRandomRewardClaimed() {
    if (randomRewardStatus != null && !randomRewardStatus.isDeleted()) {
      randomRewardStatus.setDeleted(true);
      UserSharedPrefs.getInstance()
          .setRandomRewardStatus(TwineApplication.instance,
              new Gson().toJson(randomRewardStatus));
      EventBus.getDefault().post(new DiscountRandomRewardUpdateEvent());
    }
  }

  public void loadRandomRewardStatus(Context context) {
    String randomRewardEventStatus =
        UserSharedPrefs.getInstance().getRandomRewardStatus(context);
    if (TextUtils.isEmpty(randomRewardEventStatus)) {
      DiscountReward discountReward = null;
      User user = UserDataManager.INSTANCE.getCachedUser();
      if (user != null) {
        discountReward = user.getRandomRewardDiscount();
      }
      if (discountReward != null) {
        randomRewardStatus = new RandomRewardStatus(discountReward, false, false);

        UserSharedPrefs.getInstance()
            .setRandomRewardStatus(context,
                new Gson().toJson(randomRewardStatus));
      }
    } else {
      randomRewardStatus = new Gson().fromJson(randomRewardEventStatus, RandomRewardStatus.class);
    }
  }

  public void setOnBoarding(OnBoarding onBoarding) {
    this.onBoarding = onBoarding;
  }

  public OnBoarding getOnBoarding() {
    return onBoarding;
  }

  public LiveData<Long> getUnreadCountLiveData() {
    return unreadCountLiveData;
  }

  /**
   * Ice breakers fetched once per session; empty until the first fetch.
   */
  public List<IceBreakMessage> getIceBreakMessages() {
    return iceBreakMessages;
  }

  public void setIceBreakMessages(List<IceBreakMessage> iceBreakMessages) {
    this.iceBreakMessages = iceBreakMessages != null ? iceBreakMessages : new ArrayList<>();
  }

  public void cancelPendingCallbacks() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
  }

  public TwineSession getSession() {
    return session;
  }

  public void markSessionFlagOne() {
    session.setFlagOne(true);
  }

  public void markSessionFlagTwo() {
    session.setFlagTwo(true);
  }

  public void markSessionFlagThree() {
    session.setFlagThree(true);
  }

  public boolean hasSessionFlagOne() {
    return session.isFlagOne();
  }

  public boolean hasSessionFlagTwo() {
    return session.isFlagTwo();
  }

  public boolean hasSessionFlagThree() {
    return session.isFlagThree();
  }

  public void saveUser(FeedUser user, boolean checkForDup) {
    if (user != null) {
      if (checkForDup) {
        saveUserToCache(user);
      } else {
        RoomDataBaseHelper.saveFeedUserAsync(user);
      }
    }
  }

  public void saveUserToCache(final FeedUser user) {
    if (user != null) {
      // a temporary object is merged into the stored user first
      if (user.isTempObject) {
        Single.fromCallable(
            () -> RoomDataBaseHelper.getFeedUser(String.valueOf(user.id)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .as(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get().getLifecycle(),
                        Lifecycle.Event.ON_DESTROY)))
            .subscribe(
                dbUser -> onTempUserLoaded(user, dbUser), Timber::d);
      } else {
        user.cacheTime = System.currentTimeMillis();
        RoomDataBaseHelper.saveFeedUserAsync(user);
      }
    }
  }

  public void saveUserToDatabase(final FeedUser user) {
    if (user != null) {
      // a temporary object is merged into the stored user first
      if (user.isTempObject) {
        Single.fromCallable(
            () -> RoomDataBaseHelper.getFeedUser(String.valueOf(user.id)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .as(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get().getLifecycle(),
                        Lifecycle.Event.ON_DESTROY)))
            .subscribe(
                dbUser -> onTempUserLoadedForUpdate(user, dbUser), Timber::d);
      } else {
        user.cacheTime = System.currentTimeMillis();
        RoomDataBaseHelper.saveFeedUser(user);
      }
    }
  }

  private void onTempUserLoadedForUpdate(FeedUser originalUser, FeedUser dbUser) {
    copyUserFields(dbUser, originalUser);
  }

  public void copyUserFieldsToDatabase(FeedUser destUser, FeedUser sourceUser) {
    if (destUser != null && sourceUser != null) {
      destUser.setLastSeen(sourceUser.getLastSeen());
      destUser.setOnline(sourceUser.isOnline());
      destUser.isFlagged = sourceUser.isFlagged;
      destUser.isWatched = sourceUser.isWatched;
      destUser.isMatched = sourceUser.isMatched;
      destUser.setLikeState(sourceUser.getLikeState());
      destUser.cacheTime = System.currentTimeMillis();
      RoomDataBaseHelper.saveFeedUser(destUser);
    }
  }

  private void onTempUserLoaded(FeedUser feedUser, FeedUser dbUser) {
    // copy the new data into the db object before saving it
    copyUserFields(dbUser, feedUser);
  }

  private void copyUserFields(FeedUser destUser, FeedUser sourceUser) {
    if (destUser != null && sourceUser != null) {
      destUser.setLastSeen(sourceUser.getLastSeen());
      destUser.setOnline(sourceUser.isOnline());
      destUser.isFlagged = sourceUser.isFlagged;
      destUser.isWatched = sourceUser.isWatched;
      destUser.isMatched = sourceUser.isMatched;
      destUser.setLikeState(sourceUser.getLikeState());
      destUser.cacheTime = System.currentTimeMillis();
      RoomDataBaseHelper.saveFeedUserAsync(destUser);
    }
  }

  public void refreshUserInLists(FeedUser updatedUser) {
    Completable.fromAction(() -> updateUserInLists(updatedUser))
        .subscribeOn(Schedulers.computation()).subscribe();
  }

  private void updateUserInLists(FeedUser updatedUser) {
    if (!CollectionUtils.isEmpty(viewedMeUsers)) {
      for (FeedUser user : viewedMeUsers) {
        if (user.id == updatedUser.id) {
          user.setOnline(updatedUser.isOnline());
          user.setLastSeen(updatedUser.getLastSeen());
          EventBus.getDefault().post(new ViewedMeStatusChangedEvent(updatedUser));
          break;
        }
      }
    }

    if (!CollectionUtils.isEmpty(myFans)) {
      for (FeedUser user : myFans) {
        if (user.id == updatedUser.id) {
          user.setOnline(updatedUser.isOnline());
          user.setLastSeen(updatedUser.getLastSeen());
          EventBus.getDefault().post(new MyFanStatusChangedEvent(updatedUser));
          break;
        }
      }
    }

    if (!CollectionUtils.isEmpty(whoOnlineUsers)) {
      for (FeedUser user : whoOnlineUsers) {
        if (user.id == updatedUser.id) {
          user.setOnline(updatedUser.isOnline());
          user.setLastSeen(updatedUser.getLastSeen());
          EventBus.getDefault().post(new WhoOnlineStatusChangedEvent(updatedUser));
          break;
        }
      }
    }

    if (!CollectionUtils.isEmpty(peopleILiked)) {
      for (FeedUser user : peopleILiked) {
        if (user.id == updatedUser.id) {
          user.setOnline(updatedUser.isOnline());
          user.setLastSeen(updatedUser.getLastSeen());
          EventBus.getDefault().post(new PeopleILikedStatusChangedEvent(updatedUser));
          break;
        }
      }
    }

    if (!CollectionUtils.isEmpty(feedUsers)) {
      for (FeedUser user : feedUsers) {
        if (user.id == updatedUser.id) {
          user.setOnline(updatedUser.isOnline());
          user.setLastSeen(updatedUser.getLastSeen());
          feedUsersLiveData.postValue(Collections.unmodifiableList(feedUsers));
          break;
        }
      }
    }
  }

  public void markUsersOnlineAsync(List<Integer> userIds) {
    Completable.fromAction(() -> markUsersOnline(userIds))
        .subscribeOn(Schedulers.computation()).subscribe();
  }

  private void markUsersOnline(List<Integer> userIds) {
    for (int id: userIds) {
      // check if in viewed me list and update online
      if (!CollectionUtils.isEmpty(viewedMeUsers)) {
        for (FeedUser user : viewedMeUsers) {
          if (user.id == id) {
            user.setOnline(true);
            break;
          }
        }
      }
      // check if in my fans list and update online
      if (!CollectionUtils.isEmpty(myFans)) {
        for (FeedUser user : myFans) {
          if (user.id == id) {
            user.setOnline(true);
            break;
          }
        }
      }
      // check if in who's online list and update online
      if (!CollectionUtils.isEmpty(whoOnlineUsers)) {
        for (FeedUser user : whoOnlineUsers) {
          if (user.id == id) {
            user.setOnline(true);
            break;
          }
        }
      }
      // check if in people I liked list and update online
      if (!CollectionUtils.isEmpty(peopleILiked)) {
        for (FeedUser user : peopleILiked) {
          if (user.id == id) {
            user.setOnline(true);
            break;
          }
        }
      }
      // check if in feed user's list and update online
      if (!CollectionUtils.isEmpty(feedUsers)) {
        for (FeedUser user : feedUsers) {
          if (user.id == id) {
            user.setOnline(true);
            feedUsersLiveData.postValue(Collections.unmodifiableList(feedUsers));
            break;
          }
        }
      }
    }
  }

  public void markUsersAsSeen() {
    if (!CollectionUtils.isEmpty(viewedMeUsers)) {
      for (FeedUser user : viewedMeUsers) {
        user.setViewed(true);
        user.setRead(true);
      }
    }
    if (!CollectionUtils.isEmpty(myFans)) {
      for (FeedUser user : myFans) {
        user.setViewed(true);
        user.setRead(true);
      }
    }
  }

  public boolean removeViewedMeUser(int toUserId) {
    if (!CollectionUtils.isEmpty(viewedMeUsers)) {
      Iterator<FeedUser> iterator = viewedMeUsers.iterator();
      while (iterator.hasNext()) {
        FeedUser feedUser = iterator.next();
        if (feedUser.id == toUserId) {
          iterator.remove();
          return true;
        }
      }
    }
    return false;
  }

  public boolean removeWhoOnlineUser(int toUserId) {
    if (!CollectionUtils.isEmpty(whoOnlineUsers)) {
      Iterator<FeedUser> iterator = whoOnlineUsers.iterator();
      while (iterator.hasNext()) {
        FeedUser feedUser = iterator.next();
        if (feedUser.id == toUserId) {
          iterator.remove();
          return true;
        }
      }
    }
    return false;
  }

  public boolean removePeopleILiked(int toUserId) {
    if (!CollectionUtils.isEmpty(peopleILiked)) {
      Iterator<FeedUser> iterator = peopleILiked.iterator();
      while (iterator.hasNext()) {
        FeedUser feedUser = iterator.next();
        if (feedUser.id == toUserId) {
          iterator.remove();
          return true;
        }
      }
    }
    return false;
  }

  public boolean removeMyFan(int toUserId) {
    if (!CollectionUtils.isEmpty(myFans)) {
      Iterator<FeedUser> iterator = myFans.iterator();
      while (iterator.hasNext()) {
        FeedUser feedUser = iterator.next();
        if (feedUser.id == toUserId) {
          iterator.remove();
          return true;
        }
      }
    }
    return false;
  }

  public void removeFeedUser(int toUserId) {
    if (!CollectionUtils.isEmpty(feedUsers)) {
      Iterator<FeedUser> iterator = feedUsers.iterator();
      while (iterator.hasNext()) {
        FeedUser feedUser = iterator.next();
        if (feedUser.id == toUserId) {
          iterator.remove();
          feedUsersLiveData.setValue(Collections.unmodifiableList(feedUsers));
          break;
        }
      }
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isTestMode() {
    return false;
  }

  public Animation getScaleOutAnimation() {
    return scaleOutAnimation;
  }

  public boolean hasReachedCreditLimit() {
    User user = UserDataManager.INSTANCE.getCachedUser();
    if (user != null) {
      ChannelSettings channelSettings = user.channelSetting;
      if (channelSettings != null && channelSettings.getCreditRules != null) {
        CreditRule creditRule = user.isFemaleSeekingMen()
            ? channelSettings.getCreditRules.female : channelSettings.getCreditRules.others;
        if (creditRule != null) {
          if (user.getCredits() >= creditRule.limit) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public boolean isChannelFeatureActive() {
    User user = UserDataManager.INSTANCE.getCachedUser();
    if (user != null) {
      ChannelSettings channelSettings = user.channelSetting;
      if (channelSettings != null) {
        return channelSettings.isWhoViewedMeEnabled();
      }
    }
    return false;
  }

  public boolean isChannelFeatureEnabled() {
    User user = UserDataManager.INSTANCE.getCachedUser();
    if (user != null) {
      ChannelSettings channelSettings = user.channelSetting;
      if (channelSettings != null) {
        return channelSettings.isAboutMeGeneratorEnabled();
      }
    }
    return false;
  }

  public boolean isChannelFeatureVisible() {
    User user = UserDataManager.INSTANCE.getCachedUser();
    if (user != null) {
      ChannelSettings channelSettings = user.channelSetting;
      if (channelSettings != null) {
        return channelSettings.isIcebreakerGeneratorEnabled();
      }
    }
    return false;
  }

  public boolean isSaleEventActive() {
    SaleEventCampaign saleEventCampaign = getSaleEventCampaign();
    return saleEventCampaign != null && saleEventCampaign.isNotExpired();
  }

  public SaleEventCampaign getSaleEventCampaign() {
    User user = UserDataManager.INSTANCE.getCachedUser();
    return user != null ? user.saleEventCampaign : null;
  }

  public boolean isRewardReminderActive(Context context, int userId) {
    long rewardReminderTime =
        AppSharedPrefs.getInstance().getSaleEventNextShowTime(context, userId);
    return rewardReminderTime > Calendar.getInstance().getTimeInMillis();
  }

  public void setNextRewardTime(Context context, int userId) {
    Calendar nextDayCalendar = getNextDayCalendar();
    AppSharedPrefs.getInstance()
        .setSaleEventNextShowTime(context, userId, nextDayCalendar.getTimeInMillis());
  }

  public PhotoSetting getPhotoSetting() {
    User user = UserDataManager.INSTANCE.getCachedUser();
    if (user != null) {
      PhotoSetting photoSetting = user.photoSetting;
      if (photoSetting != null) {
        return photoSetting;
      }
    }
    return new PhotoSetting(1080, 1920, new VerifyPhotoSize(1080, 1920));
  }

  public BillingManager getBillingManager() {
    return billingManager;
  }

  public Completable getForgotPasswordLink() {
    return Completable.create(emitter -> {

      Context context = TwineApplication.instance;

      // generate a forgot password link
      BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
          .setCanonicalIdentifier("jsh/forgotpassword")
          .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
          .setContentMetadata(
              new ContentMetadata().addCustomMetadata("channel_metadata", "com.mingle.DutchCupid"));
      LinkProperties linkProperties = new LinkProperties()
          .setFeature("forgot_password")
          .addControlParameter("app_name", "dutchcupid")
          .setCampaign("forgot_password");
      branchUniversalObject
          .generateShortUrl(context, linkProperties, (url, error) -> emitter.onComplete());
    });
  }

  public Single<ActionTokenSettingResponse> fetchActionTokenSettings() {
    return Single.fromCallable(() -> {
      ActionTokenSettingResponse actionTokenSettingResponse =
          GlobalDataBaseHelper.getActionTokenSetting(TwineApplication.instance.getApplicationContext());
      return actionTokenSettingResponse == null
          ? new ActionTokenSettingResponse(new ArrayList<>(), "")
          : actionTokenSettingResponse;
    }).flatMap(new Function<ActionTokenSettingResponse, SingleSource<? extends ActionTokenSettingResponse>>() {
      @Override
      public SingleSource<? extends ActionTokenSettingResponse> apply(
          final ActionTokenSettingResponse oldResponse) {
        return AppRepository.getInstance()
            .getActionTokenSettings(oldResponse).map(new Function<ActionTokenSettingResponse, ActionTokenSettingResponse>() {
              @Override
              public ActionTokenSettingResponse apply(
                  ActionTokenSettingResponse actionTokenSettingResponse) {
                if (TwineUtils.isNullOrEmpty(actionTokenSettingResponse.getSettings())) {
                  return oldResponse;
                }
                GlobalDataBaseHelper.saveActionTokenSetting(TwineApplication.instance.getApplicationContext(),
                    actionTokenSettingResponse, oldResponse);
                if (TwineApplication.instance.getRetrofitHelperInstance() != null
                    && TwineApplication.instance.getRetrofitHelperInstance().getActionTokenManager() != null) {
                  TwineApplication.instance.getRetrofitHelperInstance().getActionTokenManager().reloadSettings();
                }
                if (TwineApplication.instance.getInboxServiceOrConnect() != null) {
                  TwineApplication.instance.getInboxServiceOrConnect().reloadActionTokens();
                }
                return actionTokenSettingResponse;
              }
            })
            .compose(SchedulerUtils.<ActionTokenSettingResponse>applySchedulers());
      }
    });
  }

  public void disposeBilling() {
    if (billingManager != null) {
      billingManager.setUpdatesListener(null);
      billingManager = null;
    }
  }

  // check photo for nudity, then upload it
  public void uploadPhotoWithNudityCheck(final AppCompatActivity activity, final String mfrId,
      String photoFilePath) {
    final Context appContext = activity.getApplicationContext();
    // First compress image to required resolution
    Observable.fromCallable(
        // compress image, fall back to the original file
        () -> {
          String finalFilePath = FileUtil.resizeImage(appContext,
              photoFilePath,
              TwineSessionManager.getInstance().getPhotoSetting().getMaxWidth(),
              TwineSessionManager.getInstance().getPhotoSetting().getMaxHeight());
          if (!TextUtils.isEmpty(finalFilePath)) {
            return finalFilePath;
          }
          return photoFilePath;
        })
        .subscribeOn(Schedulers.computation())
        .compose(SchedulerUtils.applySchedulers())
        .as(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get()
                        .getLifecycle(),
                    Lifecycle.Event.ON_DESTROY))
        )
        .subscribe(
            filePath -> {
              try {
                MlKitDetector.INSTANCE.scanPhotos(activity, Collections.singletonList(
                    new Pair<>(mfrId, filePath)), 0.85f)
                    .compose(SchedulerUtils.applySchedulers())
                    .as(
                        AutoDispose.autoDisposable(
                            AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner
                                    .get().getLifecycle(),
                                Lifecycle.Event.ON_DESTROY))).subscribe(imageWrapperList -> {
                  for (MLImageWrapper wrapper : imageWrapperList) {
                    if (wrapper.isNudge()) {
                      String title = activity.getString(R.string.tw_warning);
                      String message =
                          activity.getString(R.string.tw_warning_photo_nudity);
                      TwineDialogHelper
                          .showSimpleDialog(activity,
                              title,
                              message, null);
                    } else {
                      // upload photo to Twine
                      Observable.fromCallable(() -> {
                            // create upload model
                            File uploadFile = new File(filePath);
                            UploadMedia uploadMedia = new UploadMedia(appContext);
                            uploadMedia.setName((String) wrapper.getPhotoInfo().getFirst());
                            uploadMedia.setFileType(FileUtil.getFileType(uploadFile));
                            uploadMedia.setFileSize(uploadFile.length());
                            return uploadMedia;
                          }).subscribeOn(Schedulers.computation())
                          .observeOn(Schedulers.io())
                          .flatMapSingle(media -> AppRepository.getInstance().uploadPhoto(media))
                          .as(
                              AutoDispose.autoDisposable(
                                  AndroidLifecycleScopeProvider.from(
                                      ProcessLifecycleOwner.get()
                                          .getLifecycle(),
                                      Lifecycle.Event.ON_DESTROY)))
                          .subscribe(photoResponse -> {
                            User user = UserDataManager.INSTANCE.getCachedUser();
                            if (user != null && photoResponse.getPreSignedPost() != null
                                && photoResponse.getPhoto() != null) {
                              UserPhoto userPhoto = photoResponse.getPhoto();
                              ArrayList<UserPhoto> userPhotoArrayList = user.photos;
                              if (userPhotoArrayList == null) {
                                userPhotoArrayList = new ArrayList<>();
                                user.photos = userPhotoArrayList;
                              }
                              userPhoto.photoStatus = "unapproved";
                              userPhoto.localUrl = filePath;
                              userPhotoArrayList.add(userPhoto);
                              TwineApplication.instance.uploadPhoto(userPhoto, filePath,
                                  photoResponse.getPreSignedPost());
                              EventBus.getDefault().post(new ResetAfterAddMediaEvent());
                            }
                          }, throwable -> {
                            if (throwable instanceof HttpException) {
                              TwineUtils.showHttpError(activity, throwable);
                            } else {
                              TwineDialogHelper
                                  .showCommonErrorDialog(appContext, "Failed to upload photo: " + throwable.getMessage(),
                                      null);
                              FirebaseCrashlytics.getInstance().recordException(
                                  new Exception("PublishPhoto", throwable));
                            }
                          });
                    }
                  }
                }, throwable -> {
                  TwineDialogHelper.showCommonErrorDialog(appContext,
                      "Failed to upload photo: " + throwable.getMessage(), null);
                  FirebaseCrashlytics.getInstance().recordException(
                      new Exception("PublishPhoto", throwable));
                });
              } catch (Throwable t) {
                Timber.d(t);
              }
            });
  }

  // check video for nudity, then upload it
  public void uploadVideoWithNudityCheck(final Activity activity, final String mfrId,
      final String videoFilePath) {
    final Context appContext = activity.getApplicationContext();
    Completable.fromAction(
        () -> {
          // first check nudity detection
          if (activity instanceof BaseTwineActivity) {
            activity.runOnUiThread(() -> ((BaseTwineActivity) activity).showProgressDialog(false));
          }
          MlKitDetector.INSTANCE.scanVideo(videoFilePath, 0.85f,
              (nudityDetected, score, info) -> {
                if (nudityDetected) {
                  String title = appContext.getString(R.string.tw_warning);
                  String message = appContext.getString(R.string.tw_warning_video_nudity);
                  TwineDialogHelper.showSimpleDialog(activity, title, message, null);
                } else {
                  // upload video to Twine
                  activity.runOnUiThread(() -> Observable.fromCallable(() -> {
                        // create upload model
                        File uploadFile = new File(videoFilePath);
                        UploadMedia uploadMedia = new UploadMedia(appContext);
                        uploadMedia.setName(mfrId);
                        uploadMedia.setFileType(FileUtil.getFileType(uploadFile));
                        uploadMedia.setFileSize(uploadFile.length());
                        return uploadMedia;
                      }).subscribeOn(Schedulers.computation()).observeOn(Schedulers.io())
                      .flatMapSingle(media -> AppRepository.getInstance().uploadVideo(media))
                      .as(
                          AutoDispose.autoDisposable(
                              AndroidLifecycleScopeProvider.from(
                                  ProcessLifecycleOwner.get()
                                      .getLifecycle(),
                                  Lifecycle.Event.ON_DESTROY)))
                      .subscribe(videoResponse -> {
                        User user = UserDataManager.INSTANCE.getCachedUser();
                        if (user != null && videoResponse != null && videoResponse.getVideo() != null
                            && videoResponse.getPreSignedPost() != null) {
                          UserVideo userVideo = videoResponse.getVideo();
                          ArrayList<UserVideo> userVideoArrayList = user.videos;
                          if (userVideoArrayList == null) {
                            userVideoArrayList = new ArrayList<>();
                            user.videos = userVideoArrayList;
                          }
                          userVideo.videoStatus = "unapproved";
                          userVideo.localUrl = videoFilePath;
                          userVideoArrayList.add(userVideo);
                          TwineApplication.instance.uploadVideo(userVideo, videoFilePath,
                              videoResponse.getPreSignedPost());
                          EventBus.getDefault().post(new ResetAfterAddMediaEvent());
                        }
                      }, throwable -> TwineUtils.showHttpError(activity, throwable)));
                }

                // the callback has to return a value for the Kotlin interop
                return null;
              });
        })
        .subscribeOn(Schedulers.io())
        .as(AutoDispose.autoDisposable(
            AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get()
                    .getLifecycle(),
                Lifecycle.Event.ON_DESTROY)))
        .subscribe(() -> {
              if (activity instanceof BaseTwineActivity) {
                BaseTwineActivity twineBaseActivity = (BaseTwineActivity) activity;
                activity.runOnUiThread(twineBaseActivity::dismissProgress);
              }
            },
            e -> {
              if (activity instanceof BaseTwineActivity) {
                BaseTwineActivity twineBaseActivity = (BaseTwineActivity) activity;
                activity.runOnUiThread(twineBaseActivity::dismissProgress);
              }
              Timber.d(e);
            });
  }

  public void fetchAdvertisingId() {
    Maybe.fromCallable(() -> AdvertisingIdClient.getAdvertisingIdInfo(TwineApplication.instance))
        .compose(SchedulerUtils.applySchedulers())
        .as(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get()
                        .getLifecycle(),
                    Lifecycle.Event.ON_DESTROY)))
        .subscribe(
            adInfo -> {
              UserSharedPrefs.getInstance()
                  .setGoogleAdsId(TwineApplication.instance,
                      adInfo.getId());
              UserSharedPrefs.getInstance()
                  .setAdsTrackingEnabled(TwineApplication.instance,
                      !adInfo.isLimitAdTrackingEnabled());
            }, Log::debugThrowable);
  }
}
