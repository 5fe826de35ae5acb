/*
 * Keeps account-wide settings and flags in a private SharedPreferences file named by PREF, behind
 * an in-memory map. These include the auth token, language, age range, country codes, ad and
 * tutorial flags, and profile-requirement counters and times. Getters read the map first, then
 * fall back to the file with a default and cache the result; setters write the file and the map
 * together. The auth token and the device id also fall back to the file kept by Flutter's
 * shared_preferences plugin when this class's own file has no value for them. clearCache empties
 * both files and the map, clearing the files once right away and again on a background thread, and
 * logTransaction reads the stored currency and country codes to build a TransactionLog.
 */
package com.mingle.twine.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mingle.global.utils.SharedPrefsUtil;
import com.mingle.twine.models.TransactionLog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ConcurrentHashMap;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class UserSharedPrefs extends SharedPrefsUtil {
    /**
     * Name of this class's own file; FLUTTER_PREF names the fallback file, whose keys carry
     * FLUTTER_PREF_PREFIX, so the auth token there is looked up as flutter.KEY_AUTH_TOKEN.
     */
    private static final String PREF = "com.mingle.DutchCupid";
    private static final String FLUTTER_PREF = "FlutterSharedPreferences";
    private static final String FLUTTER_PREF_PREFIX = "flutter.";

    /**
     * Keys are fixed strings with no user id, so each value is shared by whoever is logged in on
     * the device until clearCache wipes it.
     */
    private static final String KEY_AUTH_TOKEN = "KEY_AUTH_TOKEN";
    private static final String KEY_LANGUAGE_CODE = "KEY_LANGUAGE_CODE";
    private static final String KEY_LIMITED_COUNTRIES = "KEY_LIMITED_COUNTRIES";
    private static final String NOTIFICATION_COUNT = "NOTIFICATION_COUNT";
    private static final String KEY_LOCATION_NAME = "KEY_LOCATION_NAME";
    private static final String KEY_MAX_AGE = "KEY_MAX_AGE";
    private static final String KEY_MIN_AGE = "KEY_MIN_AGE";
    private static final String KEY_NUM_OF_PAGE_TO_SHOW_INTERSTITIAL_ADS = "KEY_NUM_OF_PAGE_TO_SHOW_INTERSTITIAL_ADS";
    private static final String RANDOM_REWARD_STATUS = "RANDOM_REWARD_STATUS";
    private static final String KEY_REQUIRE_ABOUT_COUNT = "KEY_REQUIRE_ABOUT_COUNT";
    private static final String KEY_REQUIRE_ABOUT_TIME = "KEY_REQUIRE_ABOUT_TIME";
    private static final String KEY_REQUIRE_EDUCATION_COUNT = "KEY_REQUIRE_EDUCATION_COUNT";
    private static final String KEY_REQUIRE_EDUCATION_TIME = "KEY_REQUIRE_EDUCATION_TIME";
    private static final String KEY_REQUIRE_MEDIA_COUNT = "KEY_REQUIRE_MEDIA_COUNT";
    private static final String KEY_REQUIRE_MEDIA_TIME = "KEY_REQUIRE_MEDIA_TIME";
    private static final String KEY_REQUIRE_PROFESSION_COUNT = "KEY_REQUIRE_PROFESSION_COUNT";
    private static final String KEY_REQUIRE_PROFESSION_TIME = "KEY_REQUIRE_PROFESSION_TIME";
    private static final String KEY_TIME_SHOWED_INTERSTITIAL_ADS = "KEY_TIME_SHOWED_INTERSTITIAL_ADS";
    private static final String KEY_UPDATED_LOCATION_TIME = "KEY_UPDATED_LOCATION_TIME";
    private static final String KEY_IN_APP_UPDATE_CONFIG = "KEY_IN_APP_UPDATE_CONFIG";
    private static final String KEY_VERIFICATION_STATUS = "KEY_VERIFICATION_STATUS";
    private static final String KEY_IS_TIER2 = "KEY_IS_TIER2";
    private static final String KEY_IS_ADS_TRACKING_ENABLES = "KEY_IS_ADS_TRACKING_ENABLES";
    private static final String KEY_IS_NORMAL_ACCOUNT_AT_LAST_LOGIN = "KEY_IS_NORMAL_ACCOUNT_AT_LAST_LOGIN";
    private static final String REMIND_INFO_DONT_ASK_ENABLED = "REMIND_INFO_DONT_ASK_ENABLED";
    private static final String KEY_SAY_HI_REWARD_DIALOG_OPENED = "KEY_SAY_HI_REWARD_DIALOG_OPENED";
    private static final String KEY_DISPLAY_MULTI_SAY_HI_DIALOG = "KEY_DISPLAY_MULTI_SAY_HI_DIALOG";
    private static final String KEY_COUNTRY_CODE = "KEY_COUNTRY_CODE";
    private static final String KEY_DISPLAY_SAY_HI_CONFIRM_DIALOG_TIME = "KEY_DISPLAY_SAY_HI_CONFIRM_DIALOG_TIME";
    private static final String KEY_COUNTRY_CODE_FOR_PURCHASE = "KEY_COUNTRY_CODE_FOR_PURCHASE";
    private static final String KEY_BRANCH_IO_INVITEE_ID = "KEY_BRANCH_IO_INVITEE_ID";
    /**
     * The currency and its country code are written only together, by setCurrency, and read only
     * by logTransaction; neither has a public getter.
     */
    private static final String KEY_GG_PLAY_CURRENCY = "KEY_GG_PLAY_CURRENCY";
    private static final String KEY_CURRENCY_COUNTRY_CODE = "KEY_CURRENCY_COUNTRY_CODE";
    private static final String KEY_NEED_TO_SHOW_AUTO_DELETE_TUTORIAL = "KEY_NEED_TO_SHOW_AUTO_DELETE_TUTORIAL";
    private static final String KEY_NEED_TO_SHOW_INBOX_SWIPE_MENU_TUTORIAL = "KEY_NEED_TO_SHOW_INBOX_SWIPE_MENU_TUTORIAL";
    private static final String KEY_NEED_TO_SHOW_MEET_TUTORIAL = "KEY_NEED_TO_SHOW_MEET_TUTORIAL";
    private static final String KEY_NEED_TO_SHOW_WHO_ONLINE_TUTORIAL = "KEY_NEED_TO_SHOW_WHO_ONLINE_TUTORIAL";
    private static final String KEY_PA_ENABLE_FROM_SCREEN = "KEY_PA_ENABLE_FROM_SCREEN";
    private static final String KEY_PA_ENABLE_PRODUCT_ID = "KEY_PA_ENABLE_PRODUCT_ID";
    private static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";
    private static final String KEY_GOOGLE_ADS_ID = "KEY_GOOGLE_ADS_ID";

    private static UserSharedPrefs instance;

    public static UserSharedPrefs getInstance() {
        // Created on the first call and reused afterwards, so every caller shares one cache map.
        if (instance == null) {
            instance = new UserSharedPrefs();
        }

        return instance;
    }

//  ****************** CACHE ******************
    private final Map cache = new ConcurrentHashMap<>();

    /**
     * Read-through: an Integer in the map is returned directly; otherwise the file is read with
     * the given default and the result, default included, is cached. A key cached under another
     * boxed type counts as a miss and gets overwritten.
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
     * Unlike the int and boolean variants this has a fixed default of 0, so every stored time or
     * count reads as 0 until it is first set.
     */
    private long getLongCached(Context context, String key) {
        Object value = cache.get(key);
        if (value instanceof Long) {
            return (long) value;
        }

        long newValue = getLong(context, key, 0L);
        cache.put(key, newValue);
        return newValue;
    }

    private String getStringCached(Context context, String key) {
        Object value = cache.get(key);
        if (value instanceof String) {
            return (String) value;
        }

        String newValue = getString(context, key, "");
        // ConcurrentHashMap rejects null values, so a null result leaves the key uncached and the
        // next call reads the file again.
        if (newValue != null) {
            cache.put(key, newValue);
        } else {
            cache.remove(key);
        }

        return newValue;
    }

    /**
     * Setters write the file and then cache the same boxed type that the matching getter checks
     * for, so the next read is served from memory without touching the file.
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
        // A null string removes the entry instead, because the map cannot hold null.
        if (value != null) {
            cache.put(key, value);
        } else {
            cache.remove(key);
        }
    }

    private boolean getBooleanCached(Context context, String key, boolean defaultValue) {
        Object value = cache.get(key);
        if (value instanceof Boolean) {
            return (boolean) value;
        }

        boolean newValue = getBoolean(context, key, defaultValue);
        cache.put(key, newValue);
        return newValue;
    }

    private void clearAll(Context context) {
        // Runs from clearCache on an io thread; commit writes the Flutter file synchronously and
        // blocks the thread it runs on.
        clear(context);
        getFlutterSharedPreferences(context).edit().clear().commit();
    }
//  ****************** END CACHE ******************

//  ****************** GETTERS ******************
    // Falls back to the Flutter SharedPreferences when nothing is stored here
    public String getAuthToken(Context context) {
        // The cache is checked first, so once any value, even the empty string, is cached here,
        // neither file is read again until setAuthToken or clearCache changes the entry.
        Object authToken = cache.get(KEY_AUTH_TOKEN);
        if (authToken instanceof String) {
            return (String) authToken;
        }

        String authTokenFromAndroidSharedPrefs = getString(context, KEY_AUTH_TOKEN, "");
        // TextUtils.isEmpty treats null and the empty string alike, so either one sends the lookup
        // to the Flutter file under flutter.KEY_AUTH_TOKEN.
        if (TextUtils.isEmpty(authTokenFromAndroidSharedPrefs)) {
            authTokenFromAndroidSharedPrefs = getFlutterSharedPreferences(context).getString(FLUTTER_PREF_PREFIX + KEY_AUTH_TOKEN, "");
        }

        // The result is cached even when both files had nothing, so an empty token read here keeps
        // coming back from memory on later calls.
        cache.put(KEY_AUTH_TOKEN, authTokenFromAndroidSharedPrefs);
        return authTokenFromAndroidSharedPrefs;
    }

    public String getLanguageCode(Context context) {
        return getStringCached(context, KEY_LANGUAGE_CODE);
    }

    public ArrayList getLimitedCountries(Context context) {
        // Returns null, not an empty list, when the stored JSON cannot be parsed into a list of
        // strings, so callers have to handle null.
        try {
            String limitedCountriesString = getStringCached(context, KEY_LIMITED_COUNTRIES);
            Type listType = new TypeToken<ArrayList<String>>() {}.getType();
            return new Gson().fromJson(limitedCountriesString, listType);
        } catch (Exception e) {
            return null;
        }
    }

    public long getNotificationCount(Context context) {
        return getLongCached(context, NOTIFICATION_COUNT);
    }

    public String getLocationName(Context context) {
        return getStringCached(context, KEY_LOCATION_NAME);
    }

    public int getMaxAge(Context context) {
        // With nothing stored, the age range reads as 18 to 99.
        return getIntCached(context, KEY_MAX_AGE, 99);
    }

    public int getMinAge(Context context) {
        return getIntCached(context, KEY_MIN_AGE, 18);
    }

    public int getNumOfPageToShowInterstitialAds(Context context) {
        return getIntCached(context, KEY_NUM_OF_PAGE_TO_SHOW_INTERSTITIAL_ADS, 0);
    }

    public String getPaEnableFromScreen(Context context) {
        return getStringCached(context, KEY_PA_ENABLE_FROM_SCREEN);
    }

    public String getPaEnableProductId(Context context) {
        return getStringCached(context, KEY_PA_ENABLE_PRODUCT_ID);
    }

    public String getRandomRewardStatus(Context context) {
        return getStringCached(context, RANDOM_REWARD_STATUS);
    }

    public int getRequireAboutCount(Context context) {
        // Each profile requirement (about, education, media, profession) has a count read with
        // default 0 and a time read through getLongCached, which is also 0 when unset.
        return getIntCached(context, KEY_REQUIRE_ABOUT_COUNT, 0);
    }

    public long getRequireAboutTime(Context context) {
        return getLongCached(context, KEY_REQUIRE_ABOUT_TIME);
    }

    public int getRequireEducationCount(Context context) {
        return getIntCached(context, KEY_REQUIRE_EDUCATION_COUNT, 0);
    }

    public long getRequireEducationTime(Context context) {
        return getLongCached(context, KEY_REQUIRE_EDUCATION_TIME);
    }

    public int getRequireMediaCount(Context context) {
        return getIntCached(context, KEY_REQUIRE_MEDIA_COUNT, 0);
    }

    public long getRequireMediaTime(Context context) {
        return getLongCached(context, KEY_REQUIRE_MEDIA_TIME);
    }

    public int getRequireProfessionCount(Context context) {
        return getIntCached(context, KEY_REQUIRE_PROFESSION_COUNT, 0);
    }

    public long getRequireProfessionTime(Context context) {
        return getLongCached(context, KEY_REQUIRE_PROFESSION_TIME);
    }

    public long getTimeShowedInterstitialAds(Context context) {
        return getLongCached(context, KEY_TIME_SHOWED_INTERSTITIAL_ADS);
    }

    public long getUpdatedLocationTime(Context context) {
        return getLongCached(context, KEY_UPDATED_LOCATION_TIME);
    }

    public String getInAppUpdateConfig(Context context) {
        return getStringCached(context, KEY_IN_APP_UPDATE_CONFIG);
    }

    public String getVerificationStatus(Context context) {
        return getStringCached(context, KEY_VERIFICATION_STATUS);
    }

    public boolean isTier2(Context context) {
        return getBooleanCached(context, KEY_IS_TIER2, false);
    }

    public boolean isAdsTrackingEnabled(Context context) {
        return getBooleanCached(context, KEY_IS_ADS_TRACKING_ENABLES, false);
    }

    public boolean isNormalAccountAtLastLogin(Context context) {
        // Defaults to true, as do the two say-hi dialog flags and the four tutorial flags below,
        // so each one reads as set until it is stored as false.
        return getBooleanCached(context, KEY_IS_NORMAL_ACCOUNT_AT_LAST_LOGIN, true);
    }

    public boolean isRemindInfoDontAskEnabled(Context context) {
        return getBooleanCached(context, REMIND_INFO_DONT_ASK_ENABLED, false);
    }

    public boolean isSayHiRewardDialogOpened(Context context) {
        return getBooleanCached(context, KEY_SAY_HI_REWARD_DIALOG_OPENED, true);
    }

    public boolean isDisplayMultiSayHiDialog(Context context) {
        return getBooleanCached(context, KEY_DISPLAY_MULTI_SAY_HI_DIALOG, true);
    }

    public boolean isNeedToShowAutoDeleteTutorial(Context context) {
        return getBooleanCached(context, KEY_NEED_TO_SHOW_AUTO_DELETE_TUTORIAL, true);
    }

    public boolean isNeedToShowInboxSwipeMenuTutorial(Context context) {
        return getBooleanCached(context, KEY_NEED_TO_SHOW_INBOX_SWIPE_MENU_TUTORIAL, true);
    }

    public boolean isNeedToShowMeetTutorial(Context context) {
        return getBooleanCached(context, KEY_NEED_TO_SHOW_MEET_TUTORIAL, true);
    }

    public boolean isNeedToShowWhoOnlineTutorial(Context context) {
        return getBooleanCached(context, KEY_NEED_TO_SHOW_WHO_ONLINE_TUTORIAL, true);
    }

    public String getCountryCode(Context context) {
        return getStringCached(context, KEY_COUNTRY_CODE);
    }

    public int getDisplaySayHiConfirmDialogTime(Context context) {
        return getIntCached(context, KEY_DISPLAY_SAY_HI_CONFIRM_DIALOG_TIME, 0);
    }

    public String getCountryCodeForPurchase(Context context) {
        return getStringCached(context, KEY_COUNTRY_CODE_FOR_PURCHASE);
    }

    public String getBranchIoInviteeId(Context context) {
        return getStringCached(context, KEY_BRANCH_IO_INVITEE_ID);
    }
//  ****************** END GETTERS ******************

//  ****************** SETTERS ******************
    public void setCurrency(Context context, String currency, String countryCode) {
        // Country codes are upper-cased with Locale.ROOT so that locale rules such as the Turkish
        // dotless i cannot change them; "us" is stored as "US". A null code passes through
        // unchanged and removes the cache entry.
        String upperCaseCountryCode = countryCode != null ? countryCode.toUpperCase(Locale.ROOT) : countryCode;
        setStringCached(context, KEY_GG_PLAY_CURRENCY, currency);
        setStringCached(context, KEY_CURRENCY_COUNTRY_CODE, upperCaseCountryCode);
    }

    public void setAuthToken(Context context, String authToken) {
        // Writes only this class's file and the cache; after a non-null token is set, getAuthToken
        // returns it from memory without looking at the Flutter file.
        setStringCached(context, KEY_AUTH_TOKEN, authToken);
    }

    public void setLanguageCode(Context context, String languageCode) {
        setStringCached(context, KEY_LANGUAGE_CODE, languageCode);
    }

    public void setLimitedCountries(Context context, ArrayList countries) {
        // Stored as a JSON string, which getLimitedCountries parses back into an ArrayList of
        // strings.
        setStringCached(context, KEY_LIMITED_COUNTRIES, new Gson().toJson(countries));
    }

    public void setNotificationCount(Context context, long value) {
        setLongCached(context, NOTIFICATION_COUNT, value);
    }

    public void setLocationName(Context context, String value) {
        setStringCached(context, KEY_LOCATION_NAME, value);
    }

    public void setMaxAge(Context context, int age) {
        setIntCached(context, KEY_MAX_AGE, age);
    }

    public void setMinAge(Context context, int age) {
        setIntCached(context, KEY_MIN_AGE, age);
    }

    public void setNumOfPageToShowInterstitialAds(Context context, int value) {
        setIntCached(context, KEY_NUM_OF_PAGE_TO_SHOW_INTERSTITIAL_ADS, value);
    }

    public void setRandomRewardStatus(Context context, String status) {
        setStringCached(context, RANDOM_REWARD_STATUS, status);
    }

    public void setRequireAboutCount(Context context, int count) {
        setIntCached(context, KEY_REQUIRE_ABOUT_COUNT, count);
    }

    public void setRequireAboutTime(Context context, long time) {
        setLongCached(context, KEY_REQUIRE_ABOUT_TIME, time);
    }

    public void setRequireEducationCount(Context context, int count) {
        setIntCached(context, KEY_REQUIRE_EDUCATION_COUNT, count);
    }

    public void setRequireEducationTime(Context context, long time) {
        setLongCached(context, KEY_REQUIRE_EDUCATION_TIME, time);
    }

    public void setRequireMediaCount(Context context, int count) {
        setIntCached(context, KEY_REQUIRE_MEDIA_COUNT, count);
    }

    public void setRequireMediaTime(Context context, long time) {
        setLongCached(context, KEY_REQUIRE_MEDIA_TIME, time);
    }

    public void setRequireProfessionCount(Context context, int count) {
        setIntCached(context, KEY_REQUIRE_PROFESSION_COUNT, count);
    }

    public void setRequireProfessionTime(Context context, long time) {
        setLongCached(context, KEY_REQUIRE_PROFESSION_TIME, time);
    }

    public void setTimeShowedInterstitialAds(Context context, long value) {
        setLongCached(context, KEY_TIME_SHOWED_INTERSTITIAL_ADS, value);
    }

    public void setUpdatedLocationTime(Context context, long value) {
        setLongCached(context, KEY_UPDATED_LOCATION_TIME, value);
    }

    public void setInAppUpdateConfig(Context context, String value) {
        setStringCached(context, KEY_IN_APP_UPDATE_CONFIG, value);
    }

    public void setTier2(Context context, boolean isTrue) {
        setBooleanCached(context, KEY_IS_TIER2, isTrue);
    }

    public void setAdsTrackingEnabled(Context context, boolean isEnabled) {
        setBooleanCached(context, KEY_IS_ADS_TRACKING_ENABLES, isEnabled);
    }

    public void setNormalAccountAtLastLogin(Context context, boolean isTrue) {
        setBooleanCached(context, KEY_IS_NORMAL_ACCOUNT_AT_LAST_LOGIN, isTrue);
    }

    public void setVerificationStatus(Context context, String verificationStatus) {
        setStringCached(context, KEY_VERIFICATION_STATUS, verificationStatus);
    }

    public void setNeedToShowAutoDeleteTutorial(Context context, boolean isTrue) {
        setBooleanCached(context, KEY_NEED_TO_SHOW_AUTO_DELETE_TUTORIAL, isTrue);
    }

    public void setNeedToShowInboxSwipeMenuTutorial(Context context, boolean isTrue) {
        setBooleanCached(context, KEY_NEED_TO_SHOW_INBOX_SWIPE_MENU_TUTORIAL, isTrue);
    }

    public void setNeedToShowMeetTutorial(Context context, boolean isTrue) {
        setBooleanCached(context, KEY_NEED_TO_SHOW_MEET_TUTORIAL, isTrue);
    }

    public void setNeedToShowWhoOnlineTutorial(Context context, boolean isTrue) {
        setBooleanCached(context, KEY_NEED_TO_SHOW_WHO_ONLINE_TUTORIAL, isTrue);
    }

    public void setPaEnableFromScreen(Context context, String screenName) {
        setStringCached(context, KEY_PA_ENABLE_FROM_SCREEN, screenName);
    }

    public void setPaEnableProductId(Context context, String productId) {
        setStringCached(context, KEY_PA_ENABLE_PRODUCT_ID, productId);
    }

    public void setRemindInfoDontAskEnabled(Context context, boolean isTrue) {
        setBooleanCached(context, REMIND_INFO_DONT_ASK_ENABLED, isTrue);
    }

    public void setSayHiRewardDialogOpened(Context context, boolean isOpened) {
        setBooleanCached(context, KEY_SAY_HI_REWARD_DIALOG_OPENED, isOpened);
    }

    public void setDisplayMultiSayHiDialog(Context context, boolean value) {
        setBooleanCached(context, KEY_DISPLAY_MULTI_SAY_HI_DIALOG, value);
    }

    public void setCountryCode(Context context, String countryCode) {
        // Upper-cased the same way as in setCurrency before it is stored.
        String upperCaseCountryCode = countryCode != null ? countryCode.toUpperCase(Locale.ROOT) : countryCode;
        setStringCached(context, KEY_COUNTRY_CODE, upperCaseCountryCode);
    }

    public void setDisplaySayHiConfirmDialogTime(Context context, int value) {
        setIntCached(context, KEY_DISPLAY_SAY_HI_CONFIRM_DIALOG_TIME, value);
    }

    public void setCountryCodeForPurchase(Context context, String countryCode) {
        // Upper-cased for the same reason; logTransaction later reads it as the payment country
        // code.
        String upperCaseCountryCode = countryCode != null ? countryCode.toUpperCase(Locale.ROOT) : countryCode;
        setStringCached(context, KEY_COUNTRY_CODE_FOR_PURCHASE, upperCaseCountryCode);
    }

    public void setBranchIoInviteeId(Context context, String value) {
        setStringCached(context, KEY_BRANCH_IO_INVITEE_ID, value);
    }
//  ****************** END SETTERS ******************

    public void logTransaction(Context context) {
        // Only accounts flagged by setTier2 report anything; the currency values come from
        // setCurrency and the payment code from setCountryCodeForPurchase.
        if (isTier2(context)) {
            String iabCurrency = getStringCached(context, KEY_GG_PLAY_CURRENCY);
            String iabCurrencyCountryCode = getStringCached(context, KEY_CURRENCY_COUNTRY_CODE);
            String paymentCountryCode = getStringCached(context, KEY_COUNTRY_CODE_FOR_PURCHASE);
            new TransactionLog(iabCurrency, iabCurrencyCountryCode, paymentCountryCode).reportToCrashlytics();
        }
    }

    public void setDeviceId(Context context, String deviceId) {
        // Writes only this class's file; the Flutter copy is left as it is and is no longer
        // consulted once this value is cached.
        setStringCached(context, KEY_DEVICE_ID, deviceId);
    }

//    Falls back to the Flutter SharedPreferences when nothing is stored here
    public String getDeviceId(Context context) {
        // Same lookup order as getAuthToken: the cache, then this class's file, then
        // flutter.KEY_DEVICE_ID in the Flutter file, with the result cached even when it is empty.
        Object deviceId = cache.get(KEY_DEVICE_ID);
        if (deviceId instanceof String) {
            return (String) deviceId;
        }

        String deviceIdFromSharedPref = getString(context, KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceIdFromSharedPref)) {
            deviceIdFromSharedPref = getFlutterSharedPreferences(context).getString(FLUTTER_PREF_PREFIX + KEY_DEVICE_ID, "");
        }

        cache.put(KEY_DEVICE_ID, deviceIdFromSharedPref);
        return deviceIdFromSharedPref;
    }

//    Clears the memory cache and, in the background, both the own and the Flutter SharedPreferences
    public void clearCache(Context context) {
        // Drop stored values from memory first, so no getter can re-read them into the cache
        getSharedPreferences(context).edit().clear().apply();
        // apply empties each file's in-memory copy at once and writes to disk later, so reads made
        // right after this call already find no values. The background clearAll below then clears
        // both files again with a synchronous commit on an io thread; its subscription is tied to
        // no scope, so nothing cancels it early.
        getFlutterSharedPreferences(context).edit().clear().apply();

        // Clear local cache
        cache.clear();

        // Clear Android SharedPreferences
        Completable.fromAction(() -> clearAll(context))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
            .subscribe();
    }

    public String getGoogleAdsId(Context context) {
        // A plain cached string with no Flutter fallback, unlike getDeviceId.
        return getStringCached(context, KEY_GOOGLE_ADS_ID);
    }

    public void setGoogleAdsId(Context context, String value) {
        setStringCached(context, KEY_GOOGLE_ADS_ID, value);
    }

    @Override
    protected SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app; clearCache clears this file through this
        // method.
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    protected SharedPreferences getFlutterSharedPreferences(Context context) {
        // Opens the Flutter plugin's file; this class reads only the auth token and the device id
        // from it, but clearCache and clearAll clear all of it.
        return context.getSharedPreferences(FLUTTER_PREF, Context.MODE_PRIVATE);
    }
}
