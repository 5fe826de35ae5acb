/*
 * Persists per-user display and timing state in the app's default SharedPreferences, with an
 * in-memory map in front of it. That state covers liked-user lists with a five-minute expiry,
 * feedback and rating prompt scheduling, verification photo name and path, and login bonus and
 * sale event timing. Every key except the app set id is built by formatting a user id into a
 * pattern, so each user's values sit under separate keys in one file. Getters read the map first,
 * then fall back to the stored value or a default and cache what they got; setters write the store
 * and the map together. shouldShowFeedback combines the sent flag, the monthly window, the show
 * count and the next show time into one decision, and may reset the count while doing so.
 */
package com.mingle.twine.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mingle.global.utils.SharedPrefsUtil;

import java.util.concurrent.ConcurrentHashMap;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AppSharedPrefs extends SharedPrefsUtil {
    /**
     * Each %d pattern takes a user id, so user 42's login bonus day, for example, is stored under
     * KEY_LOGIN_BONUS_DAY_42; every caller formats with Locale.ROOT so the digits stay ASCII
     * whatever the device locale is.
     */
    private static final String KEY_SET_OF_LIKE_USER_IDS_EXPIRED_TIME_FORMAT = "KEY_SET_OF_LIKE_USER_IDS_EXPIRED_TIME_%d";
    private static final String KEY_SET_OF_LIKE_USER_IDS_FORMAT = "KEY_SET_OF_LIKE_USER_IDS_%d";
    private static final String KEY_FEEDBACK_OR_RATING_NEXT_SHOW_MONTH_FORMAT = "KEY_FEEDBACK_OR_RATING_NEXT_SHOW_MONTH_%d";
    private static final String KEY_FEEDBACK_OR_RATING_NEXT_SHOW_TIME_FORMAT = "KEY_FEEDBACK_OR_RATING_NEXT_SHOW_TIME_%d";
    private static final String KEY_VERIFY_PHOTO_NAME_FORMAT = "KEY_VERIFY_PHOTO_NAME_%d";
    private static final String KEY_VERIFY_PHOTO_PATH_FORMAT = "KEY_VERIFY_PHOTO_PATH_%d";
    /**
     * The only key with no user id in it, so a single app set id is shared by every user on the
     * device.
     */
    private static final String KEY_APP_SET_ID = "KEY_APP_SET_ID";
    private static final String KEY_SET_OF_LIKE_SHOWED_DAY_FORMAT = "KEY_SET_OF_LIKE_SHOWED_DAY_%d";
    private static final String KEY_LOGIN_BONUS_DAY_FORMAT = "KEY_LOGIN_BONUS_DAY_%d";
    private static final String KEY_NEXT_SHOW_SALE_EVENT_CAMPAIGN = "SALE_EVENT_CAMPAIGN_NEXT_SHOW_TIME_%d";
    private static final String KEY_FEEDBACK_OR_RATING_NUMBER_OF_SHOWED_FORMAT = "KEY_FEEDBACK_OR_RATING_NUMBER_OF_SHOWED_%d";
    private static final String KEY_WARNING_POPUP_SHOWED_TIMES_FORMAT = "KEY_WARNING_POPUP_SHOWED_TIMES_%d";
    private static final String KEY_ENCOUNTER_INTERACTED_FORMAT = "KEY_ENCOUNTER_INTERACTED_%d";
    private static final String KEY_FEEDBACK_OR_RATING_WAS_SENT_FORMAT = "KEY_FEEDBACK_OR_RATING_WAS_SENT_%d";
    private static final String KEY_SET_OF_LIKE_SHOW_ON_DAILY_FORMAT = "KEY_SET_OF_LIKE_SHOW_ON_DAILY_%d";

    private static AppSharedPrefs instance;

    /**
     * Created on the first call and reused afterwards, so callers share one instance and therefore
     * one cache map.
     */
    public static AppSharedPrefs getInstance() {
        if (instance == null) {
            instance = new AppSharedPrefs();
        }

        return instance;
    }

//  ****************** CACHE ******************
    private final Map cache = new ConcurrentHashMap<>();

    /**
     * Returns the cached value only when the map holds an Integer under this key; a miss or a
     * value of another type falls through to the store. The result, including the default when
     * nothing is stored, is then cached, so later calls for this key skip the store and do not see
     * values written to the file by code that bypasses this instance.
     */
    private int getIntCached(Context context, String key, int defaultValue) {
        Object value = cache.get(key);
        if (value instanceof Integer) {
            return (int) value;
        }

        int newValue = getInt(context, key, defaultValue);
        cache.put(key, newValue);
        return newValue;
    }

    /**
     * Same read-through rule for Long values, but the caller picks the default; getLikedUserIds
     * passes one that lies below every real timestamp.
     */
    private long getLongCached(Context context, String key, long defaultValue) {
        Object value = cache.get(key);
        if (value instanceof Long) {
            return (long) value;
        }

        long newValue = getLong(context, key, defaultValue);
        cache.put(key, newValue);
        return newValue;
    }

    private String getStringCached(Context context, String key) {
        Object value = cache.get(key);
        if (value instanceof String) {
            return (String) value;
        }

        String newValue = getString(context, key, "");
        // ConcurrentHashMap rejects null values, so a null result is removed from the map instead
        // of stored, and the next call reads the store again.
        if (newValue != null) {
            cache.put(key, newValue);
        } else {
            cache.remove(key);
        }

        return newValue;
    }

    /**
     * Each setter writes the store first and then the map, boxing the value as the same type its
     * getter checks with instanceof, so the next read is a cache hit.
     */
    private void setBooleanCached(Context context, String key, boolean value) {
        putBoolean(context, key, value);
        cache.put(key, value);
    }

    private void setIntCached(Context context, String key, int value) {
        putInt(context, key, value);
        cache.put(key, value);
    }

    private void setLongCached(Context context, String key, long value) {
        putLong(context, key, value);
        cache.put(key, value);
    }

    private void setStringCached(Context context, String key, String value) {
        putString(context, key, value);
        // A null string cannot be put into the ConcurrentHashMap, so clearing a value drops the
        // map entry and leaves the next getter to read the store.
        if (value != null) {
            cache.put(key, value);
        } else {
            cache.remove(key);
        }
    }

    private boolean getBooleanCached(Context context, String key, boolean defaultValue) {
        Object value = cache.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }

        boolean newValue = getBoolean(context, key, defaultValue);
        cache.put(key, newValue);
        return newValue;
    }
