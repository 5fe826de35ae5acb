/*
 * Its protected constructor passes a null app name, user id 0, and null identity and language to
 * the base. The creation-time field has no setter here, and toParams adds it only when it is
 * non-empty.
 */
package com.mingle.inbox.model.request;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class GetAllOlderConversations extends BaseRequest {

    private static final String PARAM_LAST_MESSAGE_CREATED_AT = "last_message_created_at";

    @SerializedName(PARAM_LAST_MESSAGE_CREATED_AT)
    private String lastMessageCreatedAt;

    @Override
    public Map<String, Object> toParams() {
        Map map = super.toParams();
        if(!TextUtils.isEmpty(lastMessageCreatedAt))
            map.put(PARAM_LAST_MESSAGE_CREATED_AT, lastMessageCreatedAt);

        return map;
    }

    protected GetAllOlderConversations() {
        super(null, 0, null, null);
    }
}
