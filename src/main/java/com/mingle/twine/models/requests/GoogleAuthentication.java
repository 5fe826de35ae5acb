/*
 * Sign-in request for Google: email, ID token and timezone on top of the base device fields. The
 * five load and support flags are fixed at true for every instance.
 */
package com.mingle.twine.models.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class GoogleAuthentication extends Base {

    private String email;
    /**
     * Without a serialized-name annotation, this field is written under its own name, id_token.
     */
    private String id_token;
    @SerializedName(value = "timezone")
    private String timezone;

    /**
     * These final fields are set to true when declared and have no setters, so each instance
     * carries the same values.
     */
    @SerializedName("load_campaign")
    private final boolean loadSaleEventCampaign = true;
    @SerializedName("load_my_fans_count")
    private final boolean loadMyFansCount = true;
    @SerializedName("load_who_viewed_me_count")
    private final boolean loadWhoViewedMeCount = true;
    @SerializedName("support_on_off_unlocked_fans_by_coin")
    private final boolean supportOnOffUnlockFansByCoin = true;
    @SerializedName("support_random_sample_photo")
    private final boolean supportRandomSamplePhoto = true;

    public GoogleAuthentication(Context context) {
        super(context);
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public void setIdToken(String value) {
        this.id_token = value;
    }

    public void setTimezone(String value) {
        this.timezone = value;
    }
}
