/*
 * Adds a status string that Gson serializes as "status". toParams is not overridden, so the map
 * form carries only the four base keys and never the status.
 */
package com.mingle.inbox.model.request;

import com.google.gson.annotations.SerializedName;

public class UpdateConversationStatus extends BaseRequest {

    private static final String PARAM_STATUS = "status";

    @SerializedName(PARAM_STATUS)
    private String status;

    public UpdateConversationStatus(String appName, int inboxUserId, String inboxUserIdentity, String languagePreference) {
        super(appName, inboxUserId, inboxUserIdentity, languagePreference);
    }


    public void setStatus(String status) {
        this.status = status;
    }



}
