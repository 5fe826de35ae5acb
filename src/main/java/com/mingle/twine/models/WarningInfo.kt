package com.mingle.twine.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Counts of warnings, reports and blocks against the user, compared with the channel's warning
 * popup thresholds. Each stays 0 when absent.
 */
class WarningInfo : Serializable {

    @SerializedName("warning_count")
    var warningCount = 0

    @SerializedName("report_count")
    var reportCount = 0

    @SerializedName("block_count")
    var blockCount = 0
}
