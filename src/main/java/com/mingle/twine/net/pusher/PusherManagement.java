/*
 * Keeps one Pusher websocket client for the app, subscribes it to a settings channel, a system
 * channel and the stored user's own and inbox channels, and turns each incoming event into changes
 * to the cached user, database rows, EventBus posts or local broadcasts. The expected order is
 * getInstance, then connect() to build the client and set the active flag, then the subscribe
 * methods, then reconnect(), which is the only place the socket is opened with connectionListener.
 * While active is true, that listener reopens the socket whenever it drops; disconnect() clears
 * the flag first and release() drops the singleton. Every bound event arrives in onEvent, which
 * dispatches on the event name and, for system notifications, on the extra-info type. Broadcasts
 * are sent from the main thread, and any that find no receiver wait in pendingIntents until
 * flushPendingIntents().
 */
package com.mingle.twine.net.pusher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mingle.inbox.model.eventbus.net.InboxCreateUserEvent;
import com.mingle.inbox.model.response.CreateUserResponse;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.models.Charm;
import com.mingle.twine.models.DiscountReward;
import com.mingle.twine.models.Notification;
import com.mingle.twine.models.SystemNotification;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.VerificationResult;
import com.mingle.twine.models.eventbus.BannedEvent;
import com.mingle.twine.models.eventbus.DiscountRewardEvent;
import com.mingle.twine.models.eventbus.NewFanNotificationEvent;
import com.mingle.twine.models.eventbus.NewMatchedNotificationEvent;
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent;
import com.mingle.twine.models.eventbus.PusherConnectionEvent;
import com.mingle.twine.models.eventbus.ReceivedCharmEvent;
import com.mingle.twine.models.eventbus.ReceivedHiEvent;
import com.mingle.twine.models.eventbus.ReceivedRewindEvent;
import com.mingle.twine.models.eventbus.ReloadRewardSurveyEvent;
import com.mingle.twine.models.eventbus.ReloadRewardVideoEvent;
import com.mingle.twine.models.eventbus.UnreadCharmsCountChangedEvent;
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent;
import com.mingle.twine.models.eventbus.UserReloadedEvent;
import com.mingle.twine.models.eventbus.VerificationPhotoEvent;
import com.mingle.twine.models.response.SystemNotificationExtraInfo;
import com.mingle.twine.net.credentials.TwineCredentials;
import com.mingle.twine.net.jobs.LoadChannelSettingsJob;
import com.mingle.twine.net.jobs.SyncUserJob;
import com.mingle.twine.room.RoomDataBaseHelper;
import com.mingle.twine.utils.TwineSessionManager;
import com.mingle.twine.utils.scheduler.SchedulerUtils;
import com.mingle.twine.utils.tracking.TrackingUtil;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Registers itself as the listener for every bound event, so all channels share the single onEvent
 * dispatcher and the state below.
 */
public class PusherManagement implements ChannelEventListener {

    public final String className = this.getClass().getName();

    /**
     * Receives the inbox events and the requests to refresh a conversation that onEvent does not
     * handle itself.
     */
    private final PusherEventListener eventListener;

    /**
     * Null until connect() builds it; every subscribe, unsubscribe, unbind and disconnect call
     * dereferences it, so connect() must run first.
     */
    private Pusher pusher;
    private final Context context;
    /**
     * Bound to the main looper, so broadcasts are sent on the main thread whatever thread delivers
     * the Pusher callback; release() clears its queue.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Broadcasts that found no receiver; resent by flushPendingIntents()
    private ArrayList<Intent> pendingIntents = new ArrayList<>();
    /**
     * True from connect() until disconnect(); the connection listener reopens the socket only
     * while this is set.
     */
    private boolean active;

    /**
     * Process-wide instance; cleared only by release() on that same instance.
     */
    private static PusherManagement instance;

    private PusherManagement(Application application, PusherEventListener listener) {
        this.context = application.getApplicationContext();
        this.eventListener = listener;
    }

    /**
     * The arguments are used only on the first call; later calls return the existing manager even
     * if a different listener is passed, until release() clears the instance.
     */
    public static PusherManagement getInstance(Application application, PusherEventListener eventListener) {
        if (instance == null) {
            instance = new PusherManagement(application, eventListener);
        }
        return instance;
    }

    /**
     * Builds the client at most once, with the same port for plain and TLS sockets and TLS chosen
     * by the credentials flag; a second call reuses it and only resets the flag and queue. No
     * socket is opened here; reconnect() does that.
     */
    public synchronized void connect() {
        if (pusher == null) {
            PusherOptions options = new PusherOptions()
                    .setHost(TwineCredentials.PUSHER_HOST)
                    .setWsPort(TwineCredentials.PUSHER_PORT)
                    .setWssPort(TwineCredentials.PUSHER_PORT)
                    .setUseTLS(TwineCredentials.PUSHER_USE_TLS);
            pusher = new Pusher(TwineCredentials.PUSHER_KEY, options);
        }
        active = true;
        // Broadcasts queued during an earlier session are dropped so they are not delivered into
        // the new one.
        pendingIntents.clear();
    }

    /**
     * Leaving the channel first means a repeated call starts from a fresh subscription rather than
     * a second one under the same name; only the reload event is bound.
     */
    public void subscribeSettingsChannel() {
        unsubscribeSettingsChannel();
        pusher.subscribe(getSettingsChannelName()).bind("reload_channel_setting", this);
    }

