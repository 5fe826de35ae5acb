/*
 * Adds an optional last-deleted message id to the common request parameters. The id is set after
 * construction and is left out of toParams while it is null or empty.
 */
package com.mingle.inbox.model.request;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class DeleteMessages extends BaseRequest {

    private static final String PARAM_LAST_DELETED_MESSAGE_ID = "last_deleted_message_id";

    @SerializedName(PARAM_LAST_DELETED_MESSAGE_ID)
    private String lastDeletedMessageId;


    public DeleteMessages(String appName, int inboxUserId, String inboxUserIdentity, String languagePreference) {
        super(appName, inboxUserId, inboxUserIdentity, languagePreference);
    }

    @Override
    public Map<String, Object> toParams() {
        Map map = super.toParams();
        // TextUtils.isEmpty treats null and "" alike, so an unset id leaves the base map
        // unchanged.
        if(!TextUtils.isEmpty(lastDeletedMessageId))
            map.put(PARAM_LAST_DELETED_MESSAGE_ID, lastDeletedMessageId);
        return map;
    }

    public void setLastDeletedMessageId(String lastDeletedMessageId) {
        this.lastDeletedMessageId = lastDeletedMessageId;
    }



}
