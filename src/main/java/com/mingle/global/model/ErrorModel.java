package com.mingle.global.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a server error body; MaintenanceInterceptor compares errorType with these
 * constants to choose which event to post.
 */
public class ErrorModel {

    public static final String UNDER_MAINTENANCE = "under_maintenance";

    public static final String ACTION_TOKEN_INVALID = "action_token_is_invalid";

    // mean google token is unauthorized
    public static final String GOOGLE_TOKEN_INVALID = "google_token_unauthorized";

    @SerializedName("message") private String message;

    @SerializedName("error_type") private String errorType;

    /**
     * Gson leaves a primitive long at 0 when the field is missing from the JSON, and the same
     * holds for endTime.
     */
    @SerializedName("start_time") private long startTime;

    @SerializedName("end_time") private long endTime;

    public long getEndTime() {
        return endTime;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getMessage() {
        return message;
    }

    public long getStartTime() {
        return startTime;
    }
}
