/*
 * Receives Firebase Cloud Messaging pushes, sets the launcher badge from the payload's count and,
 * only while the app is in the background, posts a system notification. Nothing is posted when the
 * payload carries a ban marker, the conversation was left, or the partner is blocked.
 * onMessageReceived hands each message to handleRemoteMessage on a background scheduler, and
 * scheduleNotification runs showNotification on the IO scheduler. showNotification builds the
 * notification and posts it either at once or after Glide loads a large icon. The notificationIds
 * map persists across messages and gives each non-conversation type a stable id. Refreshed tokens
 * are forwarded to UserDataManager.
 */
package com.mingle.twine.fcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.global.utils.Log;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxUser;
import com.mingle.inbox.services.InboxService;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.onboarding.SplashScreenActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.User;
import com.mingle.twine.utils.scheduler.SchedulerUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import me.leolin.shortcutbadger.ShortcutBadger;

public class TwFcmListenerService extends FirebaseMessagingService {
    /**
     * Maps a notification type to the id assigned to it, so repeated pushes of one type replace
     * the earlier notification instead of stacking. Entries are only added, never removed, for the
     * life of this service instance.
     */
    private final ArrayMap notificationIds = new ArrayMap();

    /**
     * Applies the payload rules in order: ban check, badge update, foreground check, conversation
     * and block checks, then schedules the notification.
     */
    private void handleRemoteMessage(RemoteMessage remoteMessage) {
        String message;
        // A payload with any value under "banned" is dropped entirely, badge update included.
        if (remoteMessage.getData().get("banned") == null) {
            String notificationCountText = remoteMessage.getData().get("notification_count");
            // isDigitsOnly keeps parseInt to plain digit strings: "5" sets the badge to 5, while
            // "-1" or "abc" leaves the badge unchanged.
            if (notificationCountText != null && TextUtils.isDigitsOnly(notificationCountText)) {
                updateBadgeCount(Integer.parseInt(notificationCountText));
            }
            // In the foreground only the badge changes; no notification is posted.
            if (!TwineApplication.instance.isInForeground()) {
                String conversationId = remoteMessage.getData().get("conversation_id");
                // The conversation checks run only for payloads with a conversation id and when an
                // inbox service is available. Otherwise the else branch below shows the payload
                // message unfiltered.
                if (!TextUtils.isEmpty(conversationId) && TwineApplication.instance.getInboxServiceOrConnect() != null) {
                    UserDataManager userDataManager = UserDataManager.INSTANCE;
                    User cachedUser = userDataManager.getCachedUser();
                    InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
                    Objects.requireNonNull(conversationId);
                    // A non-numeric id makes parseInt throw. The exception reaches the error
                    // consumer in onMessageReceived, which only prints it, so no notification is
                    // shown.
                    InboxConversation inboxConversation = inboxService.getConversation(Integer.parseInt(conversationId));
                    // A conversation whose status equals "left", in any letter case, produces no
                    // notification. An unknown (null) conversation still does.
                    if (inboxConversation == null || !"left".equalsIgnoreCase(inboxConversation.status)) {
                        // Without a cached user or a known conversation the block check cannot
                        // run, so the message is shown as is.
                        if (cachedUser == null || inboxConversation == null) {
                            message = remoteMessage.getData().get("message");
                        } else {
                            InboxUser inboxUser = TwineApplication.instance.getInboxServiceOrConnect().getPartnerInboxUser(inboxConversation);
                            // If no partner user is found for the conversation, nothing is posted.
                            if (inboxUser == null) {
                                return;
                            }
                            // The notification is suppressed when isNotBlocked returns false for
                            // the partner's id.
                            if (!userDataManager.isNotBlocked(inboxUser.id)) {
                                return;
                            } else {
                                message = remoteMessage.getData().get("message");
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    message = remoteMessage.getData().get("message");
                }
                // conversationId may be null or empty here; showNotification then falls back to a
                // type-based id or the fixed id.
                scheduleNotification(conversationId, message, remoteMessage.getData().get("n_type"), remoteMessage.getData().get("media-url"));
            }
        }
    }

    /**
     * Loads the image as a bitmap and posts the notification from Glide's callbacks. It posts on
     * both success and failure, so a bad URL still shows the text-only notification. A cleared
     * load posts nothing.
     */
    private void loadImageAndNotify(String imageUrl, NotificationCompat.Builder notificationBuilder, NotificationManagerCompat notificationManager, int notificationId, RequestManager requestManager) {
        requestManager.asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition transition) {
                // Any error while attaching the bitmap or posting is printed, and the post is
                // tried once more with the same builder.
                try {
                    notificationBuilder.setLargeIcon(resource);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        });
    }

    /**
     * Builds and posts one notification. It returns without posting when the message is empty or
     * notifications are disabled for the app.
     */
    private void showNotification(String message, String conversationId, String notificationType, String mediaUrl) {
        int notificationId;
        if (TextUtils.isEmpty(message)) {
            return;
        }
        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        // Notification channels exist only from API 26. On older versions NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationHelper.createNotificationChannel();
        }
        NotificationManagerCompat notificationManager = notificationHelper.getNotificationManager();
        if (!notificationManager.areNotificationsEnabled()) {
            return;
        } else {

            Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
            // These flags start the splash screen in a fresh task, clearing any existing one, with
            // the conversation and type passed as extras.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (!TextUtils.isEmpty(conversationId)) {
                intent.putExtra("conversation_id", conversationId);
            }
            if (!TextUtils.isEmpty(notificationType)) {
                intent.putExtra("n_type", notificationType);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse one PendingIntent and
            // replace its extras with this call's. FLAG_IMMUTABLE prevents other apps from filling
            // in or changing the intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            String channelId = getString(R.string.tw_app_name);
            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);
            notificationBuilder
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_status_bar_v_21)
                    .setContentTitle(getString(R.string.tw_app_name))
                    .setContentText(message)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.tw_primaryColor))
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent);

            // Conversation notifications use the conversation id; other types get one id per type, starting at 2.
            if (!TextUtils.isEmpty(conversationId)) {
                // A non-numeric conversation id throws here. Because this runs inside
                // scheduleNotification's Completable, the error is only printed and nothing is
                // posted.
                notificationId = Integer.parseInt(conversationId);
            } else if (!TextUtils.isEmpty(notificationType)) {
                // Reusing the stored id means a second push of the same type replaces the first
                // notification.
                Integer existingId = (Integer) this.notificationIds.get(notificationType);
                if (existingId != null) {
                    notificationId = existingId;
                } else {
                    notificationId = 2;
                    if (!this.notificationIds.isEmpty()) {
                        // The new id is one more than the highest id assigned, e.g. entries 2 and 3
                        // give 4. Ids 1 and 2+ can coincide with conversation ids.
                        notificationId = this.notificationIds.size() + 2;
                    }

                    // Worked example: the first type seen gets 2 and is stored; the next new type
                    // then finds size 1 and gets 3.
                    this.notificationIds.put(notificationType, notificationId);
                }
            } else {
                // Payloads with neither a conversation id nor a type all share id 1, so each
                // replaces the previous one.
                notificationId = 1;
            }
            // This effectively final copy is required because the lambda below captures it.
            final int _notificationId = notificationId;

            if (!TextUtils.isEmpty(mediaUrl)) {
                // With a media URL, posting waits for the image load in loadImageAndNotify;
                // without one, the notification is posted immediately.
                GlideUtil.withRequestManager(this, requestManager -> loadImageAndNotify(mediaUrl, notificationBuilder, notificationManager, _notificationId, requestManager));
            } else {
                notificationManager.notify(_notificationId, notificationBuilder.build());
            }
        }
    }

    /**
     * Runs showNotification on the IO scheduler and returns at once. With ScopeProvider.UNBOUND
     * the work is not tied to any lifecycle, and errors are only printed.
     */
    private void scheduleNotification(String conversationId, String message, String notificationType, String mediaUrl) {
        Completable.fromAction(() -> this.showNotification(message, conversationId, notificationType, mediaUrl))
                .subscribeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(() -> {
                }, Throwable::printStackTrace);
    }

    /**
     * Sets the launcher badge asynchronously on the IO scheduler. Failures from applyCountOrThrow
     * are recorded in Crashlytics instead of being propagated.
     */
    private void updateBadgeCount(int badgeCount) {
        Completable.fromAction(() -> {
            try {
                ShortcutBadger.applyCountOrThrow(TwineApplication.instance, badgeCount);
            } catch (Exception ignore) {
                FirebaseCrashlytics.getInstance().recordException(ignore);
            }
        })
                .subscribeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(() -> {
                }, Throwable::printStackTrace);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.debug(getClass().getName(), "onMessageReceived: " + remoteMessage.getData());
        // Returns immediately. handleRemoteMessage runs later on the scheduler from
        // SchedulerUtils, and any exception it throws is only printed.
        Completable.fromAction(() -> handleRemoteMessage(remoteMessage))
                .subscribeOn(SchedulerUtils.backgroundScheduler())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(() -> {
                }, Throwable::printStackTrace);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Each refreshed registration token is passed to UserDataManager.updatePushToken.
        UserDataManager.INSTANCE.updatePushToken(token);
    }
}
