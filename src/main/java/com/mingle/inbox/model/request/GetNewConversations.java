/*
 * Adds an optional latest message id to the base request parameters. toParams puts
 * latest_message_id only when the id is non-empty, so a fresh instance sends just the four base
 * keys.
 */
package com.mingle.inbox.model.request;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class GetNewConversations extends BaseRequest {

    private static final String PARAM_LATEST_MESSAGE_ID = "latest_message_id";

    @SerializedName(PARAM_LATEST_MESSAGE_ID)
    private String latestMessageId;


    public GetNewConversations(String appName, int inboxUserId, String inboxUserIdentity, String languagePreference) {
        super(appName, inboxUserId, inboxUserIdentity, languagePreference);
    }

    @Override
    public Map<String, Object> toParams() {
        Map map = super.toParams();
        if(!TextUtils.isEmpty(latestMessageId))
            map.put(PARAM_LATEST_MESSAGE_ID, latestMessageId);

        return map;
    }

    public void setLatestMessageId(String latestMessageId) {
        this.latestMessageId = latestMessageId;
    }



}
