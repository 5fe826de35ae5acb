/*
 * Records analytics events: each public track method builds a Bundle of event parameters, logs it
 * to a lazily created FirebaseAnalytics instance and then passes the same name and Bundle to
 * sendEvent. sendEvent mirrors the event to an on-screen overlay, but only in builds with
 * SHOW_TRACKING_OVERLAY and while trackingEnabled is true. The PA purchase methods switch to
 * sale-event names while the session holds an unexpired campaign. trackBuyPaPackage saves the
 * package and screen in UserSharedPrefs, and trackPaEnabled clears both values. Login and
 * registration also set Firebase user properties from the User model.
 */
package com.mingle.twine.utils.tracking;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mingle.twine.BuildConfig;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.fragments.dialog.tracking.FloatingTrackingDialog;
import com.mingle.twine.models.SaleEventCampaign;
import com.mingle.twine.models.User;
import com.mingle.twine.utils.ConnectivityUtil;
import com.mingle.twine.utils.TwineSessionManager;

public class TrackingUtil {

    /**
     * Checked only by sendEvent, so turning it off stops the overlay but not the Firebase logging
     * done by each track method.
     */
    public static boolean trackingEnabled = true;

    /**
     * Created on the first getAnalytics call and then shared by every method in this class.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    public static void trackEncounterPopupAction(String layout, String action) {
        Bundle params = new Bundle();
        // The layout argument is sent under the key "type".
        params.putString("type", layout);
        params.putString("action", action);
        getAnalytics().logEvent("encounter_popup_action", params);
        sendEvent("encounter_popup_action", params);
    }

    public static void trackEncounterRequested(String type) {
        Bundle params = new Bundle();
        params.putString("type", type);
        getAnalytics().logEvent("encounter_requested", params);
        sendEvent("encounter_requested", params);
    }

    public static void trackReminderSent() {
        Bundle params = new Bundle();
        getAnalytics().logEvent("reminder_sent", params);
        sendEvent("reminder_sent", params);
    }

    public static void trackViewNewFace() {
        Bundle params = new Bundle();
        getAnalytics().logEvent("view_new_face", params);
        sendEvent("view_new_face", params);
    }

    public static void trackIceBreakerSent(long msgId) {
        Bundle params = new Bundle();
        // Stored as a long, whereas the user ids in trackLike and trackSayHi are converted to
        // strings.
        params.putLong("msg_id", msgId);
        getAnalytics().logEvent("ice_breaker_sent", params);
        sendEvent("ice_breaker_sent", params);
    }

    public static void trackInfoCollectorResponse(String response) {
        Bundle params = new Bundle();
        params.putString("type", response);
        getAnalytics().logEvent("info_collector_response", params);
        sendEvent("info_collector_response", params);
    }

    public static void trackLike(int userId, String at_screen) {
        Bundle params = new Bundle();
        params.putString("at_screen", at_screen);
        // The int id is sent as text; for example 42 becomes "42".
        params.putString("to_id", String.valueOf(userId));
        getAnalytics().logEvent("like", params);
        sendEvent("like", params);
    }

    public static void trackLoadData(String at_screen) {
        Bundle params = new Bundle();
        params.putString("at_screen", at_screen);
        getAnalytics().logEvent("load_data", params);
        sendEvent("load_data", params);
    }

    public static void trackLogin() {
        Bundle params = new Bundle();
        getAnalytics().logEvent("login", params);
        sendEvent("login", params);
    }

    public static void trackMatchesMade(String reaction, int withId) {
        Bundle params = new Bundle();
        params.putString("reaction", reaction);
        params.putString("with_id", String.valueOf(withId));
        getAnalytics().logEvent("matches_made", params);
        sendEvent("matches_made", params);
    }

    public static void trackCheckCoinPackageList(String at_screen) {
        Bundle params = new Bundle();
        // A null screen becomes "", and the value goes under "from_screen" even though the
        // argument is named at_screen.
        params.putString("from_screen", at_screen == null ? "" : at_screen);
        getAnalytics().logEvent("check_coin_package_list", params);
        sendEvent("check_coin_package_list", params);
    }

    public static void trackOutOfCoins(String action_react, String cause) {
        Bundle params = new Bundle();
        params.putString("react", action_react);
        // Only cause is guarded against null; action_react is put as given.
        params.putString("cause", cause == null ? "" : cause);
        getAnalytics().logEvent("out_of_coins", params);
        sendEvent("out_of_coins", params);
    }

    public static void trackPaEnabled(String from_screen, String at_screen) {
        Bundle params = new Bundle();
        // The first argument is written as product_id and the second as from_screen, whatever
        // their parameter names.
        params.putString("product_id", from_screen);
        params.putString("from_screen", at_screen == null ? "" : at_screen);
        getAnalytics().logEvent("PA_enabled", params);
        sendEvent("PA_enabled", params);
        Context context = TwineApplication.instance.getApplicationContext();
        // After logging, both values saved by trackBuyPaPackage are reset to "", so a later call
        // reads no leftover purchase.
        UserSharedPrefs.getInstance().setPaEnableProductId(context, "");
        UserSharedPrefs.getInstance().setPaEnableFromScreen(context, "");
    }

    /**
     * Common body for the registration step and sign_up events, which carry only a "method"
     * parameter.
     */
    private static void trackEventWithMethod(String eventName, String method) {
        Bundle params = new Bundle();
        params.putString("method", method);
        getAnalytics().logEvent(eventName, params);
        sendEvent(eventName, params);
    }