    /**
     * Channel name is built from the inbox id, e.g. inboxUserId 42 gives "inbox_user_42"; all four
     * bound events are forwarded to eventListener by onEvent.
     */
    public void subscribeInboxChannel() {

        // Returns before unsubscribing, so without a stored user nothing is touched.
        if (UserDataManager.INSTANCE.isUserMissing()) return;
        unsubscribeInboxChannel();
        User me = UserDataManager.INSTANCE.getCachedUser();
        // An inbox id of 0 is treated as no inbox account, and no inbox channel is joined.
        if (null == me || me.inboxUserId == 0) return;
        Channel inboxUserChannel = pusher.subscribe("inbox_user_" + me.inboxUserId);
        inboxUserChannel.bind("inbox_message_created", this);
        inboxUserChannel.bind("inbox_message_deleted", this);
        inboxUserChannel.bind("inbox_conversation_seen", this);
        inboxUserChannel.bind("rewind_encounter_like", this);
    }

    /**
     * Shared by all users; its one bound event makes onEvent refetch the action token settings.
     */
    public void subscribeSystemChannel() {
        unsubscribeSystemChannel();
        Channel inboxSystemChannel = pusher.subscribe("system_events");
        inboxSystemChannel.bind("action_token_settings_changed", this);
    }

    /**
     * Channel name is "user_" plus the user's id, e.g. id 7 gives "user_7"; eight events are
     * bound, each handled by its own branch in onEvent.
     */
    public void subscribeUserChannel() {

        if (UserDataManager.INSTANCE.isUserMissing()) return;
        User me = UserDataManager.INSTANCE.getCachedUser();
        // Leaving first, as in the other subscribe methods, so calling this again after a session
        // change does not stack subscriptions.
        unsubscribeUserChannel();
        Channel userChannel = pusher.subscribe("user_" + me.id);
        userChannel.bind("system_user_notification", this);
        userChannel.bind("charm_received", this);
        userChannel.bind("banned_account", this);
        userChannel.bind("inbox_user_created", this);
        userChannel.bind("verified_photo_approved", this);
        userChannel.bind("verified_photo_rejected", this);
        userChannel.bind("all_media_rejected", this);
        userChannel.bind("rewind", this);
    }

    /**
     * Subscribes to every channel the app listens on: the settings and system channels, and the
     * user's own and inbox channels once a user is stored.
     */
    public void subscribeChannels() {
        subscribeSettingsChannel();
        subscribeSystemChannel();
        // The user and inbox subscriptions return early when no user is stored, so this call still
        // joins the two shared channels before login.
        subscribeUserChannel();
        subscribeInboxChannel();
    }

    /**
     * Mirrors subscribeChannels; the user and inbox channels are only left when a stored user lets
     * their names be built.
     */
    public void unsubscribeChannels() {
        unsubscribeSettingsChannel();
        unsubscribeSystemChannel();
        unsubscribeUserChannel();
        unsubscribeInboxChannel();
    }

    /**
     * Removes this listener from every event the subscribe methods bound, so no event reaches it
     * while the channels are being left.
     */
    public void unbindAll() {
        unbindEvents(getSettingsChannelName(), "reload_channel_setting");
        unbindEvents("system_events", "action_token_settings_changed");
        User me = UserDataManager.INSTANCE.getCachedUser();
        // Without a cached user the user and inbox channel names cannot be built, so only the two
        // shared channels are unbound.
        if (me == null) return;
        unbindEvents("user_" + me.id, "system_user_notification", "charm_received", "banned_account",
                "inbox_user_created", "verified_photo_approved", "verified_photo_rejected",
                "all_media_rejected", "rewind");
        // Same zero check as the inbox subscribe, so unbinding is only tried on a channel that
        // could have been joined.
        if (me.inboxUserId != 0) {
            unbindEvents("inbox_user_" + me.inboxUserId, "inbox_message_created", "inbox_message_deleted",
                    "inbox_conversation_seen", "rewind_encounter_like");
        }
    }

    /**
     * The client returns no channel for a name that was never subscribed, in which case there is
     * nothing to unbind and the method returns.
     */
    private void unbindEvents(String channelName, String... eventNames) {
        Channel channel = pusher.getChannel(channelName);
        if (channel == null) return;
        for (String eventName : eventNames) {
            channel.unbind(eventName, this);
        }
    }

    /**
     * Drops queued broadcasts and the singleton, so the next getInstance() builds a fresh manager
     * for the next session. Call after disconnect().
     */
    public void release() {
        // A null token removes every queued runnable, so broadcasts posted by onEvent but not yet
        // sent are cancelled.
        mainHandler.removeCallbacksAndMessages(null);
        pendingIntents.clear();
        // Clearing only when this object is the current singleton keeps a stale manager's release
        // from dropping a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    public void unsubscribeSettingsChannel() {
        pusher.unsubscribe(getSettingsChannelName());
    }

    /**
     * Uses the same guards as subscribeInboxChannel, so it only leaves the channel that method
     * could have joined.
     */
    public void unsubscribeInboxChannel() {
        if (UserDataManager.INSTANCE.isUserMissing()) return;
        User me = UserDataManager.INSTANCE.getCachedUser();
        if (null == me || me.inboxUserId == 0) return;
        pusher.unsubscribe("inbox_user_" + me.inboxUserId);
    }

    public void unsubscribeSystemChannel() {
        pusher.unsubscribe("system_events");
    }

    /**
     * The channel name depends on the current cached user's id, so this must run before that user
     * is replaced to leave the right channel.
     */
    public void unsubscribeUserChannel() {
        if (UserDataManager.INSTANCE.isUserMissing()) return;
        User me = UserDataManager.INSTANCE.getCachedUser();
        pusher.unsubscribe("user_" + me.id);
    }

    /**
     * Required by ChannelEventListener; a successful subscription needs no handling here.
     */
    @Override
    public void onSubscriptionSucceeded(String channelName) {

    }

