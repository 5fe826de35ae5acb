/*
 * Describes a discount reward that Gson reads from server JSON, with a percentage, a type and
 * timestamps kept as strings. isUsable decides whether the discount can be applied. Equality and
 * hashing both rest on type alone, so two rewards of the same type count as the same entry in sets
 * and maps.
 */
package com.mingle.twine.models

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.mingle.global.utils.date.DateTimeUtil
import java.io.Serializable
import java.util.Calendar

class DiscountReward : Serializable {
    @SerializedName("discount_percentage")
    @JvmField
    var discountPercentage: Int = 0

    @SerializedName("type")
    @JvmField
    var type: String? = null

    @SerializedName("description")
    var description: String? = null
        private set

    @SerializedName("created_from_reward")
    @JvmField
    var createdFromReward: String? = null

    @SerializedName("created_at")
    private var createdAt: String? = null

    @SerializedName("expired_at")
    var expiredAt: String? = null
        private set

    @SerializedName("used_at")
    private var usedAt: String? = null

    @SerializedName("expired_in_hours")
    var expiredInHours: Int = 0
        private set

    /**
     * A zero percentage is never usable. Rewards whose createdFromReward is random_reward also
     * need expiredAt to be not before now and usedAt to be empty. When expiredAt is null or fails
     * to parse, the expiry is set to epoch 0, which is always in the past, so the reward is
     * unusable. Example: 20 percent, expiring an hour ahead and unused, gives true.
     */
    val isUsable: Boolean
        get() {
            val isPercentageValid = discountPercentage != 0
            if (Companion.TYPE_RANDOM_REWARD == createdFromReward) {
                val now = Calendar.getInstance()
                val expiredAt = Calendar.getInstance()

                val expiredAtDate = DateTimeUtil.parseDate(this.expiredAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ")
                if (expiredAtDate != null) {
                    expiredAt.timeInMillis = expiredAtDate.time
                } else {
                    expiredAt.timeInMillis = 0
                }
                return isPercentageValid && !expiredAt.before(now) &&
                        TextUtils.isEmpty(usedAt)
            } else {
                return isPercentageValid
            }
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as DiscountReward?

        return if (type != null) type == other!!.type else false

    }

    override fun hashCode(): Int {
        return if (type != null) type!!.hashCode() else 0
    }

    companion object {

        const val TYPE_POWER_ACCOUNT = "power_account"
        const val TYPE_RANDOM_REWARD = "random_reward"
        const val TYPE_MY_FANS = "my_fans"
    }
}
