/*
 * A sale campaign read from JSON with an id, colour, icon and banner URLs, an end date string and
 * a description. isNotExpired parses the end date to decide whether the campaign is still running.
 * Equality and hashing cover every field, and all the strings are lateinit.
 */
package com.mingle.twine.models

import com.google.gson.annotations.SerializedName
import com.mingle.twine.utils.TwineDateTimeUtil

class SaleEventCampaign {

    @SerializedName("id")
    var id: Int = 0

    @SerializedName("color")
    lateinit var color: String

    @SerializedName("icon_url")
    lateinit var iconUrl: String

    @SerializedName("banner_url")
    lateinit var bannerUrl: String

    @SerializedName("end_date")
    lateinit var endDate: String

    @SerializedName("description")
    lateinit var description: String

    /**
     * Reads endDate, so it throws if that was never set.
     */
    fun isNotExpired(): Boolean {
        // parseUtcTimestamp gives null for text it cannot parse.
        val date = TwineDateTimeUtil.parseUtcTimestamp(this.endDate)

        // A null parse counts as expired. The test is strict, so an end time equal to the current
        // millisecond also returns false.
        return date != null && date.time > System.currentTimeMillis()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SaleEventCampaign) return false

        if (id != other.id) return false
        if (color != other.color) return false
        if (iconUrl != other.iconUrl) return false
        if (bannerUrl != other.bannerUrl) return false
        if (endDate != other.endDate) return false
        if (description != other.description) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the Int id and adds each string's hash with the factor 31, in the same field
        // order as equals.
        var result = id
        result = 31 * result + color.hashCode()
        result = 31 * result + iconUrl.hashCode()
        result = 31 * result + bannerUrl.hashCode()
        result = 31 * result + endDate.hashCode()
        result = 31 * result + description.hashCode()
        return result
    }

    override fun toString(): String {
        return "SaleEventCampaign(id=$id, color=$color, iconUrl=$iconUrl, bannerUrl=$bannerUrl, endDate=$endDate, description=$description)"
    }

}
