/*
 * Shared base for the app's screens: onCreate runs the subclass's initViews, schedules ad setup,
 * and registers with EventBus, connectivity callbacks and a lifecycle-bound local receiver. After
 * that, app-wide events become in-app notifications, dialogs or navigation, mostly only while the
 * screen is resumed. Each resume runs checkFeedbackEligibility, which shows or hides the banner.
 * Interstitials are gated by a page counter and hour intervals kept in UserSharedPrefs. User
 * actions such as block, like, charm, remind and rewind change the cached user or feed user first,
 * call AppRepository, then persist and post events on success or roll back on error.
 */
package com.mingle.twine.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.ArrayUtil;
import com.mingle.global.utils.Log;
import com.mingle.global.utils.Optional;
import com.mingle.global.utils.date.DateTimeUtil;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.InboxUser;
import com.mingle.inbox.model.eventbus.InboxNullEvent;
import com.mingle.inbox.model.eventbus.net.InboxCreateUserEvent;
import com.mingle.inbox.model.eventbus.net.InboxDeleteConversationEvent;
import com.mingle.inbox.model.eventbus.pusher.InboxMessageCreatedEvent;
import com.mingle.inbox.model.response.CreateUserResponse;
import com.mingle.inbox.services.InboxService;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.activities.feedusers.MyFansActivity;
import com.mingle.twine.activities.inbox.InboxConversationActivity;
import com.mingle.twine.activities.mymedia.CameraActivity;
import com.mingle.twine.activities.myprofile.EditProfileActivity;
import com.mingle.twine.activities.onboarding.BannedActivity;
import com.mingle.twine.activities.onboarding.SplashScreenActivity;
import com.mingle.twine.data.AppSharedPrefs;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.fragments.BaseFragment;
import com.mingle.twine.fragments.dialog.SimpleDialogFragment;
import com.mingle.twine.fragments.dialog.CsFeedbackDialog;
import com.mingle.twine.fragments.dialog.InterstitialAdOverlayDialogFragment;
import com.mingle.twine.fragments.dialog.NotificationFragment;
import com.mingle.twine.fragments.dialog.SuccessfullyPurchasePADialog;
import com.mingle.twine.fragments.mylocation.LocationEnableBottomSheetFragment;
import com.mingle.twine.fragments.mymedia.RequiredMediaBottomSheetFragment;
import com.mingle.twine.models.ChannelSettings;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.LocalReceiverLifecycleAware;
import com.mingle.twine.models.Notification;
import com.mingle.twine.models.User;
import com.mingle.twine.models.VerificationResult;
import com.mingle.twine.models.eventbus.BannedEvent;
import com.mingle.twine.models.eventbus.FeedUserChangeEvent;
import com.mingle.twine.models.eventbus.FeedUserRemindedEvent;
import com.mingle.twine.models.eventbus.InteractedUserEvent;
import com.mingle.twine.models.eventbus.MyFanMatchedEvent;
import com.mingle.twine.models.eventbus.NewFanNotificationEvent;
import com.mingle.twine.models.eventbus.NewMatchedNotificationEvent;
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent;
import com.mingle.twine.models.eventbus.ReceivedHiEvent;
import com.mingle.twine.models.eventbus.ReceivedRewindEvent;
import com.mingle.twine.models.eventbus.RemoveFeedUserEvent;
import com.mingle.twine.models.eventbus.UnblockUserEvent;
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent;
import com.mingle.twine.models.eventbus.VerificationPhotoEvent;
import com.mingle.twine.models.response.BaseError;
import com.mingle.twine.models.response.RewindResponse;
import com.mingle.twine.models.response.charm.CharmSendResponse;
import com.mingle.twine.repository.AppRepository;
import com.mingle.twine.room.RoomDataBaseHelper;
import com.mingle.twine.services.ForegroundOnlyLocationService;
import com.mingle.twine.utils.AppPermissionUtils;
import com.mingle.twine.utils.ConnectivityUtil;
import com.mingle.twine.utils.DialogQueueManager;
import com.mingle.twine.utils.LanguageUtil;
import com.mingle.twine.utils.PreloadHiResource;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.TwineSessionManager;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.UrlHelper;
import com.mingle.twine.utils.ads.AppodealHelper;
import com.mingle.twine.utils.ads.NativeAdHelper;
import com.mingle.twine.utils.ads.callbacks.AppodealBannerCallbacks;
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks;
import com.mingle.twine.utils.scheduler.SchedulerUtils;
import com.mingle.twine.utils.tracking.TrackingScreenNames;
import com.mingle.twine.utils.tracking.TrackingUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Subclasses must supply initViews. The connectivity listener interface is served by
 * onConnectivityChanged once onCreate has called ConnectivityUtil.register. Many handlers branch
 * on which concrete subclass getCurrentActivity returns, so this class is also where cross-screen
 * behaviour lives.
 */
