/*
 * Adds an optional last-message creation time, kept as a string, to the base parameters. It is set
 * after construction, and toParams includes last_message_created_at only when it is neither null
 * nor empty.
 */
package com.mingle.inbox.model.request;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class GetOlderConversations extends BaseRequest {

    private static final String PARAM_LAST_MESSAGE_CREATED_AT = "last_message_created_at";

    @SerializedName(PARAM_LAST_MESSAGE_CREATED_AT)
    private String lastMessageCreatedAt;

    public GetOlderConversations(String appName, int inboxUserId, String inboxUserIdentity, String languagePreference) {
        super(appName, inboxUserId, inboxUserIdentity, languagePreference);
    }

    @Override
    public Map<String, Object> toParams() {
        Map map = super.toParams();
        if(!TextUtils.isEmpty(lastMessageCreatedAt))
            map.put(PARAM_LAST_MESSAGE_CREATED_AT, lastMessageCreatedAt);

        return map;
    }

    public void setLastMessageCreatedAt(String lastMessageCreatedAt) {
        this.lastMessageCreatedAt = lastMessageCreatedAt;
    }



}