//  ****************** END CACHE ******************
    

//  ****************** GETTERS ******************
    public List getLikedUserIds(Context context, int userId) {
        // The expiry defaults to Integer.MIN_VALUE, which is below any current time, so a user
        // with nothing saved takes the expired branch. Example: a list saved at T gets expiry T +
        // 300000 ms; a read at T + 299999 returns it, but a read at T + 300000 does not, because
        // the test is strict.
        String expiredTimeKey = String.format(Locale.ROOT, KEY_SET_OF_LIKE_USER_IDS_EXPIRED_TIME_FORMAT, userId);
        long expiredTime = getLongCached(context, expiredTimeKey, Integer.MIN_VALUE);

        if (expiredTime > System.currentTimeMillis()) {
            try {
                String dataKey = String.format(Locale.ROOT, KEY_SET_OF_LIKE_USER_IDS_FORMAT, userId);
                String likedUserIdsString = getStringCached(context, dataKey);
                // The TypeToken keeps the generic List<String> type for Gson; the catch turns any
                // parsing exception into an empty list instead of letting it reach the caller.
                Type listType = new TypeToken<List<String>>() {}.getType();
                return new Gson().fromJson(likedUserIdsString, listType);
            } catch (Exception e) {
                return Collections.emptyList();
            }
        }

        // Expired or never saved: drop the stored expiry time
        remove(context, expiredTimeKey);
        // The map entry has to go as well, otherwise the cached expiry would keep being returned;
        // the list itself stays under its data key and is ignored until setLikedUserIds writes a
        // new expiry.
        cache.remove(expiredTimeKey);
        return Collections.emptyList();
    }

    public long getFeedbackNextShowMonth(Context context, int userId) {
        String key = String.format(Locale.ROOT, KEY_FEEDBACK_OR_RATING_NEXT_SHOW_MONTH_FORMAT, userId);
        return getLongCached(context, key, 0L);
    }

    public long getFeedbackNextShowTime(Context context, int userId) {
        String key = String.format(Locale.ROOT, KEY_FEEDBACK_OR_RATING_NEXT_SHOW_TIME_FORMAT, userId);
        return getLongCached(context, key, 0L);
    }

    public String getVerifyPhotoName(Context context, int userId) {
        String key = String.format(Locale.ROOT, KEY_VERIFY_PHOTO_NAME_FORMAT, userId);
        return getStringCached(context, key);
    }

    public String getVerifyPhotoPath(Context context, int userId) {
        String key = String.format(Locale.ROOT, KEY_VERIFY_PHOTO_PATH_FORMAT, userId);
        return getStringCached(context, key);
    }

    public String getAppSetId(Context context) {
        return getStringCached(context, KEY_APP_SET_ID);
    }

    public int getLikeShowedDay(Context context, int userId) {
        String key = String.format(Locale.ROOT, KEY_SET_OF_LIKE_SHOWED_DAY_FORMAT, userId);
        // -1 marks a day never recorded for this user; the login bonus day and the warning popup
        // count use the same default.
        return getIntCached(context, key, -1);
    }

    public int getLoginBonusDay(Context context, int userId) {
        String key = String.format(Locale.ROOT, KEY_LOGIN_BONUS_DAY_FORMAT, userId);
        return getIntCached(context, key, -1);
    }

    public long getSaleEventNextShowTime(Context context, int userId) {
        String key = String.format(Locale.ROOT, KEY_NEXT_SHOW_SALE_EVENT_CAMPAIGN, userId);
        return getLongCached(context, key, 0L);
    }

    public int getFeedbackShowedCount(Context context, int userId) {
        String key = String.format(Locale.ROOT, KEY_FEEDBACK_OR_RATING_NUMBER_OF_SHOWED_FORMAT, userId);
        return getIntCached(context, key, 0);
    }

    public int getWarningPopupShowedTimes(Context context, int userId) {
        String key = String.format(Locale.ROOT, KEY_WARNING_POPUP_SHOWED_TIMES_FORMAT, userId);
        return getIntCached(context, key, -1);
    }

    public boolean isEncounterInteracted(Context context, int userId) {
        String key = String.format(Locale.ROOT, KEY_ENCOUNTER_INTERACTED_FORMAT, userId);
        return getBooleanCached(context, key, false);
    }

    public boolean isFeedbackSent(Context context, int userId) {
        String key = String.format(Locale.ROOT, KEY_FEEDBACK_OR_RATING_WAS_SENT_FORMAT, userId);
        return getBooleanCached(context, key, false);
    }

    public boolean isLikeShowOnDaily(Context context, int userId) {
        String key = String.format(Locale.ROOT, KEY_SET_OF_LIKE_SHOW_ON_DAILY_FORMAT, userId);
        // Defaults to true, unlike the other flags here, so the daily display counts as on until
        // it is stored as false.
        return getBooleanCached(context, key, true);
    }

    public boolean shouldShowFeedback(Context context, int userId) {
        // The sent flag overrides every timing rule: once it is true, no other value is read.
        if (isFeedbackSent(context, userId)) {
            return false;
        }

        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        long feedbackNextShowMonth = getFeedbackNextShowMonth(context, userId);
        // A stored month time at or before now, including the default 0, resets the count to 0,
        // and this repeats on every call while that value stays in the past; the count only builds
        // up after setFeedbackNextShowMonth has moved it into the future.
        if (feedbackNextShowMonth <= currentTimeMillis) {
            setFeedbackShowedCount(context, userId, 0);
        }

        int feedbackShowedCount = getFeedbackShowedCount(context, userId);
        // Counts 0 through 3 still allow a showing, so four showings fit one window. Example:
        // count 3 with next show time 1000 and now 2000 gives true; count 4 gives false whatever
        // the time.
        boolean isNumberOfShowedLessThanOrEquals3 = feedbackShowedCount <= 3;
        if (isNumberOfShowedLessThanOrEquals3) {
            long feedbackNextShowTime = getFeedbackNextShowTime(context, userId);
            boolean isTimeElapsed = feedbackNextShowTime <= currentTimeMillis;
            return isTimeElapsed;
        } else {
            return false;
        }
    }

    /**
     * Backs this class with the app's default SharedPreferences file, the same file any other code
     * using the default preferences reads and writes.
     */
    @Override
    protected SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