    /**
     * Central dispatcher for every bound event; names from the user and shared channels are
     * matched case-insensitively, inbox names exactly. Broadcasts are handed to mainHandler rather
     * than sent from this callback's thread.
     */
    @Override
    public void onEvent(PusherEvent event) {

        // Every event, including the shared settings and system ones, is dropped while no user is
        // stored.
        if (UserDataManager.INSTANCE.isUserMissing()) return;

        User me = UserDataManager.INSTANCE.getCachedUser();
        String data = event.getData();
        Timber.d("Pusher Channel: " + event.getChannelName() + "\n" + "Pusher name: " + event.getEventName() + "\n" + "Pusher data: " + data);
        // The payload is logged before the null check, so empty events still appear in the debug
        // log.
        if (data == null) return;

        if ("system_user_notification".equalsIgnoreCase(event.getEventName())) {
            Gson gson = new Gson();
            SystemNotification systemNotification = gson.fromJson(data, SystemNotification.class);
            if (systemNotification != null) {
                boolean silentNotification = false;
                // The flag arrives as a string; "true" in any letter case makes the notification
                // silent, anything else or a missing value does not. Silent only suppresses
                // broadcasts; state updates below still run.
                if (systemNotification.silentNotification != null)
                    silentNotification = systemNotification.silentNotification.equalsIgnoreCase("true");

                // Purchase notifications: both credit and power_account types update the stored
                // user here, and then still reach the type dispatch below, where they fall into
                // the final else branch.
                if (systemNotification.extraInfo != null
                        && ("credit".equalsIgnoreCase(systemNotification.extraInfo.getType())
                        || "power_account".equalsIgnoreCase(systemNotification.extraInfo.getType()))) {
                    SystemNotificationExtraInfo extraInfo = systemNotification.extraInfo;

                    // Purchase tracking needs both a product id and a transaction id;
                    // power_account is tracked with the screen name saved in prefs, any other type
                    // here as a coin purchase.
                    if (!TextUtils.isEmpty(extraInfo.getProductId())) {
                        if (!TextUtils.isEmpty(extraInfo.getTransactionId())) {
                            if ("power_account".equalsIgnoreCase(systemNotification.extraInfo.getType())) {
                                String screenName = UserSharedPrefs.getInstance().getPaEnableFromScreen(context);
                                TrackingUtil.trackPaEnabled(extraInfo.getProductId(), screenName);
                            } else {
                                TrackingUtil.trackAddCoin(extraInfo.getProductId());
                            }
                        }
                    }
                    // Logged for every credit or power_account notification, whether or not the
                    // ids above were present.
                    UserSharedPrefs.getInstance().logTransaction(context);
                    String powerAccountActiveUntil = extraInfo.getPowerAccountActiveUntil();
                    Integer credits = extraInfo.getCredits();
                    String paidAmount = extraInfo.getPaidAmount();

                    // The user fields below change only when a cached user exists; the tracking
                    // and transaction log above run either way.
                    if (null != me) {
                        // Boolean.TRUE.equals treats null as false, so the bonus flag can only be
                        // set here, never cleared.
                        if (Boolean.TRUE.equals(extraInfo.getUploadVideoBonusClaimed())) {
                            me.setUploadVideoBonusClaimed(true);
                        }
                        updateCredits(me, credits);
                        // A new expiry string replaces the old one, then the session marks users
                        // as seen and subscribers are told the power account changed.
                        if (!TextUtils.isEmpty(powerAccountActiveUntil)) {
                            me.powerAccountActiveUntil = powerAccountActiveUntil;
                            TwineSessionManager.getInstance().markUsersAsSeen();
                            EventBus.getDefault().post(new PowerAccountUpdatedEvent());
                        }
                        if ("power_account".equalsIgnoreCase(systemNotification.extraInfo.getType())) {
                            // Only power_account notifications touch the lifetime flag, and the
                            // received value is passed through as is.
                            me.setLifetimePowerAccount(extraInfo.getLifetimePowerAccount());
                        }
                        if (!TextUtils.isEmpty(paidAmount)) {
                            me.paidAmount = paidAmount;
                        }
                        // Persisted before the prefs write so the expiry check uses the updated
                        // expiry.
                        UserDataManager.INSTANCE.persistUser(me);
                        UserSharedPrefs.getInstance().setNormalAccountAtLastLogin(context, me.isPowerAccountExpired());
                    }
                }

                // Independent of the notification type: any notification can ask for a full user
                // sync.
                if (systemNotification.isReloadUserInfo()) {
                    SyncUserJob.schedule();
                }

                // The notification's extra-info type picks one branch; a payload with extra info
                // but no type goes to the matched check further down instead.
                if (systemNotification.extraInfo != null && systemNotification.extraInfo.getType() != null) {
                    String notificationType = systemNotification.extraInfo.getType();
                    if ("hi".equalsIgnoreCase(notificationType)) {
                        // The same timestamp serves as group id and time of the locally stored
                        // notification row.
                        long notificationId = System.currentTimeMillis();
                        Notification notification = new Notification();
                        notification.groupId = notificationId;
                        notification.time = notificationId;
                        notification.message = systemNotification.message;
                        Notification.HiInfo data1 = new Notification.HiInfo(
                                systemNotification.extraInfo.getSenderUserId(),
                                systemNotification.extraInfo.getSenderInboxUserId(),
                                systemNotification.extraInfo.getIconUrl(),
                                systemNotification.extraInfo.getSenderAvatarUrl());
                        notification.data = data1;

                        // The row is inserted off the calling thread, with AutoDispose's unbound
                        // scope so no lifecycle cancels it; on success handleHiNotification
                        // receives the value the insert emits, and insert errors are ignored.
                        RoomDataBaseHelper.insertNotification(notification)
                                .compose(SchedulerUtils.applySchedulers())
                                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                                .subscribe(row -> handleHiNotification(data1, notification, notificationType, row),
                                        throwable -> {
                                        });
                        // The fans count and conversation refresh run right away and do not wait
                        // for the insert above.
                        UserDataManager.INSTANCE.postMyFansCount(systemNotification.extraInfo.getFansCount());
                        eventListener.refreshConversation(systemNotification.extraInfo.getSenderInboxUserId());
                    } else if ("like".equalsIgnoreCase(notificationType)) {
                        long notificationId = System.currentTimeMillis();
                        Notification notification = new Notification();
                        notification.groupId = notificationId;
                        notification.time = notificationId;
                        notification.message = systemNotification.message;

                        Notification.LikeInfo likeInfo = new Notification.LikeInfo(
                                systemNotification.extraInfo.getSenderUserId(),
                                systemNotification.extraInfo.getSenderInboxUserId()
                        );
                        notification.data = likeInfo;

                        RoomDataBaseHelper.insertNotification(notification)
                                .compose(SchedulerUtils.applySchedulers())
                                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                                .subscribe(row -> handleFanNotification(systemNotification, row), throwable -> {
                                });
                        UserDataManager.INSTANCE.postMyFansCount(systemNotification.extraInfo.getFansCount());
                        eventListener.refreshConversation(systemNotification.extraInfo.getSenderInboxUserId());
                    } else if ("matched".equalsIgnoreCase(notificationType)) {
                        // The matched flag is a string; only "true" in any case queues a match
                        // event, otherwise this branch does nothing.
                        if (systemNotification.extraInfo.getMatched() != null && systemNotification.extraInfo.getMatched().equalsIgnoreCase("true")) {
                            NewMatchedNotificationEvent matchedEvent = new NewMatchedNotificationEvent();
                            matchedEvent.setMessage(systemNotification.message);
                            matchedEvent.setUserId(systemNotification.extraInfo.getMatchedUserId());
                            matchedEvent.setUserName(systemNotification.extraInfo.getMatchedUserName());
                            matchedEvent.setInboxUserId(systemNotification.extraInfo.getMatchedInboxUserId());
                            matchedEvent.setAvatarUrl(systemNotification.extraInfo.getMatchedUserAvatarUrl());
                            matchedEvent.setConversationId(systemNotification.extraInfo.getConversationId());
                            // The match event is handed to the application rather than posted
                            // directly.
                            TwineApplication.instance.queueMatchEvent(matchedEvent);

                            // Set exactly when a cached user exists, so the persist below runs
                            // only after credits could have been applied.
                            boolean isUpdatedData = false;
                            Integer credits = systemNotification.extraInfo.getCredits();
                            if (null != me) {
                                isUpdatedData = true;
                                updateCredits(me, credits);
                            }
                            if (isUpdatedData) {
                                UserDataManager.INSTANCE.persistUser(me);
                                // E.g. own inbox id 10 and matched inbox id 25 refresh the
                                // conversation with 25 and end handling; a match on one's own
                                // inbox id skips the refresh. No broadcast is sent either way.
                                boolean isOtherUser = me.inboxUserId != systemNotification.extraInfo.getMatchedInboxUserId();
                                if (isOtherUser) {
                                    eventListener.refreshConversation(systemNotification.extraInfo.getMatchedInboxUserId());
                                    return;
                                }
                            }
                        }
                    } else if ("reward_video".equalsIgnoreCase(notificationType)) {
                        // Posted before the user checks, so listeners reload reward video state
                        // even with no cached user.
                        EventBus.getDefault().post(new ReloadRewardVideoEvent());
                        String nextVideoRewardableTimeUtc = systemNotification.extraInfo.getNextVideoRewardableTimeUtc();
                        Integer credits = systemNotification.extraInfo.getCredits();
                        // The user is persisted only when a new time or a credit value arrived; an
                        // empty time keeps the stored one.
                        if (me != null && (!TextUtils.isEmpty(nextVideoRewardableTimeUtc) || credits != null)) {
                            if (!TextUtils.isEmpty(nextVideoRewardableTimeUtc)) {
                                me.nextVideoRewardableTimeUtc = nextVideoRewardableTimeUtc;
                            }
                            if (credits != null) {
                                updateCredits(me, credits);
                            }
                            UserDataManager.INSTANCE.persistUser(me);
                        }

                        // Silent reward notifications still update state and post the reload
                        // event; only the broadcast is skipped.
                        if (silentNotification) return;

                        postSystemMessageBroadcast(context, systemNotification.message, systemNotification.extraInfo.getType());
                    } else if ("rewarded_survey".equalsIgnoreCase(notificationType)) {
                        // Same handling as reward_video, applied to the survey time field.
                        EventBus.getDefault().post(new ReloadRewardSurveyEvent());
                        String nextSurveyRewardableTimeUtc = systemNotification.extraInfo.getNextSurveyRewardableTimeUtc();
                        Integer credits = systemNotification.extraInfo.getCredits();
                        if (me != null && (!TextUtils.isEmpty(nextSurveyRewardableTimeUtc) || credits != null)) {
                            if (!TextUtils.isEmpty(nextSurveyRewardableTimeUtc)) {
                                me.nextSurveyRewardableTimeUtc = nextSurveyRewardableTimeUtc;
                            }
                            if (credits != null) {
                                updateCredits(me, credits);
                            }
                            UserDataManager.INSTANCE.persistUser(me);
                        }

                        if (silentNotification) return;

                        postSystemMessageBroadcast(context, systemNotification.message, systemNotification.extraInfo.getType());
                    } else if ("media_rejected".equalsIgnoreCase(notificationType)) {
                        // A local row is stored for the rejection; success only bumps the unread
                        // count, and insert errors are printed.
                        long notificationId = System.currentTimeMillis();
                        Notification notification = new Notification();
                        notification.groupId = notificationId;
                        notification.time = notificationId;
                        notification.message = systemNotification.message;

                        Notification.NotificationInfo info = new Notification.NotificationInfo("media_rejected");
                        notification.data = info;

                        RoomDataBaseHelper.insertNotification(notification)
                                .compose(SchedulerUtils.applySchedulers())
                                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                                .subscribe(this::handleMediaRejectedRecord, Throwable::printStackTrace);

                        // This type sends the separate media-rejected broadcast, not the system
                        // message one.
                        if (!silentNotification) {
                            postMediaRejectedBroadcast(context, systemNotification.message);
                        }

                        {
                            SystemNotificationExtraInfo extraInfo = systemNotification.extraInfo;
                            if (extraInfo != null) {
                                // The notification message becomes the note on each received
                                // photo, so the copy step below writes it into the user's matching
                                // photos; videos keep the note they arrived with.
                                if (!TextUtils.isEmpty(systemNotification.message) && !CollectionUtils.isEmpty(extraInfo.getPhotos())) {
                                    for (UserPhoto p : extraInfo.getPhotos()) {
                                        p.responseNote = systemNotification.message;
                                    }
                                }
                                applyMediaStatusUpdate(
                                        me,
                                        extraInfo.getPhotos(),
                                        extraInfo.getVideos(),
                                        extraInfo.getPrimaryPhotoId(),
                                        extraInfo.getPrimaryVideoId(),
                                        extraInfo.getPreventUploadingMediaUntil()
                                );
                            }
                        }
                    } else if ("media_approved".equalsIgnoreCase(notificationType)) {
                        // Same status update as media_rejected, but no row is stored and the
                        // broadcast is the system message one.
                        SystemNotificationExtraInfo extraInfo = systemNotification.extraInfo;
                        if (extraInfo != null) {
                            if (!TextUtils.isEmpty(systemNotification.message) && !CollectionUtils.isEmpty(extraInfo.getPhotos())) {
                                for (UserPhoto p : extraInfo.getPhotos()) {
                                    p.responseNote = systemNotification.message;
                                }
                            }
                            applyMediaStatusUpdate(
                                    me,
                                    extraInfo.getPhotos(),
                                    extraInfo.getVideos(),
                                    extraInfo.getPrimaryPhotoId(),
                                    extraInfo.getPrimaryVideoId(),
                                    extraInfo.getPreventUploadingMediaUntil()
                            );
                        }

                        if (silentNotification) return;

                        postSystemMessageBroadcast(context, systemNotification.message, systemNotification.extraInfo.getType());
                    } else if ("discount_package".equalsIgnoreCase(notificationType)) {
                        SystemNotificationExtraInfo extraInfo = systemNotification.extraInfo;
                        // A missing reward skips the update but not the broadcast.
                        if (extraInfo != null && extraInfo.getDiscountReward() != null) {
                            applyDiscountReward(me, systemNotification.extraInfo.getDiscountReward());
                        }

                        if (silentNotification) return;

                        postSystemMessageBroadcast(context, systemNotification.message, systemNotification.extraInfo.getType());
                    } else if ("encounter_zodiac".equalsIgnoreCase(systemNotification.extraInfo.getType())
                            || "encounter_personality".equalsIgnoreCase(systemNotification.extraInfo.getType())) {
                        // For these two types a silent flag stops everything, including the
                        // conversation refresh.
                        if (silentNotification) return;
                        if (null != systemNotification.extraInfo.getEncounterUser()) {
                            // Only an encounter with another user refreshes that user's
                            // conversation and broadcasts; one naming the current user is ignored.
                            if (me != null && me.id != systemNotification.extraInfo.getEncounterUser().id) {
                                int otherUserInboxId = systemNotification.extraInfo.getEncounterUser().inboxUserId;
                                eventListener.refreshConversation(otherUserInboxId);
                                postSystemMessageBroadcast(context, systemNotification.message, systemNotification.extraInfo.getType());
                            }

                        }
                    } else {
                        // Any other typed notification, including credit and power_account after
                        // their update above, only produces a broadcast unless silent.
                        if (silentNotification) return;
                        postSystemMessageBroadcast(context, systemNotification.message, systemNotification.extraInfo.getType());
                    }
                } else if (systemNotification.extraInfo != null && systemNotification.extraInfo.getMatched() != null
                        && systemNotification.extraInfo.getMatched().equalsIgnoreCase("true")) {
                    NewMatchedNotificationEvent matchedEvent = new NewMatchedNotificationEvent();
                    matchedEvent.setMessage(systemNotification.message);
                    matchedEvent.setUserId(systemNotification.extraInfo.getMatchedUserId());
                    matchedEvent.setUserName(systemNotification.extraInfo.getMatchedUserName());
                    matchedEvent.setInboxUserId(systemNotification.extraInfo.getMatchedInboxUserId());
                    matchedEvent.setAvatarUrl(systemNotification.extraInfo.getMatchedUserAvatarUrl());
                    matchedEvent.setConversationId(systemNotification.extraInfo.getConversationId());
                    TwineApplication.instance.queueMatchEvent(matchedEvent);
                    return;
                } else if (!silentNotification) {
                    // Without extra info the broadcast carries a null type.
                    postSystemMessageBroadcast(context, systemNotification.message,
                            systemNotification.extraInfo != null ? systemNotification.extraInfo.getType() : null);
                }
            }
        } else if ("charm_received".equalsIgnoreCase(event.getEventName())) {

            // Charms are dropped without a context or cached user, since the unread count below is
            // kept on that user.
            if (context == null || me == null) return;

            // Parsed both as a raw object and through Gson so the jsh_user_id field can be copied
            // into feedUserId alongside the mapped fields.
            JsonObject jObject = JsonParser.parseString(data).getAsJsonObject();
            Gson gson = new GsonBuilder().create();
            Charm charm = gson.fromJson(jObject, Charm.class);
            if (jObject.has("jsh_user_id")) {
                charm.feedUserId = jObject.get("jsh_user_id").getAsInt();
            }
            if (charm != null) {
                // Runs off the calling thread: the count is 1 when the charm is new or its stored
                // unviewed count is 0, else 0. E.g. a stored charm with 3 unviewed adds nothing;
                // an unknown charm adds 1. The merge happens before the save.
                Flowable.fromCallable(() -> {
                    Charm dbCharm = RoomDataBaseHelper.getCharm(charm.id);
                    AtomicInteger countEncreased = new AtomicInteger();
                    if (dbCharm == null || dbCharm.unViewedCharmsCount == 0) {
                        countEncreased.incrementAndGet();
                    }
                    RoomDataBaseHelper.mergeCharm(charm, false);
                    RoomDataBaseHelper.saveCharm(charm);
                    return countEncreased.get();
                }).compose(SchedulerUtils.applySchedulers())
                        .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                        .subscribe(countEncreased -> {
                            ReceivedCharmEvent receivedCharmEvent = new ReceivedCharmEvent();
                            receivedCharmEvent.setCharm(charm);
                            EventBus.getDefault().post(receivedCharmEvent);
                            if (countEncreased > 0) {
                                me.unreadCharmsCount += countEncreased;
                                EventBus.getDefault().post(new UnreadCharmsCountChangedEvent());
                            }
                        }, throwable -> {

                        });
            }
        } else if ("banned_account".equalsIgnoreCase(event.getEventName())) {
            // Banning is only signalled here; subscribers decide what to do.
            if (context == null) return;
            EventBus.getDefault().post(new BannedEvent());
        } else if ("inbox_user_created".equalsIgnoreCase(event.getEventName())) {
            // Builds a success response holding only the inbox user id, so subscribers can handle
            // it as they would a create-user reply; a failed read of the id is only logged.
            JsonObject jObject = JsonParser.parseString(data).getAsJsonObject();
            if (jObject == null || !jObject.has("inbox_user_id")) return;
            try {
                int inboxUserId = jObject.get("inbox_user_id").getAsInt();
                InboxCreateUserEvent inboxCreateUserEvent = new InboxCreateUserEvent();
                CreateUserResponse createUserResponse = new CreateUserResponse();
                createUserResponse.setInboxUserId(inboxUserId);
                inboxCreateUserEvent.setResponse(createUserResponse);
                inboxCreateUserEvent.setStatus("success");
                EventBus.getDefault().post(inboxCreateUserEvent);
            } catch (Exception ex) {
                Timber.d(ex);
            }
        } else if ("verified_photo_approved".equalsIgnoreCase(event.getEventName()) ||
                "verified_photo_rejected".equalsIgnoreCase(event.getEventName())) {

            // Only verification_result is checked for; user_status, is_verified and message are
            // read as if present, while sample_photo_url is optional.
            JsonObject jObject = JsonParser.parseString(data).getAsJsonObject();
            if (jObject == null || !jObject.has("verification_result")) return;
            String userStatus = jObject.get("user_status").getAsString();
            boolean isVerified = jObject.get("is_verified").getAsBoolean();
            Gson gson = new GsonBuilder().create();
            VerificationResult verificationResult = gson.fromJson(
                    jObject.getAsJsonObject("verification_result"),
                    VerificationResult.class);
            String message = jObject.get("message").getAsString();
            String samplePhotoUrl = null;
            if (jObject.has("sample_photo_url")) {
                samplePhotoUrl = jObject.get("sample_photo_url").getAsString();
            }
            // Tracking follows the approval flag of the parsed result, not the event name.
            if (verificationResult != null) {
                if (verificationResult.isApproved()) {
                    TrackingUtil.trackVerifyByPhotoSuccess();
                } else {
                    TrackingUtil.trackVerifyByPhotoFailed();
                }
            }

            // Empty status or sample photo URL keep the stored values, while the verified flag and
            // result are overwritten every time.
            if (me != null) {
                if (!TextUtils.isEmpty(userStatus)) {
                    me.userStatus = userStatus;
                }
                if (!TextUtils.isEmpty(samplePhotoUrl)) {
                    me.samplePhotoUrl = samplePhotoUrl;
                }
                me.setVerified(isVerified);
                me.verificationResult = verificationResult;
                UserDataManager.INSTANCE.persistUser(me);
                UserSharedPrefs.getInstance().setVerificationStatus(context, me.verificationResult.status);
            }

            // Posted whether or not a cached user was updated.
            VerificationPhotoEvent verificationPhotoEvent = new VerificationPhotoEvent(isVerified,
                    verificationResult,
                    message);
            EventBus.getDefault().post(verificationPhotoEvent);
        } else if ("all_media_rejected".equalsIgnoreCase(event.getEventName())) {
            Gson gson = new Gson();
            SystemNotification systemNotification = gson.fromJson(data, SystemNotification.class);
            if (systemNotification != null) {

                {
                    SystemNotificationExtraInfo extraInfo = systemNotification.extraInfo;
                    if (extraInfo != null) {
                        // Every photo and video of the user gets the received status strings,
                        // including null ones, unlike the per-id update used for typed media
                        // notifications.
                        applyAllMediaRejected(
                                me,
                                extraInfo.getPhotoStatus(),
                                extraInfo.getVideoStatus(),
                                extraInfo.getPrimaryPhotoId(),
                                extraInfo.getPrimaryVideoId()
                        );
                    }
                }

                boolean silentNotification = false;
                if (null != systemNotification.silentNotification) {
                    silentNotification = systemNotification.silentNotification.equalsIgnoreCase("true");
                }

                // The broadcast carries no type for this event.
                if (!silentNotification) {
                    postSystemMessageBroadcast(context, systemNotification.message, null);
                }
            }
        } else if ("rewind".equalsIgnoreCase(event.getEventName())) {
            JsonObject jObject = JsonParser.parseString(data).getAsJsonObject();
            // Without jsh_user_id nothing is posted; a failed integer read is logged and dropped.
            if (jObject == null || !jObject.has("jsh_user_id")) return;
            try {
                int userIdTo = jObject.get("jsh_user_id").getAsInt();
                ReceivedRewindEvent rewindEvent = new ReceivedRewindEvent();
                rewindEvent.setUserId(userIdTo);
                EventBus.getDefault().post(rewindEvent);
            } catch (Exception ex) {
                Timber.d(ex);
            }
        } else if ("action_token_settings_changed".equalsIgnoreCase(event.getEventName())) {
            // The fetched response is not used here; failures are logged.
            TwineSessionManager.getInstance().fetchActionTokenSettings()
                    .compose(SchedulerUtils.applySchedulers())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe(response -> {
                        // Success
                    }, Timber::e);
        } else if ("reload_channel_setting".equalsIgnoreCase(event.getEventName())) {
            // The settings reload happens in a queued job, not inline.
            LoadChannelSettingsJob.enqueue();
        } else if ("inbox_message_created".equals(event.getEventName())) {
            // The four inbox events pass the channel, name and raw payload through unchanged.
            eventListener.onInboxMessageCreated(event.getChannelName(), event.getEventName(), data);
        } else if ("inbox_message_deleted".equals(event.getEventName())) {
            eventListener.onInboxMessageDeleted(event.getChannelName(), event.getEventName(), data);
        } else if ("inbox_conversation_seen".equals(event.getEventName())) {
            eventListener.onInboxConversationSeen(event.getChannelName(), event.getEventName(), data);
        } else if ("rewind_encounter_like".equals(event.getEventName())) {
            eventListener.onRewindEncounterLiked(event.getChannelName(), event.getEventName(), data);
        }
    }

