/*
 * Holds the device and tracking fields that every request in this package sends, filled from
 * preferences when a request is built. The constructor works out the device id in three steps:
 * user preferences, then a JSON value from TwineFileUtil, then a newly generated id. Each value it
 * finds is saved back to preferences. getAuthToken uses the same preferences-then-file fallback
 * for the auth token. toParams gives the same base fields as a map keyed by snake-case names.
 */
package com.mingle.twine.models.requests;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.Log;
import com.mingle.twine.data.AppSharedPrefs;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.utils.LanguageUtil;
import com.mingle.twine.utils.TwineFileUtil;
import com.mingle.twine.utils.TwineUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Base {

    private String deviceId;
    private final String deviceType;
    private final String appName;
    private final String languagePreference;

    // tracking
    private final String idfa;
    /**
     * Only this tracking field has an explicit serialized name; toParams uses the same key.
     */
    @SerializedName(value = "root_device_id")
    private final String rootDeviceId;
    private final boolean isAdsTrackingEnabled;


    public Base(Context context) {
        this.deviceId = UserSharedPrefs.getInstance().getDeviceId(context);

        // The file is checked only when preferences return exactly the empty string; a null id
        // skips this block, and the isEmpty check below catches it instead.
        if ("".equalsIgnoreCase(deviceId)) {
            String filename = TwineFileUtil.getDeviceId(context);
            if (filename != null && !"".equals(filename)) {
                try {
                    // The string from TwineFileUtil is parsed as a JSON object, and only its
                    // device_id key is read here.
                    JSONObject jsonObject = new JSONObject(filename);
                    if (jsonObject.has("device_id")) {
                        deviceId = jsonObject.getString("device_id");
                        // An id found in the file is written back to preferences, so the next
                        // request finds it on the first step.
                        UserSharedPrefs.getInstance().setDeviceId(context, deviceId);
                    }
                } catch (JSONException e) {
                    // A parse error is logged and deviceId stays empty, so the next step generates
                    // a new id.
                    Log.errorThrowable(e);
                }
            }
        }

        if (TextUtils.isEmpty(deviceId)) {
            // This covers null, empty, a file without device_id and a parse failure; the new id is
            // saved so it stays the same across requests.
            deviceId = TwineUtils.generateDeviceId(context);
            UserSharedPrefs.getInstance().setDeviceId(context, deviceId);
        }

        deviceType = context.getString(R.string.tw_device_type);
        idfa = UserSharedPrefs.getInstance().getGoogleAdsId(context);
        rootDeviceId = AppSharedPrefs.getInstance().getAppSetId(context);
        appName = "dutchcupid";
        isAdsTrackingEnabled = UserSharedPrefs.getInstance().isAdsTrackingEnabled(context);
        languagePreference = LanguageUtil.getCurrentLanguageCode(context);
    }

    public static String getAuthToken(Context context) {
        String authToken = UserSharedPrefs.getInstance().getAuthToken(context);
        // The same file fallback as the constructor, but a token found there is not saved to
        // preferences.
        if ("".equalsIgnoreCase(authToken)) {
            String filename = TwineFileUtil.getDeviceId(context);
            if (filename != null && !"".equals(filename)) {
                try {
                    JSONObject jsonObject = new JSONObject(filename);
                    // If the JSON has no auth_token key, the result is the empty string; if
                    // parsing fails, the empty string from preferences is kept.
                    authToken = jsonObject.has("auth_token") ? jsonObject.getString("auth_token") : "";
                } catch (JSONException e) {
                    Log.errorThrowable(e);
                }
            }
        }

        // A null from preferences skips the file lookup and is turned into "", so callers never
        // get null.
        return authToken != null ? authToken : "";
    }

    /**
     * The map holds only the fields declared in this class, under the same snake-case keys. Values
     * can be null, which HashMap accepts, and the boolean is autoboxed.
     */
    public Map toParams() {
        Map<String, Object> rs = new HashMap<>();
        rs.put("device_id", deviceId);
        rs.put("app_name", appName);
        rs.put("device_type", deviceType);
        rs.put("idfa", idfa);
        rs.put("root_device_id", rootDeviceId);
        rs.put("is_ads_tracking_enabled", isAdsTrackingEnabled);
        rs.put("language_preference", languagePreference);

        return rs;
    }
}