@SuppressLint("Registered")
public abstract class BaseTwineActivity extends AppCompatActivity implements ConnectivityUtil.OnConnectivityStateChangedListener {
    /**
     * Fragment that receives the camera intent after camera permissions are settled.
     * requestCameraPermissions sets it and launchCamera reads it; while it is null, launchCamera
     * does nothing.
     */
    public BaseFragment pendingFragment = null;
    /**
     * Banner views are looked up lazily in findAdViews on each resume. They stay null when
     * shouldUseAds is false or the layout lacks the ids, and every banner path checks both for
     * null before using them.
     */
    protected BannerView adView;
    protected ViewGroup adContainer;
    /**
     * True between onResume and onPause. Most event handlers return early while it is false, so
     * that only the foreground screen shows the notification or dialog even though every live
     * activity receives the event.
     */
    protected boolean resumed = false;
    protected LocationEnableBottomSheetFragment locationSheet;
    /**
     * Inside this class the flag is only forwarded to the location bottom sheet when
     * showLocationSheet builds it; the banner and interstitial logic here does not read it.
     */
    protected boolean adsDisabled = false;
    /**
     * A single dialog is created on the first show call and reused afterwards. Its cancelable flag
     * is set only at creation, and each dismiss sets it to true, so a later show keeps that value
     * rather than the argument passed.
     */
    private ProgressDialog progressDialog;
    /**
     * Keeps scheduleCsFeedback from queuing a second delayed dialog while one is pending;
     * showCsFeedbackDialog clears it when the delay runs out.
     */
    private boolean feedbackScheduled;
    /**
     * Never reset, so the purchase dialog is queued at most once per activity instance; another
     * screen has its own flag.
     */
    private boolean purchaseDialogShown = false;
    /**
     * Last match event that got past the resumed check. An event with the same four ids as this
     * one is dropped, which stops a repeated delivery from showing the match dialog twice.
     */
    private NewMatchedNotificationEvent pendingMatchEvent;
    /**
     * Atomic so compareAndSet lets exactly one caller show the say-hi limit dialog;
     * scheduleLimitReset clears it 3 seconds later, so at most one such dialog appears per
     * 3-second window.
     */
    private final AtomicBoolean limitErrorShown = new AtomicBoolean(false);
    /**
     * Set when location updates are wanted before the service is bound; onServiceConnected replays
     * the request and clears it.
     */
    private boolean pendingLocation;
    /**
     * Binding callbacks for the location service; bindLocationService uses this connection and
     * onStop unbinds it, so the binding lives from onStart to onStop.
     */
    private final ServiceConnection locationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            ForegroundOnlyLocationService.LocalBinder localBinder = (ForegroundOnlyLocationService.LocalBinder) binder;
            locationService = localBinder.getService();
            // requestLocation reruns checkLocation with request false; now that locationService is
            // set, that call subscribes to updates directly instead of binding again. The flag is
            // cleared only after the call.
            if (pendingLocation) {
                requestLocation();
                pendingLocation = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes the next checkLocation or onStart bind again instead of
            // calling a dead service.
            locationService = null;
        }
    };
    private ForegroundOnlyLocationService locationService = null;
    /**
     * Camera options remembered across the permission prompt, so onRequestPermissionsResult can
     * launch the camera with the values the caller asked for.
     */
    private int cameraType = 2;
    private boolean enablePreview = false;
    private boolean enableAutoDelete = false;

    /**
     * Handles the two local broadcast actions added to the filter in onCreate. Both read the text
     * from the "message" extra and ignore intents with no extras or empty text.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "NOTIFY_NEW_SYSTEM_MESSAGE".equalsIgnoreCase(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String content = bundle.getString("message");
                    String type = bundle.getString("n_type");

                    if (!TextUtils.isEmpty(content)) {
                        // A "power_account" type with non-empty text queues the purchase dialog
                        // instead of showing the text; any other type shows the text with the logo
                        // icon.
                        if ("power_account".equalsIgnoreCase(type)) {
                            showPurchaseDialog();
                        } else {
                            NotificationFragment.show(content, R.drawable.ic_short_logo_mask, null);
                        }
                    }
                }
            } else if (intent != null && "NOTIFY_MEDIA_REJECTED".equalsIgnoreCase(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String content = bundle.getString("message");

                    if (!TextUtils.isEmpty(content)) {
                        NotificationFragment.show(content, R.drawable.ic_attention_notifi_icon, null);
                    }
                }
            }
        }
    };

    /**
     * Called from onCreate right after super.onCreate and before ads, EventBus and receivers are
     * set up. An OutOfMemoryError or InflateException thrown here is caught by onCreate, which
     * then restarts the app.
     */
    protected abstract void initViews(Bundle savedInstanceState);

    //region common functions

    public Activity getCurrentActivity() {
        return this;
    }

    public void setAdsDisabled(boolean adsDisabled) {
        this.adsDisabled = adsDisabled;
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    /**
     * Subclass hook; returning false makes both shouldShowCsFeedback and showBannerWhenReady
     * refuse the banner, while interstitials are unaffected.
     */
    protected boolean supportsBanner() {
        return true;
    }

    /**
     * init view banner ads
     */
    private void findAdViews() {
        if (!shouldUseAds()) {
            return;
        }
        if (adContainer == null) {
            adContainer = findViewById(R.id.layoutAdView);
        }
        if (adView == null) {
            adView = findViewById(R.id.adView);
        }
    }

    /**
     * Subclass hook; false stops banner lookup and loading, the delayed ad initialisation, and
     * interstitials, whose callbacks then close at once.
     */
    protected boolean shouldUseAds() {
        return true;
    }

    /**
     * Waits 8 seconds and then runs initAds. The chain is disposed at ON_DESTROY, so a screen
     * destroyed within those 8 seconds never initialises ads through this path.
     */
    protected void scheduleBannerLoadWithDelay() {
        if (!shouldUseAds()) {
            return;
        }

        Completable appodeDelay = Completable.timer(8, TimeUnit.SECONDS);
        Completable initAdmob = Completable.fromAction(this::initAds);

        appodeDelay.andThen(initAdmob)
                .compose(SchedulerUtils.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe();
    }

    /**
     * Works out interstitial eligibility for the cached user and passes it to
     * AppodealHelper.initialize. It then installs fresh interstitial and banner callback objects
     * through Appodeal's static setters, and registers native ad callbacks when native ads are on.
     */
    private void initAds() {
        User user = UserDataManager.INSTANCE.getCachedUser();
        boolean interstitial = shouldShowInterstitial(this, user);
        AppodealHelper.initialize(this, interstitial);
        Appodeal.setInterstitialCallbacks(new AppodealInterstitialCallbacks());
        Appodeal.setBannerCallbacks(new AppodealBannerCallbacks());
        initNativeAds();
    }

    protected void initNativeAds() {
        if (NativeAdHelper.isNativeAdsEnabled()) {
            NativeAdHelper.registerNativeCallbacks();
        }
    }

    /**
     * Runs shouldShowCsFeedback on the io scheduler and feeds the result on the main thread to
     * handleFeedbackEligibility, which shows or hides the banner. onResume calls it each time the
     * screen comes back; errors are only printed.
     */
    public void checkFeedbackEligibility() {
        Flowable.fromCallable(this::shouldShowCsFeedback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::handleFeedbackEligibility, Throwable::printStackTrace);
    }

    /**
     * Returns false unless ads and banners are allowed for this screen, the cached user's power
     * account has expired, the channel enables banners, a creation date exists and both banner
     * views were found. Otherwise it compares whole hours since registration with the channel's
     * threshold.
     */
    private Boolean shouldShowCsFeedback() {
        User user = UserDataManager.INSTANCE.getCachedUser();

        boolean validState = shouldUseAds()
                && supportsBanner()
                && user != null
                && user.isPowerAccountExpired()
                && user.channelSetting != null
                && user.channelSetting.isAppodealBannersEnabled()
                && !TextUtils.isEmpty(user.createdAt)
                && adContainer != null
                && adView != null;

        if (!validState) {
            return false;
        }

        long now = Calendar.getInstance().getTime().getTime();
        Date date = DateTimeUtil.parseDate(user.createdAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");

        // A date that fails to parse becomes 0, so the age is measured from the epoch and the hour
        // check all but always passes.
        long last = date != null ? date.getTime() : 0L;
        long diff = now - last;

        // Integer division truncates: 47 h 59 min counts as 47, so with a threshold of 48 the
        // banner waits one more resume. At 50 h, 50 >= 48 gives true.
        return (diff / (60 * 60 * 1000)) >= user.channelSetting.getBannerAdsHoursAfterRegistration();
    }

    /**
     * True schedules a second, fuller readiness check before showing; false hides the banner at
     * once, which also covers a user whose power account became active.
     */
    private void handleFeedbackEligibility(Boolean shouldShowCsFeedback) {
        if (shouldShowCsFeedback) {
            scheduleBannerLoad();
        } else {
            hideBanner();
        }
    }

    /**
     * Skipped once the activity is finishing or destroyed. Setting cancelable to true before
     * dismissing means a later show of the reused dialog is cancelable. Any Throwable is logged,
     * not rethrown.
     */
    public void dismissProgress() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        try {
            if (progressDialog != null) {
                progressDialog.setCancelable(true);
                progressDialog.dismiss();
            }
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    /**
     * Same steps as dismissProgress: the same guard, the reset to cancelable and the logged
     * Throwable.
     */
    public void dismissProgressDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        try {
            if (progressDialog != null) {
                progressDialog.setCancelable(true);
                progressDialog.dismiss();
            }
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    /**
     * Creates the shared dialog only on the first call and shows it only if it is not already
     * showing, so repeated calls stack nothing. Creation and show errors are logged, not rethrown.
     */
    public void showProgressDialog(boolean cancelable) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
                progressDialog.setCancelable(cancelable);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    /**
     * Same steps as showProgressDialog. The block, unblock and rewind flows call it with false so
     * the user cannot cancel while a request runs.
     */
    public void showBlockingProgress(boolean cancelable) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
                progressDialog.setCancelable(cancelable);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    /**
     * The cached user must be non-null here, since its id is read without a check. AppSharedPrefs
     * decides eligibility first, then the flag allows only one pending 1.5-second delayed dialog.
     */
    public void scheduleCsFeedback() {
        if (!AppSharedPrefs.getInstance().shouldShowFeedback(this, UserDataManager.INSTANCE.getCachedUser().id)) {
            return;
        }
        if (feedbackScheduled) {
            return;
        }
        feedbackScheduled = true;
        new Handler().postDelayed(this::showCsFeedbackDialog, 1500L);
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even if state was saved during the delay.
     * The flag is cleared in every case, so a screen that was finishing can schedule again.
     */
    private void showCsFeedbackDialog() {
        if (!isFinishing() && !isDestroyed()) {
            CsFeedbackDialog dialog = new CsFeedbackDialog();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dialog, null);
            ft.commitAllowingStateLoss();
        }
        feedbackScheduled = false;
    }

    /**
     * Rechecks readiness on the io scheduler and shows the banner on the main thread; the
     * subscription is bound to ON_DESTROY.
     */
    private void scheduleBannerLoad() {
        Single.fromCallable(this::showBannerWhenReady)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::showBanner, Throwable::printStackTrace);
    }

    /**
     * Repeats the user, screen and view checks and also needs Appodeal's initialization check to
     * pass. Before the delayed initAds has run, this returns false and the banner waits for a
     * later resume.
     */
    private Boolean showBannerWhenReady() {
        User user = UserDataManager.INSTANCE.getCachedUser();
        boolean canShow = user != null
                && user.isPowerAccountExpired()
                && shouldUseAds()
                && supportsBanner()
                && Appodeal.isInitialized(4)
                && adContainer != null
                && adView != null;

        return canShow;
    }

    /**
     * False does nothing here; hiding is left to hideBanner, so a banner already showing stays
     * until something calls it.
     */
    private void showBanner(Boolean visible) {
        if (visible) {
            adContainer.setVisibility(View.VISIBLE);
            Appodeal.setBannerViewId(adView.getId());
            Appodeal.show(this, 64, "banners");
        }
    }

    /**
     * Returns without touching the views when ads are off, Appodeal is not initialised, or either
     * view is missing. Otherwise it collapses the container and hides the banner.
     */
    public void hideBanner() {
        if (!shouldUseAds() || !Appodeal.isInitialized(4)) {
            return;
        }
        if (adContainer == null || adView == null) {
            return;
        }
        adContainer.setVisibility(View.GONE);
        Appodeal.hide(this, 64);
    }

    /**
     * Callers put their follow-up action, usually navigation, in notifyClosed. The work is moved
     * to the UI thread because it reads prefs and may show a dialog fragment.
     */
    public synchronized void runInterstitial(AppodealInterstitialCallbacks appodealInterstitialCallbacks) {
        runOnUiThread(() -> showInterstitialAd(appodealInterstitialCallbacks));
    }

    /**
     * Power users, users without channel settings, the splash screen and screens without ads skip
     * the ad, and the callback closes at once so the caller's action still runs. Otherwise each
     * call raises the stored page counter by one, e.g. 2 stored becomes 3, before the eligibility
     * check.
     */
    private void showInterstitialAd(AppodealInterstitialCallbacks appodealInterstitialCallbacks) {
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (user == null || !user.isPowerAccountExpired() || user.channelSetting == null || getCurrentActivity() instanceof SplashScreenActivity || !shouldUseAds()) {
            try {
                appodealInterstitialCallbacks.notifyClosed();
            } catch (Exception e) {
                Timber.d(e);
            }
            return;
        }

        int showedPages = UserSharedPrefs.getInstance().getNumOfPageToShowInterstitialAds(getApplicationContext()) + 1;
        UserSharedPrefs.getInstance().setNumOfPageToShowInterstitialAds(getApplicationContext(), showedPages);

        showInterstitialIfEligible(showedPages, appodealInterstitialCallbacks);
    }

    /**
     * An eligible user switches on interstitial auto caching even when nothing is shown now, so an
     * ad can be loaded for a later call. The overlay is shown only when an ad is loaded, the hour
     * gates pass and the page count meets the channel threshold; otherwise notifyClosed runs.
     */
    private void showInterstitialIfEligible(int pages, AppodealInterstitialCallbacks callbacks) {
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (!shouldUseAds() || user == null || !user.isPowerAccountExpired()) {
            return;
        }
        ChannelSettings channelSetting = user.channelSetting;
        if (channelSetting == null || !channelSetting.isAppodealInterstitialsEnabled()) {
            callbacks.notifyClosed();
            return;
        }

        boolean eligible = shouldShowInterstitial(this, user);
        if (eligible) {
            AppodealHelper.enableInterstitialAutoCache();
        }

        // Example: with a threshold of 3 page views, calls store 1, 2 and 3, and only the third
        // (with an ad loaded) shows the overlay; recordInterstitialShown then resets the counter
        // to 0.
        if (Appodeal.isLoaded(3) && eligible && pages >= user.channelSetting.interstitialAdsPageViewsBeforeDisplay) {
            showInterstitialOverlay(callbacks);
        } else {
            try {
                callbacks.notifyClosed();
            } catch (Exception e) {
                Timber.d(e);
            }
        }
    }

    /**
     * Both hour gates must pass: hours since registration reach
     * interstitialAdsHoursAfterRegistration, and hours since the last stored display reach
     * interstitialAdsIntervalHoursOfDisplays. Example: registered 30 h ago with a threshold of 24
     * passes, but a last display 5 h ago with an interval of 6 fails.
     */
    protected boolean shouldShowInterstitial(Context context, User user) {
        if (user == null || user.channelSetting == null) {
            return false;
        }

        long now = Calendar.getInstance().getTime().getTime();
        if (TextUtils.isEmpty(user.createdAt)) {
            return false;
        }

        Date date = DateTimeUtil.parseDate(user.createdAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        // As in shouldShowCsFeedback, an unparseable date becomes 0 and the registration gate
        // measures from the epoch.
        long createdAt = date != null ? date.getTime() : 0L;
        long diff = now - createdAt;
        long diffHour = (diff / (60 * 60 * 1000));

        return (diffHour >= user.channelSetting.interstitialAdsHoursAfterRegistration) &&
                (((int) ((now - UserSharedPrefs.getInstance().getTimeShowedInterstitialAds(context)) / (1000 * 60 * 60)) >=
                        user.channelSetting.interstitialAdsIntervalHoursOfDisplays));
    }

    /**
     * The overlay gets a 2000 ms value and cannot be cancelled. Its callback records the display,
     * and the Appodeal callbacks go with it so that closing the ad still reaches the caller's
     * notifyClosed.
     */
    private void showInterstitialOverlay(AppodealInterstitialCallbacks callbacks) {
        InterstitialAdOverlayDialogFragment dialogFragment = InterstitialAdOverlayDialogFragment.newInstance(2000L);
        dialogFragment.setCancelable(false);
        dialogFragment.setCallback(this::recordInterstitialShown);
        dialogFragment.setAppodealCallbacks(callbacks);
        dialogFragment.show(getSupportFragmentManager(), InterstitialAdOverlayDialogFragment.class.getName());
    }

    /**
     * Resets the page counter to 0 and stamps the display time, so both the page-view and the
     * interval gate start over.
     */
    private void recordInterstitialShown() {
        long now = Calendar.getInstance().getTime().getTime();
        UserSharedPrefs.getInstance().setNumOfPageToShowInterstitialAds(this, 0);
        UserSharedPrefs.getInstance().setTimeShowedInterstitialAds(this, now);
    }

    /**
     * Passes requestLocation as the sheet's callback so the sheet can trigger a new location
     * check; committed with state loss allowed, like the other sheets here.
     */
    protected void showLocationSheet() {
        locationSheet = LocationEnableBottomSheetFragment.newInstance(true, false, adsDisabled, this::requestLocation);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(locationSheet, LocationEnableBottomSheetFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();
    }
    //endregion

    //region Check permission

    public boolean checkMediaPermissions() {
        String type;
        String[] permissionList;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //check READ IMAGE
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                type = Manifest.permission.READ_MEDIA_IMAGES;
                permissionList = new String[]{type};
                // No pending request stored and no rationale from Android means the user is sent
                // to the settings dialog instead of a prompt. Otherwise the stored state is set to
                // false before prompting, so a later call with the permission still missing and no
                // rationale goes to the dialog.
                if (!AppPermissionUtils.shouldRequestPermission(this, type) && !ActivityCompat.shouldShowRequestPermissionRationale(BaseTwineActivity.this, type)) {
                    showPermissionDeniedDialog();
                    return true;
                }
                if (AppPermissionUtils.shouldRequestPermission(this, type)) {
                    AppPermissionUtils.savePermissionState(this, type, false);
                }
                ActivityCompat.requestPermissions(this, permissionList, 3);
                return true;
            }
            //check READ VIDEO
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                type = Manifest.permission.READ_MEDIA_VIDEO;
                permissionList = new String[]{type};
                if (!AppPermissionUtils.shouldRequestPermission(this, type) && !ActivityCompat.shouldShowRequestPermissionRationale(BaseTwineActivity.this, type)) {
                    showPermissionDeniedDialog();
                    return true;
                }
                if (AppPermissionUtils.shouldRequestPermission(this, type)) {
                    AppPermissionUtils.savePermissionState(this, type, false);
                }
                ActivityCompat.requestPermissions(this, permissionList, 3);
                return true;
            }
        } else {
            // Below Android 13, Q and later ask for read access to external storage and older
            // versions ask for write access.
            type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (ContextCompat.checkSelfPermission(this, type) != PackageManager.PERMISSION_GRANTED) {
                permissionList = new String[]{type};
                if (!AppPermissionUtils.shouldRequestPermission(this, type) && !ActivityCompat.shouldShowRequestPermissionRationale(BaseTwineActivity.this, type)) {
                    showPermissionDeniedDialog();
                    return true;
                }
                if (AppPermissionUtils.shouldRequestPermission(this, type)) {
                    AppPermissionUtils.savePermissionState(this, type, false);
                }
                ActivityCompat.requestPermissions(this, permissionList, 3);
                return true;
            }
        }
        return false;
    }

    /**
     * Collects every missing camera, media and audio permission and prompts for all of them with
     * request code 1, which onRequestPermissionsResult handles. If any one of them gets the
     * settings dialog, the whole request stops and no prompt is shown. pendingFragment and
     * cameraType are stored before any check.
     */
    public void requestCameraPermissions(BaseFragment fragment, int cameraType, boolean enablePreview, boolean enableAutoDelete) {
        this.pendingFragment = fragment;
        this.cameraType = cameraType;
        String type;

        List<String> permissionToRequests = new ArrayList<>();
        //check camera permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            type = Manifest.permission.CAMERA;
            permissionToRequests.add(type);
            if (!AppPermissionUtils.shouldRequestPermission(this, type) && !ActivityCompat.shouldShowRequestPermissionRationale(this, type)) {
                showPermissionDeniedDialog();
                return;
            }
            if (AppPermissionUtils.shouldRequestPermission(this, type)) {
                AppPermissionUtils.savePermissionState(this, type, false);
            }
        }
        //check WRITE_EXTERNAL_STORAGE OR READ_EXTERNAL_STORAGE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //check READ IMAGE
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                type = Manifest.permission.READ_MEDIA_IMAGES;
                permissionToRequests.add(type);
                if (!AppPermissionUtils.shouldRequestPermission(this, type) && !ActivityCompat.shouldShowRequestPermissionRationale(this, type)) {
                    showPermissionDeniedDialog();
                    return;
                }
                if (AppPermissionUtils.shouldRequestPermission(this, type)) {
                    AppPermissionUtils.savePermissionState(this, type, false);
                }
            }
            //check READ VIDEO
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                type = Manifest.permission.READ_MEDIA_VIDEO;
                permissionToRequests.add(type);
                if (!AppPermissionUtils.shouldRequestPermission(this, type) && !ActivityCompat.shouldShowRequestPermissionRationale(this, type)) {
                    showPermissionDeniedDialog();
                    return;
                }
                if (AppPermissionUtils.shouldRequestPermission(this, type)) {
                    AppPermissionUtils.savePermissionState(this, type, false);
                }
            }
        } else {
            type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (ContextCompat.checkSelfPermission(this, type) != PackageManager.PERMISSION_GRANTED) {
                permissionToRequests.add(type);
                if (!AppPermissionUtils.shouldRequestPermission(this, type) && !ActivityCompat.shouldShowRequestPermissionRationale(this, type)) {
                    showPermissionDeniedDialog();
                    return;
                }
                if (AppPermissionUtils.shouldRequestPermission(this, type)) {
                    AppPermissionUtils.savePermissionState(this, type, false);
                }
            }
        }

        //check  RECORD_AUDIO permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            type = Manifest.permission.RECORD_AUDIO;
            permissionToRequests.add(type);
            if (!AppPermissionUtils.shouldRequestPermission(this, type) && !ActivityCompat.shouldShowRequestPermissionRationale(this, type)) {
                showPermissionDeniedDialog();
                return;
            }
            if (AppPermissionUtils.shouldRequestPermission(this, type)) {
                AppPermissionUtils.savePermissionState(this, type, false);
            }
        }
        // The preview and auto-delete flags are stored only when a prompt goes out, so the
        // permission result can reuse them; when nothing is missing, launchCamera runs at once and
        // stores them itself.
        if (!permissionToRequests.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionToRequests.toArray(new String[permissionToRequests.size()]), 1);
            this.enablePreview = enablePreview;
            this.enableAutoDelete = enableAutoDelete;
        } else {
            launchCamera(cameraType, enablePreview, enableAutoDelete);
        }
    }

    /**
     * Steps in order: permissions, device location switch (else the enable sheet), Play services
     * availability (else its error dialog with request code 3002), then updates from the bound
     * service, or bind first and replay through pendingLocation.
     */
    public void checkLocation(boolean request) {
        if (checkLocationPermissions(request)) {
            if (!ForegroundOnlyLocationService.isLocationEnabled(getApplicationContext())) {
                showLocationSheet();
            } else {
                GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getCurrentActivity());
                if (resultCode != ConnectionResult.SUCCESS) {
                    Dialog errorDialog = googleApiAvailability.getErrorDialog(this, resultCode, 3002);
                    if (errorDialog != null) {
                        errorDialog.show();
                    }
                } else {
                    if (locationService != null) {
                        locationService.subscribeToLocationUpdates();
                    } else {
                        pendingLocation = true;
                        bindLocationServiceAsync();
                    }
                }
            }
        }
    }

    public void requestLocation() {
        checkLocation(false);
    }

    /**
     * Returns true only when fine, coarse and, on Android 14 and later, foreground-service
     * location are all granted. Otherwise it prompts with request code 2, which is not handled in
     * this class, and returns false; a permission that would go to the settings dialog returns
     * false at once, with the dialog only when request is true.
     */
    private boolean checkLocationPermissions(boolean request) {
        List<String> permissions = new ArrayList<>();
        String type;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            type = Manifest.permission.FOREGROUND_SERVICE_LOCATION;
            permissions.add(type);
            if (!AppPermissionUtils.shouldRequestPermission(this, type) && !ActivityCompat.shouldShowRequestPermissionRationale(this, type)) {
                if (request) {
                    showPermissionDeniedDialog();
                }
                return false;
            }
            if (AppPermissionUtils.shouldRequestPermission(this, type)) {
                AppPermissionUtils.savePermissionState(this, type, false);
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            type = Manifest.permission.ACCESS_FINE_LOCATION;
            permissions.add(type);
            if (!AppPermissionUtils.shouldRequestPermission(this, type) && !ActivityCompat.shouldShowRequestPermissionRationale(this, type)) {
                if (request) {
                    showPermissionDeniedDialog();
                }
                return false;
            }
            if (AppPermissionUtils.shouldRequestPermission(this, type)) {
                AppPermissionUtils.savePermissionState(this, type, false);
            }
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            type = Manifest.permission.ACCESS_COARSE_LOCATION;
            permissions.add(type);
            if (!AppPermissionUtils.shouldRequestPermission(this, type) && !ActivityCompat.shouldShowRequestPermissionRationale(this, type)) {
                if (request) {
                    showPermissionDeniedDialog();
                }
                return false;
            }
            if (AppPermissionUtils.shouldRequestPermission(this, type)) {
                AppPermissionUtils.savePermissionState(this, type, false);
            }
        }

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 2);
            return false;
        }
        return true;
    }

    /**
     * Subclass hook; with the default false, bindLocationService never binds, so checkLocation
     * only sets pendingLocation and no updates start.
     */
    protected boolean isLocationRequired() {
        return false;
    }

    /**
     * Binding is started through a Completable that is disposed at ON_DESTROY, using the
     * schedulers from SchedulerUtils.
     */
    private void bindLocationServiceAsync() {
        Completable.fromAction(this::bindLocationService)
                .compose(SchedulerUtils.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe();
    }

    /**
     * Binds only when nothing is bound yet, the subclass needs location, and every location
     * permission is already granted; it never prompts, which is left to checkLocation.
     */
    private void bindLocationService() {
        if (locationService != null || !isLocationRequired()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Intent intent = new Intent(this, ForegroundOnlyLocationService.class);
        bindService(intent, locationConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The confirm button opens the app's system settings; the other listener is empty, so that
     * choice just closes the dialog.
     */
    private void showPermissionDeniedDialog() {
        TwineDialogHelper.showConfirmDialogNoCancel(this, "",
                getString(R.string.tw_recommend_user_allow_permissions), view -> openAppSettings(view), view -> {
                });
    }

    private void openAppSettings(View view) {
        TwineUtils.openAppSettings(this);
    }

    /**
     * Builds the CameraActivity intent but does not start it; the pending fragment gets it through
     * onIntentReceived and decides how to launch it.
     */
    private void launchCamera(int cameraType, boolean enablePreview, boolean enableAutoDelete) {
        if (pendingFragment != null) {
            BaseFragment fragment = pendingFragment;
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("CAMERA_TYPE", cameraType);
            intent.putExtra("ENABLE_PREVIEW", enablePreview);
            intent.putExtra("ENABLE_AUTO_DELETE", enableAutoDelete);
            this.cameraType = cameraType;
            this.enablePreview = enablePreview;
            this.enableAutoDelete = enableAutoDelete;
            fragment.onIntentReceived(intent);
        }
    }
    //endregion

    //region Activity lifecycle


    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            LanguageUtil.applyLocaleToConfiguration(this, overrideConfiguration);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = LanguageUtil.applyLocale(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    public void onConnectivityChanged(boolean isConnect) {
        if (isConnect) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(SimpleDialogFragment.class.getName());
            if (fragment instanceof SimpleDialogFragment) {
                ((SimpleDialogFragment) fragment).dismissAllowingStateLoss();
            }
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(SimpleDialogFragment.class.getName());
            if (fragment == null) {
                TwineDialogHelper.showCommonErrorDialogNoOkButton(this, getString(R.string.tw_no_network));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3002) {
            if (resultCode == RESULT_OK) {
                if (locationService != null) {
                    locationService.subscribeToLocationUpdates();
                } else {
                    pendingLocation = true;
                    bindLocationServiceAsync();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            initViews(savedInstanceState);
            scheduleBannerLoadWithDelay();
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            ConnectivityUtil.register(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("NOTIFY_NEW_SYSTEM_MESSAGE");
            filter.addAction("NOTIFY_MEDIA_REJECTED");
            // The lifecycle observer wrapper takes care of registering messageReceiver for the two
            // actions added above.
            LocalReceiverLifecycleAware lifecycleAware = new LocalReceiverLifecycleAware(this, new LocalReceiverLifecycleAware.ReceiverWrapper(messageReceiver, filter));
            this.getLifecycle().addObserver(lifecycleAware);
        } catch (OutOfMemoryError | InflateException throwable) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
            TwineUtils.restartAppAfterTracking();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReceivedHiEvent event) {
        if (!resumed) {
            return;
        }
        PreloadHiResource preloadHiResource = new PreloadHiResource();
        preloadHiResource.setOnLoadedListener(() -> showHiNotification(event, preloadHiResource));
        preloadHiResource.preloadPair(this, event.getUrl(), event.getIcon());
    }

    /**
     * Confirming opens the sender's profile after a possible interstitial, unless that same
     * profile is already on screen. The stored charm entry is deleted in both cases. The preload
     * listener is cleared so the resource can fire no second notification.
     */
    private void showHiNotification(ReceivedHiEvent event, PreloadHiResource preloadHiResource) {
        NotificationFragment.showWithProfileAndUrl(event.getMessage(), event.getUrl(), false, event.getIcon(), new NotificationFragment.NotificationListener() {
            @Override
            public void onConfirm() {
                if (isFinishing()) {
                    return;
                }
                if (!(getCurrentActivity() instanceof FeedProfileActivity) || ((FeedProfileActivity) getCurrentActivity()).getFeedUserId() != event.getFeedUserId()) {
                    runInterstitial(new AppodealInterstitialCallbacks() {
                        @Override
                        public void notifyClosed() {
                            FeedProfileActivity.launchActivity(getCurrentActivity(), event.getFeedUserId(), "in_app_notification");
                        }
                    });
                }
                RoomDataBaseHelper.deleteCharmById(event.getNotificationId());
            }

            @Override
            public void onTimeout() {

            }
        });
        preloadHiResource.setOnLoadedListener(null);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean rs = super.onPrepareOptionsMenu(menu);
        int defaultColor = ContextCompat.getColor(getCurrentActivity(), R.color.tw_navigationIconColor);
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(defaultColor, PorterDuff.Mode.SRC_IN));
            }
        }
        return rs;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0
            ) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        showPermissionDeniedDialog();
                        return;
                    }
                }
                launchCamera(cameraType, enablePreview, enableAutoDelete);
            } else {
                showPermissionDeniedDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        try {
            findAdViews();
            checkFeedbackEligibility();
        } catch (Exception e) {
            Timber.d(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindLocationServiceAsync();
    }

    @Override
    protected void onStop() {
        try {
            if (locationService != null) {
                locationService.unsubscribeFromLocationUpdates();

                unbindService(locationConnection);
                locationService = null;
            }
        } catch (Throwable e) {
            Timber.d(e);
        }

        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    //endregion

    /**
     * Queues the power account purchase dialog, at most once
     */
    public void showPurchaseDialog() {
        if (purchaseDialogShown) {
            return;
        }

        purchaseDialogShown = true;
        DialogQueueManager.getInstance().add(new SuccessfullyPurchasePADialog());
    }

    /**
     * The user will go to edit profile (if the conditions are right)
     */
    public void openEditProfile() {
        runInterstitial(new AppodealInterstitialCallbacks() {
            @Override
            public void notifyClosed() {
                startActivity(new Intent(BaseTwineActivity.this, EditProfileActivity.class));
            }
        });
    }

    /**
     * Opens edit profile, or shows a waiting message while an upload is running
     */
    public void openMediaUpload() {
        // When dataLoaded is true a waiting message is shown; otherwise edit profile opens through
        // openEditProfile.
        if (TwineApplication.instance.dataLoaded) {
            TwineDialogHelper.showSimpleDialog(this, "", getString(R.string.tw_setting_upload_waiting_message), null);
        } else {
            openEditProfile();
        }
    }

    /**
     * Bottom sheet for user enable and choose media
     */
    public void showRequiredMediaSheet() {
        RequiredMediaBottomSheetFragment sheetFragment = new RequiredMediaBottomSheetFragment();
        sheetFragment.setClickListener(this::onPhotoRequiredAction);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(sheetFragment, RequiredMediaBottomSheetFragment.class.getName());
        ft.commitAllowingStateLoss();
    }

    /**
     * Action when user click add media
     */
    private void onPhotoRequiredAction(View view) {
        openMediaUpload();
    }

    /**
     * Picks the action from whether the cached user's blockedUserIds contains the target. Either
     * way, a confirm dialog runs unblockUser or blockUser; null users do nothing.
     */
    public void toggleBlock(FeedUser user) {
        User myUser = UserDataManager.INSTANCE.getCachedUser();
        if (myUser == null || user == null) {
            return;
        }
        if (ArrayUtil.contains(myUser.blockedUserIds, user.id)) {
            //Unblock user
            TwineDialogHelper.showConfirmDialogNoCancel(
                    this,
                    "",
                    getString(R.string.tw_confirm_unblock_user),
                    view -> unblockUser(user.id, user.inboxUserId), null
            );
            return;
        }
        //Block user
        TwineDialogHelper.showConfirmDialogNoCancel(
                this,
                "",
                getString(R.string.tw_confirm_block_user),
                view -> blockUser(user.id, user.inboxUserId), null
        );
    }

    /**
     * Nothing happens when the inbox service is unavailable. Otherwise the inbox unblock is sent
     * first, then the server unblock, whose result updates the cache or shows an error; both
     * outcomes post an UnblockUserEvent.
     */
    public void unblockUser(final int userId, int inboxUserId) {
        if (TwineApplication.instance.getInboxServiceOrConnect() != null) {
            showBlockingProgress(false);
            TwineApplication.instance.getInboxServiceOrConnect().unblockUser(userId, inboxUserId);

            AppRepository.getInstance()
                    .unblockUser(userId)
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                    .subscribe(() -> onUnblockSuccess(userId), throwable -> onUnblockError(userId, throwable));
        }
    }

    /**
     * Removes the id from the cached blocked list only if it is there and persists, so repeated
     * calls are harmless. Listeners learn of the result from the event's status string.
     */
    private void onUnblockSuccess(int userId) {
        dismissProgress();
        UserDataManager userDataManager = UserDataManager.INSTANCE;
        User user = userDataManager.getCachedUser();
        if (user != null && ArrayUtil.contains(user.blockedUserIds, userId)) {
            user.blockedUserIds = ArrayUtil.remove(user.blockedUserIds, userId);
            userDataManager.persistUser(user);
        }
        TwineDialogHelper.showToast(this, getString(R.string.tw_unblock_successful), Toast.LENGTH_SHORT);
        UnblockUserEvent event = new UnblockUserEvent();
        event.setStatus("unblock_user_success");
        event.setFeedUserId(userId);
        EventBus.getDefault().post(event);
    }

    /**
     * The fallback text for an error without a message is chosen in showErrorDialog.
     */
    private void onUnblockError(int userId, Throwable throwable) {
        dismissProgress();
        showErrorDialog(throwable);
        UnblockUserEvent event = new UnblockUserEvent();
        event.setStatus("unblock_user_failed");
        event.setFeedUserId(userId);
        EventBus.getDefault().post(event);
    }

    public void blockUser(int userId, int inboxUserId) {
        performBlock(userId, inboxUserId, false);
    }

    /**
     * Silent mode skips progress, the toast and the error dialog, and uses an unbound scope so the
     * request keeps running after this screen is destroyed. The inbox conversation and the inbox
     * block are handled before the server call, and the local cleanup runs only after the server
     * succeeds.
     */
    public void performBlock(int feedUserId, int inboxUserId, boolean silent) {
        if (!silent) {
            showBlockingProgress(false);
        }

        InboxService service = ((TwineApplication) getApplication()).getInboxServiceOrConnect();
        if (service != null) {
            InboxConversation conversation = service.getConversationByInboxUserId(inboxUserId);
            if (conversation != null) {
                service.deleteConversation(conversation.id);
            }

            service.blockUser(feedUserId, inboxUserId);

            AppRepository.getInstance()
                    .blockUser(feedUserId)
                    .andThen(Completable
                            .fromAction(() -> blockUserLocally(feedUserId, inboxUserId))
                            .compose(SchedulerUtils.applySchedulers()))
                    .as(AutoDispose.autoDisposable(!silent
                            ? AndroidLifecycleScopeProvider.from(this.getLifecycle(), Lifecycle.Event.ON_DESTROY)
                            : ScopeProvider.UNBOUND))
                    .subscribe(() -> onBlockSuccess(feedUserId, silent, inboxUserId), throwable -> onBlockError(silent, throwable));
        }
    }

    /**
     * Puts the id in front of the cached list: blocking 7 with [5, 9] gives [7, 5, 9]. It relies
     * on blockedUserIds being non-null once the cached user exists. It also hides the feed user
     * from the feed, removes their notifications and deletes their conversation; the null return
     * only satisfies the Completable action.
     */
    private Object blockUserLocally(int feedUserId, int inboxUserId) {
        UserDataManager dataManager = UserDataManager.INSTANCE;
        User user = dataManager.getCachedUser();
        if (user != null && !ArrayUtil.contains(user.blockedUserIds, feedUserId)) {
            int oldLen = user.blockedUserIds.length;
            int[] blockedUserIds = new int[oldLen + 1];
            System.arraycopy(user.blockedUserIds, 0, blockedUserIds, 1, oldLen);
            blockedUserIds[0] = feedUserId;
            user.blockedUserIds = blockedUserIds;
            dataManager.persistUser(user);
        }
        FeedUser targetUser = RoomDataBaseHelper.getFeedUser(String.valueOf(feedUserId));
        if (targetUser != null) {
            targetUser.setInFeed(false);
            TwineSessionManager.getInstance().saveUser(targetUser, false);
        }
        removeNotificationsForUser(feedUserId);
        deleteConversation(inboxUserId);
        return null;
    }

    private void deleteConversation(int inboxUserId) {
        if (TwineApplication.instance.getInboxServiceOrConnect() != null) {
            InboxConversation conversation = TwineApplication.instance.getInboxServiceOrConnect().getConversationByInboxUserId(inboxUserId);
            if (conversation != null) {
                TwineApplication.instance.getInboxServiceOrConnect().deleteConversation(conversation.id);
                runOnUiThread(() -> TwineApplication.instance.getInboxServiceOrConnect().deleteConversation(conversation.id));
            }
        }
    }

    /**
     * Collects the ids of stored notifications tied to the user. Message, like and hi entries are
     * matched by their sender field, match entries by either side, and other info types are kept.
     * An empty store or no match skips the delete.
     */
    private void removeNotificationsForUser(int userId) {
        List<Notification> notifications = RoomDataBaseHelper.getAllNotifications();
        if (CollectionUtils.isEmpty(notifications)) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        for (Notification notification : notifications) {
            Notification.NotificationInfo info = notification.data;
            if (info != null) {
                if (info instanceof Notification.ReceivedMessageInfo) {
                    if (userId == ((Notification.ReceivedMessageInfo) info).feedUserId) {
                        ids.add(notification.id);
                    }
                } else if (info instanceof Notification.LikeInfo) {
                    if (userId == ((Notification.LikeInfo) info).senderUserId) {
                        ids.add(notification.id);
                    }
                } else if (info instanceof Notification.HiInfo) {
                    if (userId == ((Notification.HiInfo) info).sendUserId) {
                        ids.add(notification.id);
                    }
                } else if (info instanceof Notification.MatchedInfo) {
                    Notification.MatchedInfo matchedInfo = (Notification.MatchedInfo) info;
                    if (userId == matchedInfo.fromUserId || userId == matchedInfo.toUserId) {
                        ids.add(notification.id);
                    }
                }
            }
        }
        if (!CollectionUtils.isEmpty(ids)) {
            RoomDataBaseHelper.deleteByIds(ids);
        }
    }

    /**
     * Removes the user from the session's feed lists, and the RemoveFeedUserEvent lets other
     * screens drop them too; the toast appears only in non-silent mode.
     */
    private void onBlockSuccess(int feedUserId, boolean silent, int inboxUserId) {
        dismissProgress();
        TwineSessionManager.getInstance().removeFeedUser(feedUserId);
        if (!silent) {
            TwineDialogHelper.showToast(this, getString(R.string.tw_block_successful), Toast.LENGTH_SHORT);
        }
        postRemoveFeedUserEvent(feedUserId, inboxUserId);
    }

    /**
     * Only progress is dismissed here, and in silent mode the failure is not shown.
     */
    private void onBlockError(boolean silent, Throwable throwable) {
        dismissProgress();
        if (!silent && TwineApplication.instance.getRetrofitHelperInstance() != null) {
            String errorMessage = TwineApplication.instance.getRetrofitHelperInstance().getErrorMessage(throwable, getString(R.string.tw_block_failed));
            TwineDialogHelper.showCommonErrorDialog(getCurrentActivity(), errorMessage, null);
        }
    }

    private void postRemoveFeedUserEvent(int feedUserId, int inboxUserId) {
        RemoveFeedUserEvent removeFeedUserEvent = new RemoveFeedUserEvent();
        removeFeedUserEvent.setFeedUserId(feedUserId);
        removeFeedUserEvent.setInboxUserId(inboxUserId);
        EventBus.getDefault().post(removeFeedUserEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewFanNotificationEvent event) {
        if (!resumed || TextUtils.isEmpty(event.getMessage())) {
            return;
        }
        //show in app notification
        NotificationFragment.show(event.getMessage(), R.drawable.ic_smart_match, new NotificationFragment.NotificationListener() {
            @Override
            public void onConfirm() {
                runInterstitial(new AppodealInterstitialCallbacks() {
                    @Override
                    public void notifyClosed() {
                        if (!(getCurrentActivity() instanceof MyFansActivity)) {
                            startActivity(MyFansActivity.createIntent(getCurrentActivity(), "in_app_notification"));
                        }

                        RoomDataBaseHelper.deleteCharmById(event.getNotificationId());
                    }
                });
            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewMatchedNotificationEvent event) {
        if (!resumed) {
            return;
        }
        if (pendingMatchEvent != null
                && pendingMatchEvent.getUserId() == event.getUserId()
                && pendingMatchEvent.getMatchedUserId() == event.getMatchedUserId()
                && pendingMatchEvent.getInboxUserId() == event.getInboxUserId()
                && pendingMatchEvent.getMatchedInboxUserId() == event.getMatchedInboxUserId()) {
            return;
        }
        pendingMatchEvent = event;

        UserDataManager userDataManager = UserDataManager.INSTANCE;
        User user = userDataManager.getCachedUser();
        if (user != null) {
            if (event.getUserId() == user.id
                    && event.getInboxUserId() == user.inboxUserId) {
                user.addMatch(event.getMatchedUserId());
                TwineSessionManager.getInstance().removeMyFan(event.getMatchedUserId());
                RoomDataBaseHelper.deleteFeedUsersByIds(Collections.singletonList(event.getMatchedUserId()));
            } else {
                user.addMatch(event.getUserId());
                TwineSessionManager.getInstance().removeMyFan(event.getUserId());
                RoomDataBaseHelper.deleteFeedUsersByIds(Collections.singletonList(event.getUserId()));
            }

            userDataManager.persistUser(user);
            PreloadHiResource preloadHiResource = new PreloadHiResource();
            preloadHiResource.setOnLoadedListener(() -> onMatchPreloaded(user, event));

            // Preloads whichever of my avatar and the other avatar exist so the notification
            // appears with images ready; with neither, the match is handled immediately and
            // MyFanMatchedEvent is posted at once.
            if (!TextUtils.isEmpty(user.getSmallProfileImageUrl()) && !TextUtils.isEmpty(event.getAvatarUrl())) {
                preloadHiResource.preloadPair(this, user.getSmallProfileImageUrl(), event.getAvatarUrl());
            } else if (!TextUtils.isEmpty(user.getSmallProfileImageUrl())) {
                preloadHiResource.preload(this, user.getSmallProfileImageUrl());
            } else if (!TextUtils.isEmpty(event.getAvatarUrl())) {
                preloadHiResource.preload(this, event.getAvatarUrl());
            } else {
                handleMatchNotification(user, event);
                EventBus.getDefault().post(new MyFanMatchedEvent());
            }
        }
    }

    private void onMatchPreloaded(User user, NewMatchedNotificationEvent event) {
        handleMatchNotification(user, event);
        EventBus.getDefault().post(new MyFanMatchedEvent());
    }

    private void handleMatchNotification(User user, NewMatchedNotificationEvent event) {
        Context current = getCurrentActivity();
        if (isMatchedInConversation(user, current, event)) {
            RoomDataBaseHelper.deleteCharmById(event.getNotificationId());
        } else if (event.getUserId() == user.id && event.getInboxUserId() == user.inboxUserId) {
            TwineDialogHelper.showMatchingDialog(this, event.getMatchedUserId(), event.getMatchedInboxUserId(), event.getAvatarUrl(), null);
            RoomDataBaseHelper.deleteCharmById(event.getNotificationId());
        } else if (!TextUtils.isEmpty(event.getMessage())) {
            //show in app notification
            NotificationFragment.showWithProfile(event.getMessage(), "", event.getAvatarUrl(), false, R.drawable.ic_notification_match_icon, new NotificationFragment.NotificationListener() {
                @Override
                public void onConfirm() {
                    if (!(getCurrentActivity() instanceof FeedProfileActivity)
                            || ((FeedProfileActivity) getCurrentActivity()).getFeedUserId() != event.getInboxUserId()) {
                        runInterstitial(new AppodealInterstitialCallbacks() {
                            @Override
                            public void notifyClosed() {
                                FeedProfileActivity.launchActivity(getCurrentActivity(), event.getUserId(), "in_app_notification");
                            }
                        });
                    }
                    RoomDataBaseHelper.deleteCharmById(event.getNotificationId());
                }

                @Override
                public void onTimeout() {

                }
            });
        }

        boolean self = user.id == event.getUserId();
        int feedUserId = self ? event.getMatchedUserId() : event.getUserId();
        int inboxUserId = self ? event.getMatchedInboxUserId() : event.getInboxUserId();

        if (getCurrentActivity() instanceof FeedProfileActivity) {
            ((FeedProfileActivity) getCurrentActivity()).markMatched(feedUserId, inboxUserId);
        }
    }

    /**
     * True only when the current screen is a conversation whose users include the matched inbox
     * user, not counting my own entry.
     */
    private boolean isMatchedInConversation(User user, Context context, NewMatchedNotificationEvent event) {
        if (context instanceof InboxConversationActivity) {
            InboxConversationActivity activity = (InboxConversationActivity) context;
            if (event == null || user == null) {
                return false;
            }

            int currentUserInboxId = user.inboxUserId;
            int targetUserInboxId = event.getMatchedInboxUserId();

            InboxConversation currentConversation = activity.getCurrentConversation();
            if (currentConversation != null) {
                for (InboxUser userInGroup : currentConversation.users) {
                    if (userInGroup != null) {
                        int userInboxId = userInGroup.inboxUserId;
                        if (userInboxId != currentUserInboxId && targetUserInboxId == userInboxId) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxNullEvent event) {
        Log.error(BaseTwineActivity.class.getSimpleName(), event.getMessage());
    }

    /**
     * No thread mode is set, so this runs on the posting thread and UI work goes through
     * runOnUiThread. Success and failure both remove the sticky copy, so later sticky subscribers
     * do not handle it again; other statuses and a non-resumed screen leave it.
     */
    @Subscribe
    public void onEvent(InboxCreateUserEvent event) {
        if (!resumed) {
            return;
        }
        if (event.getStatus().equalsIgnoreCase("success")) {
            CreateUserResponse response = event.getResponse();
            if (response == null || TwineApplication.instance.getInboxServiceOrConnect() == null) {
                return;
            }

            User user = UserDataManager.INSTANCE.getCachedUser();
            if (user == null) {
                return;
            }

            runOnUiThread(() -> onInboxUserCreated(response, user));
            EventBus.getDefault().removeStickyEvent(event);
        } else if (event.getStatus().equalsIgnoreCase("failed")) {
            runOnUiThread(() -> showCreateUserError(event));
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * A changed inbox id is stored on the cached user and the current user is reloaded. Then the
     * realtime connection is reconnected, if present, and the inbox service logs in with the new
     * id and the user's device id, token and current language.
     */
    private void onInboxUserCreated(CreateUserResponse response, User user) {
        if (response.getInboxUserId() != user.inboxUserId) {
            user.inboxUserId = response.getInboxUserId();
            TwineApplication.instance.loadCurrentUser();
        }
        if (TwineApplication.instance.getPusherManagementInstance() != null) {
            TwineApplication.instance.getPusherManagementInstance().reconnect();
        }
        InboxService service = TwineApplication.instance.getInboxServiceOrConnect();
        service.login("YOUR_INBOX_APP_ID", response.getInboxUserId(), user.mainDeviceId, user.mainAuthToken, LanguageUtil.getCurrentLanguageCode(this), Long.parseLong("000000000000"));
    }

    private void closeActivity(View v) {
        finish();
    }

    /**
     * Retry asks the session manager to check the inbox user again unless the user is missing;
     * cancel closes this screen. A non-empty error message is tracked before the dialog shows.
     */
    private void showCreateUserError(InboxCreateUserEvent event) {
        View.OnClickListener okListener = v -> {
            if (UserDataManager.INSTANCE.isUserMissing()) {
                return;
            }
            TwineSessionManager.getInstance().checkInboxUser(0);
        };

        if (event.getError() != null && !TextUtils.isEmpty(event.getError().getMessage())) {
            TrackingUtil.trackInboxError(event.getError().getMessage());
        }
        View.OnClickListener cancelListener = this::closeActivity;
        TwineDialogHelper.showRetryDialogWithButtons(this, "",
                getString(R.string.tw_unknown_server_error),
                okListener,
                cancelListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void onEvent(InboxMessageCreatedEvent event) {
        if (this instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) this;
            if (mainActivity.isInboxShowing()) {
                return;
            }
        }

        Single.fromCallable(() -> TwineApplication.instance.getInboxServiceOrConnect().getConversation(event.getConversationId()))
                .compose(SchedulerUtils.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::showInboxNotification, Log::errorThrowable);
    }

    //show in app notification
    public void showInboxNotification(InboxConversation conversation) {
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (!resumed || conversation == null || user == null) {
            return;
        }

        if (conversation.messages == null || conversation.messages.size() <= 0) {
            return;
        }

        //only when the screen has a content layout
        if (findViewById(R.id.layoutContent) == null) {
            return;
        }

        //skip when this conversation is already open
        if (getCurrentActivity() instanceof InboxConversationActivity) {
            InboxConversationActivity activity = (InboxConversationActivity) getCurrentActivity();
            if (activity.getCurrentConversation() != null && activity.getCurrentConversation().id == conversation.id) {
                return;
            }
        }
        ArrayList<InboxMessage> messages = conversation.messages;
        InboxUser targetUser = ((TwineApplication) getApplication()).getInboxServiceOrConnect().getPartnerInboxUser(conversation);
        String content = null;
        InboxMessage message = null;
        // Walks from the newest message backwards and skips flash messages that were already
        // viewed. Example: with [A, B] where B is a viewed flash message, A is picked.
        for (int i = messages.size() - 1; i >= 0; i--) {
            InboxMessage temp = messages.get(i);
            if (temp.flashDuration > 0 && temp.viewedAt != 0) {
                continue;
            }
            message = temp;
            break;
        }
        if (message != null) {
            if (message.user != null) {
                // A message sent by the current user, matched by user id or inbox id, raises no
                // notification.
                if (message.user.id == user.id || message.user.inboxUserId == user.inboxUserId) {
                    return;
                }
            }

            // The two known system texts are replaced with translated strings. Sticker and giphy
            // messages set content to null so they fall into the attachment labels below.
            if ("You two have been matched!".equalsIgnoreCase(message.content)) {
                content = getString(R.string.inbox_message_you_two_have_been_matched);
            } else if ("You have found your \"Soul-match\"".equalsIgnoreCase(message.content)) {
                content = getString(R.string.inbox_message_you_have_found_your_soul_match);
            } else if (!TextUtils.isEmpty(message.stickerUrl) || "giphy".equals(message.messageType)) {
                content = null;
            } else {
                content = message.content;
            }

            // Text with a thumbnail is shown as a received photo, and text holding a YouTube link
            // as a received video.
            if (!TextUtils.isEmpty(content)) {
                if (!TextUtils.isEmpty(message.thumbnailUrl)) {
                    content = getResources().getString(R.string.inbox_conversation_message_photo_attached_received);
                } else if (UrlHelper.extractYoutubeId(content) != null) {
                    content = getResources().getString(R.string.inbox_conversation_message_video_attached_received);
                }
            } else if (TextUtils.isEmpty(message.stickerUrl) && message.attachedPhoto != null
                    && (!TextUtils.isEmpty(message.photoPath) || !TextUtils.isEmpty(message.attachedPhoto.photoUrl))) {
                if (message.user != null && message.user.inboxUserId == user.inboxUserId) {
                    content = getResources().getString(R.string.inbox_conversation_message_photo_attached_sent);
                } else {
                    content = getResources().getString(R.string.inbox_conversation_message_photo_attached_received);
                }
            } else if (message.attachedAudio != null && !TextUtils.isEmpty(message.attachedAudio.audioUrl)) {
                if (message.user != null && message.user.inboxUserId == user.inboxUserId) {
                    content = getResources().getString(R.string.inbox_conversation_message_audio_attached_sent);
                } else {
                    content = getResources().getString(R.string.inbox_conversation_message_audio_attached_received);
                }
            } else if (message.attachedVideo != null && !TextUtils.isEmpty(message.attachedVideo.videoUrl)) {
                if (message.user != null && message.user.inboxUserId == user.inboxUserId) {
                    content = getResources().getString(R.string.inbox_conversation_message_video_attached_sent);
                } else {
                    content = getResources().getString(R.string.inbox_conversation_message_video_attached_received);
                }
            } else if (!TextUtils.isEmpty(message.stickerUrl)) {
                if (message.user != null && message.user.inboxUserId == user.inboxUserId) {
                    content = getResources().getString(R.string.inbox_conversation_message_sticker_attached_sent);
                } else {
                    content = getResources().getString(R.string.inbox_conversation_message_sticker_attached_received);
                }
            } else if ("giphy".equals(message.messageType)) {
                if (message.user != null && message.user.inboxUserId == user.inboxUserId) {
                    content = getResources().getString(R.string.inbox_conversation_message_gif_attached_sent);
                } else {
                    content = getResources().getString(R.string.inbox_conversation_message_gif_attached_received);
                }
            }
        }

        // A notification is built only for a message with a sender, or for the soul-match system
        // text.
        if (message != null && (message.user != null || "You have found your \"Soul-match\"".equalsIgnoreCase(message.content))) {
            //name and photo come from the conversation's target user
            String name = "";
            String profileUrl = targetUser != null ? targetUser.profilePhotoUrl : "";
            // An inboxUserId of 0 is treated as no real target user. The name then stays empty.
            if (targetUser != null && targetUser.inboxUserId != 0) {
                if (TextUtils.isEmpty(targetUser.name)) {
                    name = conversation.name != null ? conversation.name : name;
                } else {
                    name = targetUser.name;
                }
            }

            // While an encounter conversation waits for both likes, the name is masked and the
            // photo blurred, as in the inbox.
            boolean isMaskedMsg = false;
            if (conversation.isEncounterLikePending()) {
                isMaskedMsg = true;
                if (!TextUtils.isEmpty(name)) {
                    name = TwineUtils.maskMiddleCharacters(name);
                }
            }
            InboxUser sender = message.user;
            // The sender's ids are used, else the target user's, else -1; a null sender marks a
            // system message, which is stored but not popped up.
            int id = sender != null ? sender.id : targetUser != null ? targetUser.id : -1;
            int inboxId = sender != null ? sender.inboxUserId : targetUser != null ? targetUser.inboxUserId : -1;
            boolean isSystemMsg = sender == null;
            Notification notification = new Notification();
            notification.groupId = conversation.id;
            notification.time = System.currentTimeMillis();
            Notification.ReceivedMessageInfo messageInfo = new Notification.ReceivedMessageInfo(conversation.id, id, inboxId, name, content, profileUrl, isMaskedMsg, isSystemMsg);
            notification.data = messageInfo;
            // The notification id is the conversation id, so each conversation keeps a single
            // stored row that newer messages update.
            long notificationId = notification.groupId;
            Single.just(notificationId)
                    .map(groupId -> Optional.ofNullable(RoomDataBaseHelper.getNotification(groupId)))
                    .flatMap(optional -> resolveMessageNotification(notification, messageInfo, optional))
                    .compose(SchedulerUtils.applySchedulers())
                    .as(
                            AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                    .subscribe((id1) -> showMessageNotification(messageInfo, id1), Log::errorThrowable);
        }
    }

    /**
     * An existing row takes the new time and message data. The unread count goes up only if that
     * row had been read, so three messages in a row count once. A new row always counts one. Both
     * paths return the insert of the row.
     */
    private SingleSource<Long> resolveMessageNotification(
            Notification notification,
            Notification.ReceivedMessageInfo messageReceivedData,
            Optional<Notification> existNotification
    ) {
        if (existNotification.isPresent()) {
            Notification existing = existNotification.get();
            existing.time = notification.time;
            existing.data = new Notification.ReceivedMessageInfo(messageReceivedData.conversationId,
                    messageReceivedData.feedUserId, messageReceivedData.inboxUserId, messageReceivedData.friendUserName,
                    messageReceivedData.message, messageReceivedData.profileUrl, messageReceivedData.isBlurProfileUrl(), messageReceivedData.isSystemMessage);

            if (existing.isRead()) {
                existing.setRead(false);
                TwineSessionManager.getInstance().incrementUnreadCount(this);
            }

            return RoomDataBaseHelper.insertNotification(existing);
        }

        TwineSessionManager.getInstance().incrementUnreadCount(this);
        return RoomDataBaseHelper.insertNotification(notification);
    }

    /**
     * Confirming opens the conversation with the sender and deletes the stored entry by the id
     * returned from the insert.
     */
    private void showMessageNotification(Notification.ReceivedMessageInfo messageReceivedData, Long id) {
        if (!messageReceivedData.isSystemMessage) {
            NotificationFragment.showWithProfile(messageReceivedData.friendUserName, messageReceivedData.message, messageReceivedData.profileUrl, messageReceivedData.isBlurProfileUrl(), R.drawable.icport_gray, new NotificationFragment.NotificationListener() {
                @Override
                public void onConfirm() {
                    InboxConversationActivity.openConversationWithTarget(BaseTwineActivity.this, messageReceivedData.feedUserId, messageReceivedData.inboxUserId, messageReceivedData.friendUserName, messageReceivedData.profileUrl,
                            "", false, false, "in_app_notification");
                    RoomDataBaseHelper.deleteCharmById(id);
                }

                @Override
                public void onTimeout() {

                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxDeleteConversationEvent event) {
        if (event.getStatus().equalsIgnoreCase("success")) {
            RoomDataBaseHelper.deleteByGroupId(event.getConversationId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BannedEvent event) {
        if (!resumed) {
            return;
        }
        BannedActivity.start(this);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerAccountUpdatedEvent event) {
        User user = UserDataManager.INSTANCE.getCachedUser();
        if ((user != null && !user.isPowerAccountExpired())) {
            hideBanner();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VerificationPhotoEvent event) {
        if (!resumed) {
            return;
        }
        VerificationResult result = event.getVerificationResult();
        if (result != null) {
            int resId = result.isApproved() ? R.drawable.ic_verification_notification_approved : R.drawable.ic_verification_notification_rejected;
            NotificationFragment.show(event.getMessage(), resId, null);
        }
    }

    /**
     * Wraps the interaction code as the "charm_option" entry expected by sendCharmRequest, where
     * the value "coin" triggers a credit charge.
     */
    public void sendCharm(FeedUser atTargetUser, String interactionCode, String eventLocation) {
        Map<String, String> data = new HashMap<>();
        data.put("charm_option", interactionCode);
        sendCharmRequest(atTargetUser, data, eventLocation);
    }

    /**
     * Skipped for a null target, no cached user, or a target already liked, so a second tap sends
     * nothing.
     */
    public void sendInteraction(FeedUser user, Map<String, String> data, String event) {
        if (user == null) {
            return;
        }

        User currentUser = UserDataManager.INSTANCE.getCachedUser();
        if (currentUser == null) {
            return;
        }

        if (user.isLiked()) {
            return;
        }

        sendCharmInternal(user, data, event);
    }

    /**
     * The like is marked and pushed to the cache and lists before the request, so the UI updates
     * at once; onInteractionError reverses it if the request fails.
     */
    private void sendCharmInternal(FeedUser targetUser, Map<String, String> data, String event) {
        targetUser.setLiked(true);

        TwineSessionManager.getInstance().saveUserToCache(targetUser);
        TwineSessionManager.getInstance().refreshUserInLists(targetUser);

        AppRepository.getInstance()
                .sendInteraction(targetUser.id, data)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(() -> onInteractionSuccess(targetUser, event), throwable -> onInteractionError(targetUser, throwable));
    }

    /**
     * Syncs the like to the inbox service when available, tracks it, and posts the events that let
     * other screens refresh that user.
     */
    private void onInteractionSuccess(FeedUser targetUser, String event) {
        InboxService service = ((TwineApplication) getApplication()).getInboxServiceOrConnect();
        if (service != null) {
            service.updateInteraction(targetUser.inboxUserId, targetUser.isLiked());
        }

        TrackingUtil.trackLike(targetUser.id, TrackingScreenNames.screenName);
        trackConversationEvent(targetUser.inboxUserId, event);
        EventBus.getDefault().post(new InteractedUserEvent(targetUser.id, targetUser.interactionInfo));
        EventBus.getDefault().post(new FeedUserChangeEvent(targetUser.id, event));
    }

    private void onInteractionError(FeedUser targetUser, Throwable throwable) {
        targetUser.setLiked(false);

        TwineSessionManager.getInstance().saveUserToCache(targetUser);
        TwineSessionManager.getInstance().refreshUserInLists(targetUser);

        TwineUtils.showHttpError(this, throwable);
    }

    //say hi feed user
    public void sendCharmRequest(FeedUser user, Map<String, String> data, String event) {
        if (!user.hasSaidHi()) {
            user.setSaidHi(true);
            TwineSessionManager.getInstance().saveUserToCache(user);
            TwineSessionManager.getInstance().refreshUserInLists(user);
        }

        User currentUser = UserDataManager.INSTANCE.getCachedUser();
        if (currentUser == null || currentUser.getSayHiCount(user.id) > 10) {
            if (limitErrorShown.compareAndSet(false, true)) {
                TwineDialogHelper.showCommonErrorDialog(this, getString(R.string.tw_say_hi_user_limit_error), null);
                scheduleLimitReset();
            }
            return;
        }

        Object chargeOption = data.get("charm_option");
        if (chargeOption != null && "coin".equalsIgnoreCase(String.valueOf(chargeOption))) {
            currentUser.setCredits(currentUser.getCredits() - currentUser.channelSetting.spendCreditRules.sendCharm);
        }

        AppRepository.getInstance()
                .sendCharm(user.id, data)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(charmSendResponse -> onCharmSent(currentUser, user, event, charmSendResponse), throwable -> onCharmError(chargeOption, currentUser, user, throwable));
    }

    /**
     * Adds one to the hello count for this user, takes today's remaining count from the response
     * and persists, then syncs the inbox and posts change, credit and interaction events.
     */
    private void onCharmSent(User currentUser, FeedUser user, String event, CharmSendResponse changeBalanceAction) {
        currentUser.addSayHiCount(user.id, 1);
        currentUser.remainingSayHiToSendToday = changeBalanceAction.getRemainingSayHiToday();
        UserDataManager.INSTANCE.persistUser(currentUser);
        InboxService service = ((TwineApplication) getApplication()).getInboxServiceOrConnect();
        if (service != null) {
            service.updateInteraction(user.inboxUserId, user.hasSaidHi());
        }

        EventBus.getDefault().post(new FeedUserChangeEvent(user.id, event));
        EventBus.getDefault().post(new UserCreditsUpdatedEvent());
        EventBus.getDefault().post(new InteractedUserEvent(user.id, user.interactionInfo));

        TrackingUtil.trackSayHi(user.id, TrackingScreenNames.screenName);
        trackConversationEvent(user.inboxUserId, event);
    }

    /**
     * Refunds a coin charge, unmarks said-hi and posts a credit update so the balance display is
     * restored. A "max_charm_per_receiver" error adds 11 to the count, which puts it over the
     * limit of 10 so later calls stop locally. Maintenance errors show no dialog.
     */
    private void onCharmError(Object chargeOption, User currentUser, FeedUser user, Throwable throwable) {
        if (chargeOption != null && "coin".equalsIgnoreCase(String.valueOf(chargeOption))) {
            currentUser.setCredits(currentUser.getCredits() + currentUser.channelSetting.spendCreditRules.sendCharm);
        }

        user.setSaidHi(false);
        TwineSessionManager.getInstance().saveUserToCache(user);
        TwineSessionManager.getInstance().refreshUserInLists(user);

        EventBus.getDefault().post(new UserCreditsUpdatedEvent());

        BaseError error = TwineApplication.instance.getRetrofitHelperInstance().parseError(throwable);
        if (error != null && !"under_maintenance".equals(error.getErrorCode())) {
            if ("max_charm_per_receiver".equals(error.getErrorCode())) {
                currentUser.addSayHiCount(user.id, 11);
                UserDataManager.INSTANCE.persistUser(currentUser);
            }
            TwineDialogHelper.showCommonErrorDialog(BaseTwineActivity.this, error.getErrorMessage(), null);
        }
    }

    /**
     * Applies only to encounter conversations with this inbox user. It tracks "replied" when both
     * sides have messages, otherwise "started", labelled zodiac, personality or unknown.
     */
    private void trackConversationEvent(int inboxUserId, String eventAction) {
        User currentUser = UserDataManager.INSTANCE.getCachedUser();
        InboxService service = ((TwineApplication) getApplication()).getInboxServiceOrConnect();
        if (currentUser == null || inboxUserId == 0 || service == null) {
            return;
        }
        InboxConversation conversation = service.getConversationByInboxUserId(inboxUserId);
        if (conversation != null) {
            if (!conversation.isEncounterConversation()) {
                return;
            }
            String eventLabel = "unknown";
            if (conversation.isEncounterZodiac()) {
                eventLabel = "zodiac";
            } else if (conversation.isEncounterPersonality()) {
                eventLabel = "personality";
            }

            if (conversation.hasMessageFrom(currentUser.inboxUserId) && conversation.hasMessageFrom(inboxUserId)) {
                TrackingUtil.trackQuizConversationReplied(eventLabel, eventAction);
            } else {
                TrackingUtil.trackQuizConversationStarted(eventLabel, eventAction);
            }
        }
    }

    /**
     * Clears the limit flag after 3 seconds; disposing at ON_DESTROY leaves the flag set on a
     * screen that is going away.
     */
    private void scheduleLimitReset() {
        Single.timer(3L, TimeUnit.SECONDS)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::resetLimitFlag);
    }

    private void resetLimitFlag(Long l) {
        limitErrorShown.set(false);
    }

    /**
     * The string passed in is the fallback getErrorMessage uses when the error has no message of
     * its own.
     */
    public void showErrorDialog(Throwable throwable) {
        if (throwable == null) {
            return;
        }

        if (TwineApplication.instance.getRetrofitHelperInstance() == null) {
            return;
        }

        String errorMessage = TwineApplication.instance.getRetrofitHelperInstance().getErrorMessage(throwable, getString(R.string.tw_already_unblocked_user));
        TwineDialogHelper.showCommonErrorDialog(this, errorMessage, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReceivedRewindEvent event) {
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (user == null) {
            return;
        }

        removeNotificationsForUser(event.getUserId());

        AppRepository.getInstance()
                .getMyFansCount(user.id)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        response -> UserDataManager.INSTANCE.postMyFansCount(response.getCount()),
                        Timber::d
                );

        TwineApplication.instance.fetchUnreadCharmsCount();
    }

    /**
     * Needs the cached user and its spend rules. The reminder cost is taken from the cached
     * credits and the feed user is marked before the request. On success the id is appended to
     * remindedUserIds, the user is persisted, and change, reminded and credit events are posted.
     */
    public void remindUser(FeedUser user, String eventLocation) {
        User currentUser = UserDataManager.INSTANCE.getCachedUser();
        if (currentUser == null) {
            return;
        }
        if (currentUser.channelSetting == null || currentUser.channelSetting.spendCreditRules == null) {
            return;
        }

        if (!user.isReminded()) {
            user.setReminded(true);
            TwineSessionManager.getInstance().saveUserToCache(user);
        }

        currentUser.setCredits(currentUser.getCredits() - currentUser.channelSetting.spendCreditRules.remindUser);

        AppRepository.getInstance()
                .remindUser(user.id)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        () -> {
                            TrackingUtil.trackReminderSent();
                            currentUser.remindedUserIds = ArrayUtil.append(currentUser.remindedUserIds == null ? new int[1] : currentUser.remindedUserIds, user.id);
                            UserDataManager.INSTANCE.persistUser(currentUser);
                            EventBus eventBus = EventBus.getDefault();
                            eventBus.post(new FeedUserChangeEvent(user.id, eventLocation));
                            eventBus.post(new FeedUserRemindedEvent(user.id));
                            eventBus.post(new UserCreditsUpdatedEvent());
                        },
                        throwable -> onRemindError(currentUser, user, eventLocation, throwable)
                );
    }

    /**
     * Refunds the charge and unmarks the feed user, then posts a change event so views go back;
     * maintenance errors show no dialog.
     */
    private void onRemindError(User currentUser, FeedUser user, String eventLocation, Throwable throwable) {
        currentUser.setCredits(currentUser.getCredits() + currentUser.channelSetting.spendCreditRules.remindUser);
        user.setReminded(false);

        TwineSessionManager.getInstance().saveUserToCache(user);
        EventBus.getDefault().post(new FeedUserChangeEvent(user.id, eventLocation));

        if (TwineApplication.instance.getRetrofitHelperInstance() != null) {
            BaseError error = TwineApplication.instance.getRetrofitHelperInstance().parseError(throwable);
            if (error != null && !"under_maintenance".equals(error.getErrorCode())) {
                TwineDialogHelper.showCommonErrorDialog(this, error.getErrorMessage(), null);
            }
        }
    }

    /**
     * Nothing changes locally before the response; errors only show the HTTP error.
     */
    public void rewindUser(FeedUser user, String eventLocation) {
        AppRepository.getInstance()
                .rewindUser(user.id)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(rewindResponse -> onRewindSuccess(user, eventLocation, rewindResponse), throwable -> showError(throwable));
    }

    private void showError(Throwable throwable) {
        TwineUtils.showHttpError(this, throwable);
    }

    /**
     * Server credits replace the cached value, with an event posted only when they differ. The
     * interaction is dropped from the cached user, and the feed user's like and said-hi are
     * cleared before syncing the inbox and posting events.
     */
    private void onRewindSuccess(FeedUser user, String eventLocation, RewindResponse rewindResponse) {
        User currentUser = UserDataManager.INSTANCE.getCachedUser();
        if (currentUser != null) {
            int oldCredits = currentUser.getCredits();
            int newCredits = rewindResponse.getCredits();
            if (oldCredits != newCredits) {
                currentUser.setCredits(newCredits);
                EventBus.getDefault().post(new UserCreditsUpdatedEvent());
            }
            currentUser.removeInteraction(user.id);
        }

        user.setLiked(false);
        user.setSaidHi(false);

        TwineSessionManager.getInstance().saveUserToCache(user);
        TwineSessionManager.getInstance().refreshUserInLists(user);

        InboxService service = ((TwineApplication) getApplication()).getInboxServiceOrConnect();
        if (service != null) {
            service.updateInteraction(user.inboxUserId, user.isLiked());
        }

        EventBus.getDefault().post(new InteractedUserEvent(user.id, user.interactionInfo));
        EventBus.getDefault().post(new FeedUserChangeEvent(user.id, eventLocation));
    }
}