    /**
     * Opens the socket only from DISCONNECTED, so calls while connecting or connected do nothing;
     * with no client yet it returns, and any exception is logged.
     */
    public void reconnect() {
        try {
            if (pusher == null) return;
            Timber.d("Pusher: Connect pusher state[%s]", pusher.getConnection().getState().toString());
            if (pusher.getConnection().getState() == ConnectionState.DISCONNECTED) {
                pusher.connect(connectionListener);
            }
        } catch (Exception ex) {
            Timber.d(ex);
        }
    }

    /**
     * Retries on errors and on reaching DISCONNECTED while active, which keeps the socket open
     * until disconnect(); every state change is also posted as a PusherConnectionEvent.
     */
    private final ConnectionEventListener connectionListener = new ConnectionEventListener() {

        @Override
        public void onError(String message, String code, Exception throwable) {
            Timber.d(throwable);
            if (active) {
                reconnect();
            }
        }

        @Override
        public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {
            Timber.d("Pusher: Connection state is changed from [%s] to [%s]", connectionStateChange.getPreviousState().toString(), connectionStateChange.getCurrentState().toString());
            if (connectionStateChange.getCurrentState() == ConnectionState.DISCONNECTED) {
                if (active) {
                    reconnect();
                }
            }
            EventBus.getDefault().post(new PusherConnectionEvent(connectionStateChange.getCurrentState()));
        }
    };

