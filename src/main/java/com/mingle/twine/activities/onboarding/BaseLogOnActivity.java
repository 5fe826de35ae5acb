/*
 * Shared login completion for onboarding screens, where subclasses pass the server's User to
 * handleLogin. Banned or scammed users are cached and sent to the banned screen. Other users go
 * through saveUserSession on a background thread, which applies the language, syncs stored
 * preferences, caches the merged user, saves the auth token and restarts realtime services.
 * navigateAfterLogin then runs on the main thread, reads the user that was just cached and picks
 * the next screen. The languageChanged field carries one result from the background step to the
 * navigation step.
 */
package com.mingle.twine.activities.onboarding;

import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mingle.global.utils.KeyboardUtil;
import com.mingle.inbox.services.InboxService;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.verifyaccount.VerifyPhotoActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.models.User;
import com.mingle.twine.models.VerificationResult;
import com.mingle.twine.room.RoomDataBaseHelper;
import com.mingle.twine.utils.LanguageUtil;
import com.mingle.twine.utils.TwineSessionManager;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.scheduler.SchedulerUtils;
import com.mingle.twine.utils.tracking.TrackingUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Completable;

import java.util.ArrayList;

import timber.log.Timber;

public abstract class BaseLogOnActivity extends BaseTwineActivity {
    /**
     * Written by saveUserSession on the background scheduler and read by navigateAfterLogin only
     * after that Completable has finished.
     */
    private boolean languageChanged;

    /**
     * Returns true only when the user had no language preference; in that case the app's current
     * language is copied into the user instead of being applied. A non-empty preference is applied
     * to the app and the inbox, and the method returns false.
     */
    private boolean setupLanguage(User user) {
        boolean busLanguageChanged = false;
        String languageCode;
        if (!TextUtils.isEmpty(user.languagePreference)) {
            languageCode = user.languagePreference;
            LanguageUtil.setLanguage(this, languageCode);
            TwineApplication.instance.updateInboxLanguage(languageCode);
        } else {
            busLanguageChanged = true;
            languageCode = LanguageUtil.getCurrentLanguageCode(this);
            user.languagePreference = languageCode;
        }
        return busLanguageChanged;
    }

    /**
     * The comparison ignores order, so a cached [A, B] and a new [B, A] leave everything
     * untouched. A real change clears the cached feed users before storing the new list. A null
     * channelSetting stores null.
     */
    private void syncChannelCountries(User user) {
        ArrayList<String> cachedLimitCountries = UserSharedPrefs.getInstance().getLimitedCountries(getApplicationContext());
        ArrayList<String> newLimitCountries = user.channelSetting != null ? user.channelSetting.limitedCountries : null;
        if (!TwineUtils.listsEqualIgnoreOrder(cachedLimitCountries, newLimitCountries)) {
            RoomDataBaseHelper.clearFeedUsers();
            UserSharedPrefs.getInstance().setLimitedCountries(getApplicationContext(), newLimitCountries);
        }
    }

    private void startActivityHidingKeyboard(Intent intent) {
        KeyboardUtil.hideKeyboard(this);
        startActivity(intent);
    }

    /**
     * Finishing here removes the login screen, so back navigation from the banned screen does not
     * return to it.
     */
    private void openBannedScreen() {
        BannedActivity.start(this);
        finish();
    }

    /**
     * Runs off the main thread inside handleLogin's Completable, so nothing here may touch views.
     * The auth token is stored before the session starts and the realtime services reset, and both
     * of those come after the merged user is cached.
     */
    private void saveUserSession(User user) {
        // Setup the language for user by preference
        languageChanged = setupLanguage(user);

        // Track this user when tracking is enabled for the channel
        if (user.channelSetting != null && user.channelSetting.isTrackingEnabled()) {
            TrackingUtil.trackUserLogin(this, user);
        }
        syncChannelCountries(user);

        UserDataManager.INSTANCE.setCrashlyticsUser(user);
        // Fires only on a switch from a normal account to an active power account. The flag
        // written on the next line is the previous login's state that this check reads.
        if (!user.isPowerAccountExpired() && UserSharedPrefs.getInstance().isNormalAccountAtLastLogin(getApplicationContext())) {
            TrackingUtil.trackPaEnabled(UserSharedPrefs.getInstance().getPaEnableProductId(getApplicationContext()), UserSharedPrefs.getInstance().getPaEnableFromScreen(getApplicationContext()));
        }
        UserSharedPrefs.getInstance().setNormalAccountAtLastLogin(getApplicationContext(), user.isPowerAccountExpired());
        if (user.verificationResult != null) {
            // Tracks success or failure only when the status differs, ignoring case, from the
            // stored one, so the same result is not reported twice. A null status is still written
            // below.
            if (user.verificationResult.status != null && !user.verificationResult.status.equalsIgnoreCase(UserSharedPrefs.getInstance().getVerificationStatus(getApplicationContext()))) {
                if (user.verificationResult.isApproved()) {
                    TrackingUtil.trackVerifyByPhotoSuccess();
                } else {
                    TrackingUtil.trackVerifyByPhotoFailed();
                }
            }

            UserSharedPrefs.getInstance().setVerificationStatus(getApplicationContext(), user.verificationResult.status);
        }

        if (!TextUtils.isEmpty(user.getCountryCode())) {
            UserSharedPrefs.getInstance().setCountryCode(getApplicationContext(), user.getCountryCode());
        }

        if (!TextUtils.isEmpty(user.location)) {
            UserSharedPrefs.getInstance().setLocationName(getApplicationContext(), user.location);
        }

        // The user is merged with the locally stored record before caching, and the merged result
        // replaces the local reference.
        user = RoomDataBaseHelper.mergeUser(user);
        UserDataManager.INSTANCE.setCachedUser(user);

        UserSharedPrefs.getInstance().setAuthToken(getApplicationContext(), user.authToken);
        TwineSessionManager.getInstance().getSession().start();
        resetSessionServices();
        registerPushToken();
    }

