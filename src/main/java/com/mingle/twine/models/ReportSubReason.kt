/*
 * A report sub-reason with a description, a category and a flag that allows free text. Both
 * strings are lateinit, so equals, hashCode and toString throw until both are set.
 */
package com.mingle.twine.models

import com.google.gson.annotations.SerializedName

class ReportSubReason {

    lateinit var description: String

    lateinit var category: String

    @SerializedName("allow_free_text")
    var isAllowFreeText: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReportSubReason) return false

        if (description != other.description) return false
        if (category != other.category) return false
        if (isAllowFreeText != other.isAllowFreeText) return false

        return true
    }

    override fun hashCode(): Int {
        var result = description.hashCode()
        result = 31 * result + category.hashCode()
        // Example: with the string hashes written d and c, the result is (d*31+c)*31 plus 1231
        // when free text is allowed or 1237 when it is not.
        result = 31 * result + isAllowFreeText.hashCode()
        return result
    }

    override fun toString(): String {
        return "ReportSubReason(description=$description, category=$category, allowFreeText=$isAllowFreeText)"
    }

}