    public void disconnect() {
        // The flag is cleared before disconnecting so the DISCONNECTED state this causes does not
        // trigger reconnect() in the listener.
        active = false;
        pusher.disconnect();
    }

    /**
     * Resends queued broadcasts in their original order; those that again find no receiver stay
     * queued for the next call.
     */
    public void flushPendingIntents() {
        ArrayList<Intent> unsentIntents = new ArrayList<>();

        for (Intent pendingIntent : pendingIntents) {
            boolean sent = LocalBroadcastManager.getInstance(this.context).sendBroadcast(pendingIntent);
            if (!sent) {
                unsentIntents.add(pendingIntent);
            }
        }

        // The list is replaced after the loop rather than edited while being iterated.
        pendingIntents = new ArrayList<>(unsentIntents);
    }

    public ConnectionState getConnectionState() {
        // ALL stands for no state here, returned before connect() has built the client.
        return pusher != null && pusher.getConnection() != null ? pusher.getConnection().getState() : ConnectionState.ALL;
    }

    /**
     * Runs after the hi row is stored; notificationId is the value the insert emitted, and the
     * unread count goes up before the event is posted.
     */
    private void handleHiNotification(Notification.HiInfo info, Notification notification, String notificationType, Long notificationId) {
        TwineSessionManager sessionManager = TwineSessionManager.getInstance();
        sessionManager.incrementUnreadCount(context);

        ReceivedHiEvent hiEvent = new ReceivedHiEvent();
        hiEvent.setNotificationId(notificationId);
        hiEvent.setFeedUserId(info.sendUserId);
        hiEvent.setMessage(notification.message);
        hiEvent.setIcon(info.iconUrl);
        hiEvent.setUrl(info.senderAvatarUrl);
        hiEvent.setType(notificationType);

        EventBus.getDefault().post(hiEvent);
    }

