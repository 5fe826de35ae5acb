package com.mingle.twine.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * Result of unlocking one viewer: the new viewed-me count and the unlocks left today.
 */
public class UnlockViewedMe {

    @SerializedName("who_viewed_me_count")
    private int whoViewedMeCount;

    @SerializedName("number_of_remaining_who_viewed_me_to_unlock_today")
    private int remainingViewedMeToUnlockToday;

    public int getWhoViewedMeCount() {
        return whoViewedMeCount;
    }

    public int getRemainingViewedMeToUnlockToday() {
        return remainingViewedMeToUnlockToday;
    }
}