    @Override
    protected boolean shouldUseAds() {
        return false;
    }

    /**
     * Both paths are disposed at ON_DESTROY and log errors through Timber. Only the normal path
     * switches back to the main thread before navigating.
     */
    public void handleLogin(User user) {
        if (user.isBannedOrScammed()) {
            Completable.fromAction(() -> UserDataManager.INSTANCE.setCachedUser(user))
                    .subscribeOn(SchedulerUtils.backgroundScheduler())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::openBannedScreen, Timber::d);
        } else {
            Completable.fromAction(() -> saveUserSession(user))
                    .subscribeOn(SchedulerUtils.backgroundScheduler())
                    .observeOn(SchedulerUtils.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::navigateAfterLogin, Timber::d);
        }
    }

    /**
     * Asynchronous: the token is sent only if retrieval succeeds and returns a non-empty string,
     * and failures are ignored.
     */
    protected void registerPushToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String token = task.getResult();
                if (!TextUtils.isEmpty(token)) {
                    UserDataManager.INSTANCE.updatePushToken(token);
                }
            }
        });
    }

    /**
     * Depends on saveUserSession having cached the user; a null cache stops navigation entirely. A
     * scammed user who is not verified and has no approved result is sent to photo verification,
     * which skips inbox login and every step after it.
     */
    protected void navigateAfterLogin() {
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (user == null) return;
        VerificationResult result = user.verificationResult;
        if (user.isScammed() && !user.isVerified() && (result == null || !result.isApproved())) {
            startActivity(VerifyPhotoActivity.createIntent(this, VerifyPhotoActivity.Source.SCAMMER_LOGIN));
            finish();
            return;
        }

        registerInbox(user);
        UserSharedPrefs.getInstance().setNumOfPageToShowInterstitialAds(getApplicationContext(), 0);

        // Update sessions
        TwineSessionManager.getInstance().shareInviteLinkWithId(user);
        TwineSessionManager.getInstance().startNotificationCheck(this);
        TwineSessionManager.getInstance().loadRandomRewardStatus(this);

        // True when setupLanguage found no stored preference, so the current user is loaded again
        // after the preference was filled in.
        if (languageChanged) {
            TwineApplication.instance.loadCurrentUser();
        }

        // Fetch unread charms count
        TwineApplication.instance.fetchUnreadCharmsCount();

        // Launch extras take priority in this order: conversation_id first, then n_type, then the
        // plain main screen.
        if (getIntent() != null && getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("conversation_id"))) {
            openConversation(getIntent().getExtras().getString("conversation_id"));
            return;
        }

        if (getIntent() != null && getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("n_type"))) {
            openNotification(getIntent().getExtras().getString("n_type"));
            return;
        }

        openMainActivity();
    }

    protected void openMainActivity() {
        try {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK drops the onboarding back stack, so back from the
            // main screen leaves the app.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivityHidingKeyboard(intent);
        } catch (Throwable throwable) {
            // Fall back to restarting the app when the screen cannot be opened
            TwineUtils.restartAppAfterTracking();
        }
    }

    protected void openConversation(String conversationId) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("conversation_id", conversationId);
        startActivityHidingKeyboard(intent);
    }

    protected void openNotification(String nType) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("n_type", nType);
        startActivityHidingKeyboard(intent);
    }

    protected void openNewUserTips() {
        try {
            Intent intent = new Intent(this, NewUserTipsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivityHidingKeyboard(intent);
        } catch (Throwable throwable) {
            // Fall back to restarting the app when the screen cannot be opened
            TwineUtils.restartAppAfterTracking();
        }
    }

    /**
     * Skips inbox login when the service is not yet available or the user has no inbox id (0). The
     * inbox channel is subscribed before the login call.
     */
    protected void registerInbox(User user) {
        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        if (inboxService != null && user.inboxUserId != 0) {
            TwineApplication.instance.getPusherManagementInstance().subscribeInboxChannel();
            // Last argument is the push sender id
            inboxService.login("dutchcupid", user.inboxUserId,
                    user.mainDeviceId, user.mainAuthToken, LanguageUtil.getCurrentLanguageCode(this),
                    Long.parseLong("000000000000"));
        }
    }

    /**
     * initPusher runs first, and connect and the channel subscriptions happen only if it produced
     * a manager instance.
     */
    protected void resetSessionServices() {
        TwineApplication.instance.initPusher();
        if (TwineApplication.instance.getPusherManagementInstance() != null) {
            TwineApplication.instance.getPusherManagementInstance().connect();
            TwineApplication.instance.getPusherManagementInstance().subscribeUserChannel();
            TwineApplication.instance.getPusherManagementInstance().subscribeSettingsChannel();
        }
    }
}