    /**
     * Same as the hi handler but the event carries only the row value and message.
     */
    private void handleFanNotification(SystemNotification notification, Long notificationId) {
        TwineSessionManager sessionManager = TwineSessionManager.getInstance();
        sessionManager.incrementUnreadCount(context);

        NewFanNotificationEvent fanEvent = new NewFanNotificationEvent();
        fanEvent.setNotificationId(notificationId);
        fanEvent.setMessage(notification.message);
        EventBus.getDefault().post(fanEvent);
    }

    private void handleMediaRejectedRecord(Long notificationId) {
        TwineSessionManager sessionManager = TwineSessionManager.getInstance();
        sessionManager.incrementUnreadCount(context);
    }

    /**
     * The intent carries the message and type under "message" and "n_type"; sendBroadcast returns
     * false when no receiver is registered for the action, and then the intent is kept for
     * flushPendingIntents().
     */
    private void sendSystemMessageBroadcast(String message, String nType, Context context) {
        String action = "NOTIFY_NEW_SYSTEM_MESSAGE";
        Intent intent = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("n_type", nType);
        intent.putExtras(bundle);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        boolean sent = localBroadcastManager.sendBroadcast(intent);
        if (!sent) {
            pendingIntents.add(intent);
        }
    }

    /**
     * Same queueing as the system message broadcast, with only the message as extra.
     */
    private void sendMediaRejectedBroadcast(String message, Context context) {
        String action = "NOTIFY_MEDIA_REJECTED";
        Intent intent = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        intent.putExtras(bundle);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        boolean sent = localBroadcastManager.sendBroadcast(intent);
        if (!sent) {
            pendingIntents.add(intent);
        }
    }

