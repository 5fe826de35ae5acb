/*
 * Adds a new viewed count, held as a string, to the base request. toParams includes
 * new_viewed_count only when it is non-empty, so a count of 5 must be set as "5" to be sent.
 */
package com.mingle.inbox.model.request;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class UpdateConversationViewedCount extends BaseRequest {

    private static final String PARAM_NEW_VIEWED_COUNT = "new_viewed_count";

    @SerializedName(PARAM_NEW_VIEWED_COUNT)
    private String newViewedCount;

    public UpdateConversationViewedCount(String appName, int inboxUserId, String inboxUserIdentity, String languagePreference) {
        super(appName, inboxUserId, inboxUserIdentity, languagePreference);
    }

    @Override
    public Map<String, Object> toParams() {
        Map map = super.toParams();
        if(!TextUtils.isEmpty(newViewedCount))
            map.put(PARAM_NEW_VIEWED_COUNT, newViewedCount);

        return map;
    }

    public void setNewViewedCount(String newViewedCount) {
        this.newViewedCount = newViewedCount;
    }



}