//  ****************** END GETTERS ******************

//  ****************** SETTERS ******************
    public void setVerifyPhotoName(Context context, int userId, String verifyPhotoName) {
        String key = String.format(Locale.ROOT, KEY_VERIFY_PHOTO_NAME_FORMAT, userId);
        setStringCached(context, key, verifyPhotoName);
    }

    public void setVerifyPhotoPath(Context context, int userId, String verifyPhotoPath) {
        String key = String.format(Locale.ROOT, KEY_VERIFY_PHOTO_PATH_FORMAT, userId);
        setStringCached(context, key, verifyPhotoPath);
    }

    public void setAppSetId(Context context, String appSetId) {
        setStringCached(context, KEY_APP_SET_ID, appSetId);
    }

    public void setLikeShowedDay(Context context, int userId, int day) {
        String key = String.format(Locale.ROOT, KEY_SET_OF_LIKE_SHOWED_DAY_FORMAT, userId);
        setIntCached(context, key, day);
    }

    public void setLikedUserIds(Context context, int userId, List userIds) {
        // The list is written before its expiry, and each save restarts the five-minute window; a
        // save at T = 1,000,000 ms, for example, keeps the list readable until just before
        // 1,300,000.
        String dataKey = String.format(Locale.ROOT, KEY_SET_OF_LIKE_USER_IDS_FORMAT, userId);
        String data = new Gson().toJson(userIds);
        setStringCached(context, dataKey, data);

        String expiredTimeKey = String.format(Locale.ROOT, KEY_SET_OF_LIKE_USER_IDS_EXPIRED_TIME_FORMAT, userId);
        long expiredTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5L);
        setLongCached(context, expiredTimeKey, expiredTime);
    }

    public void setEncounterInteracted(Context context, int userId, boolean isTrue) {
        String key = String.format(Locale.ROOT, KEY_ENCOUNTER_INTERACTED_FORMAT, userId);
        setBooleanCached(context, key, isTrue);
    }

    public void setFeedbackNextShowMonth(Context context, int userId, long value) {
        String key = String.format(Locale.ROOT, KEY_FEEDBACK_OR_RATING_NEXT_SHOW_MONTH_FORMAT, userId);
        setLongCached(context, key, value);
    }

    public void setFeedbackNextShowTime(Context context, int userId, long value) {
        String key = String.format(Locale.ROOT, KEY_FEEDBACK_OR_RATING_NEXT_SHOW_TIME_FORMAT, userId);
        setLongCached(context, key, value);
    }

    public void setFeedbackSent(Context context, int userId, boolean isTrue) {
        String key = String.format(Locale.ROOT, KEY_FEEDBACK_OR_RATING_WAS_SENT_FORMAT, userId);
        setBooleanCached(context, key, isTrue);
    }

    public void setLoginBonusDay(Context context, int userId, int day) {
        String key = String.format(Locale.ROOT, KEY_LOGIN_BONUS_DAY_FORMAT, userId);
        setIntCached(context, key, day);
    }

    public void setFeedbackShowedCount(Context context, int userId, int count) {
        String key = String.format(Locale.ROOT, KEY_FEEDBACK_OR_RATING_NUMBER_OF_SHOWED_FORMAT, userId);
        setIntCached(context, key, count);
    }

    public void setSaleEventNextShowTime(Context context, int userId, long value) {
        String key = String.format(Locale.ROOT, KEY_NEXT_SHOW_SALE_EVENT_CAMPAIGN, userId);
        setLongCached(context, key, value);
    }

    public void setLikeShowOnDaily(Context context, int userId, boolean isTrue) {
        String key = String.format(Locale.ROOT, KEY_SET_OF_LIKE_SHOW_ON_DAILY_FORMAT, userId);
        setBooleanCached(context, key, isTrue);
    }

    public void setWarningPopupShowedTimes(Context context, int userId, int count) {
        String key = String.format(Locale.ROOT, KEY_WARNING_POPUP_SHOWED_TIMES_FORMAT, userId);
        setIntCached(context, key, count);
    }

//  ****************** END SETTERS ******************
    public void incrementFeedbackShowedCount(Context context, int userId) {
        // Reads and then writes through the cached helpers, so a stored 2 becomes 3; a reset
        // inside shouldShowFeedback can set it back to 0.
        int count = getFeedbackShowedCount(context, userId);
        setFeedbackShowedCount(context, userId, count + 1);
    }
}
