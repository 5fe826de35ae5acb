/*
 * A request that sends a list of inbox user ids under inbox_user_ids, along with the base device
 * fields.
 */
package com.mingle.twine.models.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetInboxUsersProfile extends Base {
    @SerializedName("inbox_user_ids")
    private ArrayList<Integer> inboxUserIds;

    /**
     * The caller's list is stored by reference, so changes made to it later show up in this
     * request.
     */
    public GetInboxUsersProfile(Context context, ArrayList inboxUserIds) {
        super(context);

        this.inboxUserIds = inboxUserIds;
    }

    public ArrayList getInboxUserIds() {
        return this.inboxUserIds;
    }
}