    /**
     * Posting to the main handler means both the send and the pendingIntents append happen on the
     * main thread.
     */
    private void postSystemMessageBroadcast(Context context, String message, String nType) {
        mainHandler.post(() -> sendSystemMessageBroadcast(message, nType, context));
    }

    private void postMediaRejectedBroadcast(Context context, String message) {
        mainHandler.post(() -> sendMediaRejectedBroadcast(message, context));
    }

    /**
     * Applies one status to every non-null photo and video; missing primary ids become 0. The user
     * is then persisted and listeners are told to reload it.
     */
    private void applyAllMediaRejected(
            User me,
            String photosStatus,
            String videosStatus,
            Integer primaryPhotoId,
            Integer primaryVideoId
    ) {
        if (null == me) return;
        if (me.photos != null) {
            for (UserPhoto p : me.photos) {
                if (p == null) continue;
                p.photoStatus = photosStatus;
            }
        }

        if (me.videos != null) {
            for (UserVideo v : me.videos) {
                if (v == null) continue;
                v.videoStatus = videosStatus;
            }
        }

        me.primaryVideoId = primaryVideoId != null ? primaryVideoId : 0;
        me.primaryPhotoId = primaryPhotoId != null ? primaryPhotoId : 0;
        UserDataManager.INSTANCE.persistUser(me);
        EventBus.getDefault().post(new UserReloadedEvent());
    }

