/*
 * Adds an optional conversation id and last message id to the base parameters, each checked on its
 * own by TextUtils.isEmpty. For example, conversation "12" with no last message id produces the
 * base keys plus conversation_id only.
 */
package com.mingle.inbox.model.request;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class GetMoreMessages extends BaseRequest {

    private static final String PARAM_CONVERSATION_ID = "conversation_id";
    private static final String PARAM_LAST_MESSAGE_ID = "last_message_id";

    @SerializedName(PARAM_CONVERSATION_ID)
    private String conversationId;
    @SerializedName(PARAM_LAST_MESSAGE_ID)
    private String lastMessageId;

    public GetMoreMessages(String appName, int inboxUserId, String inboxUserIdentity, String languagePreference) {
        super(appName, inboxUserId, inboxUserIdentity, languagePreference);
    }

    @Override
    public Map<String, Object> toParams() {
        Map map = super.toParams();

        if(!TextUtils.isEmpty(conversationId))
            map.put(PARAM_CONVERSATION_ID, conversationId);
        if(!TextUtils.isEmpty(lastMessageId))
            map.put(PARAM_LAST_MESSAGE_ID, lastMessageId);

        return map;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }



}
