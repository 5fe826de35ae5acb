package com.mingle.twine.models.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * Report of a user: the sub-reason's category and the three reason layers (reason, sub-reason,
 * free text), as the inbox server's message report sends them.
 */
public class ReportUser extends Base {
    @SerializedName("user_id")
    private final int userId;
    @SerializedName("category")
    private final String category;
    @SerializedName("layer1_reason")
    private final String layer1Reason;
    @SerializedName("layer2_reason")
    private final String layer2Reason;
    @SerializedName("layer3_reason")
    private final String layer3Reason;

    public ReportUser(Context context, int userId, String category, String layer1Reason,
                      String layer2Reason, String layer3Reason) {
        super(context);
        this.userId = userId;
        this.category = category;
        this.layer1Reason = layer1Reason;
        this.layer2Reason = layer2Reason;
        this.layer3Reason = layer3Reason;
    }
}
