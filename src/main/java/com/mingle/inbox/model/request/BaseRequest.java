/*
 * Holds the parameters shared by inbox requests and exposes them in two forms. Gson serializes the
 * fields under the snake_case keys given by @SerializedName, while toParams builds a fresh HashMap
 * under the same keys. Subclasses call super.toParams and add their own keys only when those
 * values are non-empty.
 */
package com.mingle.inbox.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class BaseRequest {
    private static final String PARAM_APP_NAME = "app_name";
    private static final String PARAM_USER_ID = "user_id";
    private static final String PARAM_USER_IDENTITY = "user_identity";
    private static final String PARAM_LANGUAGE_PREFERENCE = "language_preference";

    @SerializedName(PARAM_APP_NAME)
    private final String appName;
    @SerializedName(PARAM_USER_ID)
    protected int inboxUserId;
    @SerializedName(PARAM_USER_IDENTITY)
    protected String inboxUserIdentity;
    @SerializedName(PARAM_LANGUAGE_PREFERENCE)
    protected String languagePreference;

    public BaseRequest(String appName, int inboxUserId, String inboxUserIdentity, String languagePreference) {
        this.appName = appName;
        this.inboxUserId = inboxUserId;
        this.inboxUserIdentity = inboxUserIdentity;
        this.languagePreference = languagePreference;
    }

    public Map<String, Object> toParams() {

        // Every base key is put even when its value is null, and the int user id is boxed. For
        // example, user 7 with no language preference gives user_id=7 and
        // language_preference=null.
        Map map = new HashMap();
        map.put(PARAM_APP_NAME, appName);
        map.put(PARAM_USER_ID, inboxUserId);
        map.put(PARAM_USER_IDENTITY, inboxUserIdentity);
        map.put(PARAM_LANGUAGE_PREFERENCE, languagePreference);
        return map;
    }
}