    public static void trackRegistrationStep1(String method) {
        trackEventWithMethod("registration_step1", method);
    }

    public static void trackRegistrationStep2(String method) {
        trackEventWithMethod("registration_step2", method);
    }

    public static void trackSignUp(String method) {
        trackEventWithMethod("sign_up", method);
    }

    public static void trackResetApp() {
        String deviceModel = Build.MODEL;
        // Reports "mobile" only when ConnectivityUtil says mobile is connected; every other state
        // is reported as "wifi".
        String network = ConnectivityUtil.getInstance().isMobileConnected() ? "mobile" : "wifi";
        Bundle params = new Bundle();
        params.putString("device", deviceModel);
        params.putString("network", network);
        getAnalytics().logEvent("reset_app", params);
        sendEvent("reset_app", params);
    }

    public static void trackSayHi(int userId, String at_screen) {
        Bundle params = new Bundle();
        params.putString("at_screen", at_screen);
        params.putString("to_id", String.valueOf(userId));
        getAnalytics().logEvent("say_hi", params);
        sendEvent("say_hi", params);
    }

    public static void trackShare() {
        Bundle params = new Bundle();
        getAnalytics().logEvent("share", params);
        sendEvent("share", params);
    }

    public static void trackUnlockFans(String method) {
        Bundle params = new Bundle();
        params.putString("unlock_option", method);
        getAnalytics().logEvent("unlock_fans", params);
        sendEvent("unlock_fans", params);
    }

    public static void trackUpdateFilter(String distance, String age_range) {
        Bundle params = new Bundle();
        params.putString("distance", distance);
        params.putString("age_range", age_range);
        getAnalytics().logEvent("update_filter", params);
        sendEvent("update_filter", params);
    }

    public static void trackVerifyByPhotoFailed() {
        Bundle params = new Bundle();
        getAnalytics().logEvent("verify_by_photo_failed", params);
        sendEvent("verify_by_photo_failed", params);
    }

    public static void trackVerifyByPhotoOpen(String source) {
        Bundle params = new Bundle();
        params.putString("source", source);
        getAnalytics().logEvent("verify_by_photo_open", params);
        sendEvent("verify_by_photo_open", params);
    }

    public static void trackVerifyByPhotoSuccess() {
        Bundle params = new Bundle();
        getAnalytics().logEvent("verify_by_photo_success", params);
        sendEvent("verify_by_photo_success", params);
    }

    public static void trackVerifyByPhotoUploaded(String service) {
        Bundle params = new Bundle();
        params.putString("source", service);
        getAnalytics().logEvent("verify_by_photo_uploaded", params);
        sendEvent("verify_by_photo_uploaded", params);
    }

    public static void trackFlag(String category, String reason1, String reason2, String reason3) {
        Bundle params = new Bundle();
        // Four separate keys, one per reason layer; a null reason is put as a null value.
        params.putString("category", category);
        params.putString("layer1_reason", reason1);
        params.putString("layer2_reason", reason2);
        params.putString("layer3_reason", reason3);
        getAnalytics().logEvent("flag", params);
        sendEvent("flag", params);
    }

    public static void trackViewProfile(String at_screen) {
        Bundle params = new Bundle();
        params.putString("at_screen", at_screen);
        getAnalytics().logEvent("view_profile", params);
        sendEvent("view_profile", params);
    }

