/*
 * A report reason with a description and its sub-reasons, read from "sub_reasons". Equality and
 * hashing cover both fields.
 */
package com.mingle.twine.models

import com.google.gson.annotations.SerializedName

class ReportReason {

    lateinit var description: String

    @SerializedName("sub_reasons")
    lateinit var subReasons: ArrayList<ReportSubReason>

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReportReason) return false

        if (description != other.description) return false
        // ArrayList equality compares elements in order using ReportSubReason.equals, so the same
        // sub-reasons in a different order are not equal.
        if (subReasons != other.subReasons) return false

        return true
    }

    override fun hashCode(): Int {
        var result = description.hashCode()
        result = 31 * result + subReasons.hashCode()
        return result
    }

    override fun toString(): String {
        return "ReportReason(description=$description, subReasons=$subReasons)"
    }


}