    /**
     * Copies status and note from each received item onto the user's item with the same id, e.g.
     * user photos 1 and 2 with an update for 2 change only photo 2; received ids the user lacks
     * are ignored. Primary ids default to 0 and the upload block time is overwritten even with
     * null.
     */
    private void applyMediaStatusUpdate(
            User me,
            List<UserPhoto> photos,
            List<UserVideo> videos,
            Integer primaryPhotoId,
            Integer primaryVideoId,
            String preventUploadingMediaUntil
    ) {
        if (null == me) return;
        if (photos != null) {
            if (me.photos != null) {
                for (UserPhoto p : me.photos) {
                    for (UserPhoto photo : photos) {
                        if (p == null || photo == null) continue;
                        if (p.id == photo.id) {
                            p.photoStatus = photo.photoStatus;
                            p.responseNote = photo.responseNote;
                        }
                    }
                }
            }
        }

        if (videos != null) {
            if (me.videos != null) {
                for (UserVideo v : me.videos) {
                    for (UserVideo video : videos) {
                        if (v == null || video == null) continue;
                        if (v.id == video.id) {
                            v.videoStatus = video.videoStatus;
                            v.responseNote = video.responseNote;
                        }
                    }
                }
            }
        }

        me.primaryPhotoId = primaryPhotoId != null ? primaryPhotoId : 0;
        me.primaryVideoId = primaryVideoId != null ? primaryVideoId : 0;
        me.preventUploadingMediaUntil = preventUploadingMediaUntil;

        UserDataManager.INSTANCE.persistUser(me);
        EventBus.getDefault().post(new UserReloadedEvent());
    }

    private void applyDiscountReward(
            User me,
            DiscountReward reward
    ) {
        if (null == me) return;
        // An existing list is changed in place; without one a new list holding only this reward is
        // stored.
        ArrayList<DiscountReward> discounts = me.discounts;
        if (discounts != null) {
            // Replace an equal reward, if present, with the new one
            discounts.remove(reward);

            // Put new discount
            discounts.add(reward);
        } else {
            discounts = new ArrayList<>();
            discounts.add(reward);
        }
        me.discounts = discounts;
        UserDataManager.INSTANCE.persistUser(me);
        EventBus.getDefault().post(new DiscountRewardEvent());
    }

    /**
     * A null value leaves credits unchanged; the event fires only when the value differs, e.g. 10
     * to 15 posts it, 10 to 10 does not. The caller must pass a non-null user.
     */
    private void updateCredits(
            User me,
            Integer credits
    ) {
        if (null == credits) return;
        int oldCredit = me.getCredits();
        me.setCredits(credits);
        if (oldCredit != credits) {
            EventBus.getDefault().post(new UserCreditsUpdatedEvent());
        }
    }

    /**
     * Single source of the settings channel name for subscribe, unsubscribe and unbind.
     */
    private String getSettingsChannelName() {
        return "channel_dutchcupid";
    }
}