    /**
     * Uses the application context, so the instance does not hold on to any activity.
     */
    private static FirebaseAnalytics getAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(TwineApplication.instance.getApplicationContext());
        }
        return firebaseAnalytics;
    }

    public static void sendEvent(String action, Bundle params) {
        // The build flag is checked first, so in builds without the overlay trackingEnabled has no
        // effect.
        if (!BuildConfig.SHOW_TRACKING_OVERLAY) {
            return;
        }
        if (trackingEnabled) {
            // The event is queued before the service is started. Each call issues startService;
            // Android delivers repeat starts to the running service instead of creating another
            // one.
            TrackingQueue.track(action, params);
            TwineApplication.instance.startService(new Intent(TwineApplication.instance, FloatingTrackingDialog.class));
        }
    }

    /**
     * Compares case-insensitively, so "FANS" returns "fans_chat". Some outputs are not the input
     * plus "_chat": "people_i_liked_profile" returns "i_liked_profile_chat". Unknown values, and
     * null, are returned unchanged.
     */
    public static String mapToChatSource(String source) {
        if ("meet".equalsIgnoreCase(source)) {
            return "meet_chat";
        } else if ("videos_profile".equalsIgnoreCase(source)) {
            return "video_profile_chat";
        } else if ("new_faces".equalsIgnoreCase(source)) {
            return "new_faces_profile_chat";
        } else if ("who_online".equalsIgnoreCase(source)) {
            return "who_online_chat";
        } else if ("who_online_profile".equalsIgnoreCase(source)) {
            return "who_online_profile_chat";
        } else if ("fans".equalsIgnoreCase(source)) {
            return "fans_chat";
        } else if ("fans_profile".equalsIgnoreCase(source)) {
            return "fans_profile_chat";
        } else if ("viewed_me".equalsIgnoreCase(source)) {
            return "viewed_me_chat";
        } else if ("viewed_me_profile".equalsIgnoreCase(source)) {
            return "viewed_me_profile_chat";
        } else if ("people_i_liked".equalsIgnoreCase(source)) {
            return "people_i_liked_chat";
        } else if ("people_i_liked_profile".equalsIgnoreCase(source)) {
            return "i_liked_profile_chat";
        } else if ("hi_profile".equalsIgnoreCase(source)) {
            return "hi_profile_chat";
        } else if ("blocked_users".equalsIgnoreCase(source)) {
            return "blocked_users_profile_chat";
        }
        return source;
    }

    public static void trackUserLogin(Context context, User user) {

        // When the build disables user tracking, the login event is skipped along with the user
        // properties.
        if (!BuildConfig.ENABLE_USER_TRACKING) {
            return;
        }

        // tracking user profile info
        setUserProperties(context, user);
        // tracking login event
        trackLogin();
    }

    /**
     * Sets the user properties of a newly registered user; the sign_up event itself is logged by
     * trackSignUp. Returns early unless the build enables user tracking.
     */
    public static void trackRegistration(Context context, User user) {

        if (!BuildConfig.ENABLE_USER_TRACKING) {
            return;
        }

        setUserProperties(context, user);
    }

    /**
     * Needs a non-null user, since user.id is read directly. Each value reflects the user and
     * device state at the moment of the call.
     */
    private static void setUserProperties(Context context, User user) {

        String countryCode = UserSharedPrefs.getInstance().getCountryCode(context);

        FirebaseAnalytics firebaseAnalytics = getAnalytics();
        // The same id is set both as the Firebase user id and as the "user_id" property.
        firebaseAnalytics.setUserId(String.valueOf(user.id));
        firebaseAnalytics.setUserProperty("user_id", String.valueOf(user.id));
        // Any gender other than "male" in any case, including null, is recorded as "F".
        firebaseAnalytics.setUserProperty("profile_gender", "male".equalsIgnoreCase(user.gender) ? "M" : "F");
        firebaseAnalytics.setUserProperty("profile_age", user.getAgeRange());
        firebaseAnalytics.setUserProperty("profile_country",
                TextUtils.isEmpty(countryCode) ? user.getCountryCode() : countryCode);
        firebaseAnalytics.setUserProperty("ab_group", user.abGroup);
        firebaseAnalytics.setUserProperty("push_enabled",
                NotificationManagerCompat.from(context).areNotificationsEnabled() ? "T" : "F");

    }

    public static void trackAddCoin(String package_name) {
        Bundle params = new Bundle();
        params.putString("package_name", package_name);
        getAnalytics().logEvent("add_coin", params);
        sendEvent("add_coin", params);
    }

    public static void trackBadPopup(String err_msg) {
        // Network is worked out as in trackResetApp; err_msg is put unchanged, null included.
        String network = ConnectivityUtil.getInstance().isMobileConnected() ? "mobile" : "wifi";
        Bundle params = new Bundle();
        params.putString("network", network);
        params.putString("err_msg", err_msg);
        getAnalytics().logEvent("bad_popup", params);
        sendEvent("bad_popup", params);
    }

    public static void trackBuyCoinPackage(String package_name, String at_screen) {
        Bundle params = new Bundle();
        params.putString("package_name", package_name);
        params.putString("from_screen", at_screen == null ? "" : at_screen);
        getAnalytics().logEvent("buy_coin_package", params);
        sendEvent("buy_coin_package", params);
    }

    public static void trackBuyPaPackage(String package_name, String at_screen) {
        SaleEventCampaign campaign = TwineSessionManager.getInstance().getSaleEventCampaign();
        // An active campaign is one that is non-null and not yet expired; in that case the
        // purchase is logged only as bought_sale_event_item, and buy_PA_package is not logged.
        if (campaign != null && campaign.isNotExpired()) {
            trackBoughtSaleEventItem(campaign.getId(), at_screen, package_name);
        } else {
            Bundle params = new Bundle();
            params.putString("package_name", package_name);
            params.putString("from_screen", at_screen == null ? "" : at_screen);
            getAnalytics().logEvent("buy_PA_package", params);
            sendEvent("buy_PA_package", params);
        }
        Context context = TwineApplication.instance.getApplicationContext();
        // Saved in both branches. at_screen is stored as given, even null, while the logged event
        // uses "" for null.
        UserSharedPrefs.getInstance().setPaEnableProductId(context, package_name);
        UserSharedPrefs.getInstance().setPaEnableFromScreen(context, at_screen);
    }

    private static void trackBoughtSaleEventItem(int id, String at_screen, String package_name) {
        Bundle params = new Bundle();
        // The campaign id is stored as an int under "event_id", alongside the same package and
        // screen keys as the plain PA event.
        params.putInt("event_id", id);
        params.putString("package_name", package_name);
        params.putString("from_screen", at_screen == null ? "" : at_screen);
        getAnalytics().logEvent("bought_sale_event_item", params);
        sendEvent("bought_sale_event_item", params);
    }

    public static void trackCheckCoinPackage(String package_name, String at_screen) {
        Bundle params = new Bundle();
        params.putString("package_name", package_name);
        params.putString("from_screen", at_screen == null ? "" : at_screen);
        getAnalytics().logEvent("check_coin_package", params);
        sendEvent("check_coin_package", params);
    }

    public static void trackCheckPaList(String at_screen) {
        SaleEventCampaign campaign = TwineSessionManager.getInstance().getSaleEventCampaign();
        // Same campaign test as trackBuyPaPackage: an unexpired campaign replaces check_PA_list
        // with check_sale_event_list.
        if (campaign != null && campaign.isNotExpired()) {
            trackCheckSaleEventList(campaign.getId(), at_screen);
        } else {
            Bundle params = new Bundle();
            params.putString("from_screen", at_screen == null ? "" : at_screen);
            getAnalytics().logEvent("check_PA_list", params);
            sendEvent("check_PA_list", params);
        }
    }

    public static void trackCheckPaPackage(String package_name, String at_screen) {
        SaleEventCampaign campaign = TwineSessionManager.getInstance().getSaleEventCampaign();
        // An unexpired campaign replaces check_PA_package with check_sale_event_item for the same
        // package.
        if (campaign != null && campaign.isNotExpired()) {
            trackCheckSaleEventItem(campaign.getId(), at_screen, package_name);
        } else {
            Bundle params = new Bundle();
            params.putString("package_name", package_name);
            params.putString("from_screen", at_screen == null ? "" : at_screen);
            getAnalytics().logEvent("check_PA_package", params);
            sendEvent("check_PA_package", params);
        }
    }

    private static void trackCheckSaleEventList(int id, String at_screen) {
        Bundle params = new Bundle();
        params.putInt("event_id", id);
        params.putString("from_screen", at_screen == null ? "" : at_screen);
        getAnalytics().logEvent("check_sale_event_list", params);
        sendEvent("check_sale_event_list", params);
    }

    private static void trackCheckSaleEventItem(int id, String at_screen, String package_name) {
        Bundle params = new Bundle();
        params.putInt("event_id", id);
        params.putString("package_name", package_name);
        params.putString("from_screen", at_screen == null ? "" : at_screen);
        getAnalytics().logEvent("check_sale_event_item", params);
        sendEvent("check_sale_event_item", params);
    }

    public static void trackCustomersSatisfaction(String answer) {
        Bundle params = new Bundle();
        params.putString("answer", answer);
        getAnalytics().logEvent("customers_satisfaction", params);
        sendEvent("customers_satisfaction", params);
    }

    public static void trackDailySetOfLikeReaction(String action_react, boolean showAgain) {
        Bundle params = new Bundle();
        params.putString("react", action_react);
        // Stored as a boolean value, unlike the string flags used in the user properties.
        params.putBoolean("show_again", showAgain);
        getAnalytics().logEvent("daily_set_of_like_reaction", params);
        sendEvent("daily_set_of_like_reaction", params);
    }

    public static void trackDeleteAccSatisfaction(String answer) {
        Bundle params = new Bundle();
        params.putString("answer", answer);
        getAnalytics().logEvent("delete_acc_satisfaction", params);
        sendEvent("delete_acc_satisfaction", params);
    }

    public static void trackDirectMsgSent(String type) {
        Bundle params = new Bundle();
        params.putString("type", type);
        getAnalytics().logEvent("direct_msg_sent", params);
        sendEvent("direct_msg_sent", params);
    }

    public static void trackEncounterConversationOpened(String type) {
        Bundle params = new Bundle();
        params.putString("type", type);
        getAnalytics().logEvent("encounter_conversation_opened", params);
        sendEvent("encounter_conversation_opened", params);
    }

    public static void trackEncounterDisabled(String type) {
        Bundle params = new Bundle();
        params.putString("type", type);
        getAnalytics().logEvent("encounter_disabled", params);
        sendEvent("encounter_disabled", params);
    }

    public static void trackEncounterEnabled(String type) {
        Bundle params = new Bundle();
        params.putString("type", type);
        getAnalytics().logEvent("encounter_enabled", params);
        sendEvent("encounter_enabled", params);
    }

    public static void trackEncounterHeartCompleted(String type, String source) {
        Bundle params = new Bundle();
        params.putString("type", type);
        // Only "conversation" in any case is kept; every other source, null included, becomes
        // "others". For example, "Conversation" gives "conversation" and "profile" gives "others".
        params.putString("source", "conversation".equalsIgnoreCase(source) ? "conversation" : "others");
        getAnalytics().logEvent("encounter_heart_completed", params);
        sendEvent("encounter_heart_completed", params);
    }

    public static void trackEncounterHeartFilled(String type, String source) {
        Bundle params = new Bundle();
        params.putString("type", type);
        // Normalises source the same way as trackEncounterHeartCompleted, so both events share the
        // two values.
        params.putString("source", "conversation".equalsIgnoreCase(source) ? "conversation" : "others");
        getAnalytics().logEvent("encounter_heart_filled", params);
        sendEvent("encounter_heart_filled", params);
    }

    public static void trackEncounterInfoAdded(String type) {
        Bundle params = new Bundle();
        params.putString("type", type);
        getAnalytics().logEvent("encounter_info_added", params);
        sendEvent("encounter_info_added", params);
    }

    public static void trackEncounterInfoRequired(String type) {
        Bundle params = new Bundle();
        params.putString("type", type);
        getAnalytics().logEvent("encounter_info_required", params);
        sendEvent("encounter_info_required", params);
    }

    public static void trackInboxError(String err_msg) {
        Bundle params = new Bundle();
        // The message is put unchanged; no null guard is applied here.
        params.putString("err_msg", err_msg);
        getAnalytics().logEvent("inbox_error", params);
        sendEvent("inbox_error", params);
    }

    public static void trackQuizConversationReplied(String type, String action) {
        Bundle params = new Bundle();
        params.putString("type", type);
        // The started event uses the same two keys, so replied and started events can be compared
        // by type and action.
        params.putString("action", action);
        getAnalytics().logEvent("quiz_conversation_replied", params);
        sendEvent("quiz_conversation_replied", params);
    }

    public static void trackQuizConversationStarted(String type, String action) {
        Bundle params = new Bundle();
        params.putString("type", type);
        params.putString("action", action);
        getAnalytics().logEvent("quiz_conversation_started", params);
        sendEvent("quiz_conversation_started", params);
    }
}
