/*
 * Adds an optional conversation id to the base request parameters. The id is a String set after
 * construction, and toParams includes conversation_id only when it is non-null and non-empty;
 * otherwise the map holds only the four base keys.
 */
package com.mingle.inbox.model.request;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class GetLatestMessages extends BaseRequest {

    private static final String PARAM_CONVERSATION_ID = "conversation_id";

    @SerializedName(PARAM_CONVERSATION_ID)
    private String conversationId;

    public GetLatestMessages(String appName, int inboxUserId, String inboxUserIdentity, String languagePreference) {
        super(appName, inboxUserId, inboxUserIdentity, languagePreference);
    }

    @Override
    public Map<String, Object> toParams() {
        Map map = super.toParams();
        if(!TextUtils.isEmpty(conversationId))
            map.put(PARAM_CONVERSATION_ID, conversationId);
        return map;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }



}
