/*
 * Request that sets whether a user is hidden from feed search, sending the user id and the flag on
 * top of the base device fields.
 */
package com.mingle.twine.models.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UpdateFeedSearchHidden extends Base {
    /**
     * The Java name says feed user, but the value is sent under user_id.
     */
    @SerializedName("user_id")
    private int feedUserId;
    @SerializedName("feed_search_hidden")
    private boolean feedSearchHidden;

    public UpdateFeedSearchHidden(Context context) {
        super(context);
    }

    public int getFeedUserId() {
        return feedUserId;
    }

    public void setFeedUserId(int feedUserId) {
        this.feedUserId = feedUserId;
    }

    public boolean isFeedSearchHidden() {
        return feedSearchHidden;
    }

    public void setFeedSearchHidden(boolean feedSearchHidden) {
        this.feedSearchHidden = feedSearchHidden;
    }

}
