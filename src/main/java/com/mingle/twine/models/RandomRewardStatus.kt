/*
 * Tracks a DiscountReward with read and deleted flags. Equality and hashing combine all three, so
 * changing a flag changes both results.
 */
package com.mingle.twine.models

class RandomRewardStatus(
    val discountReward: DiscountReward,
    var isRead: Boolean,
    var isDeleted: Boolean
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // as? gives null for null or other types, and the ?: turns that into false.
        return (other as? RandomRewardStatus)?.let {
            discountReward == it.discountReward
                    && isRead == it.isRead
                    && isDeleted == it.isDeleted
        } ?: false
    }

    override fun hashCode(): Int {
        var result = discountReward.hashCode()
        // Boolean hash codes are 1231 for true and 1237 for false, so read and unread statuses of
        // the same reward hash differently.
        result = 31 * result + isRead.hashCode()
        result = 31 * result + isDeleted.hashCode()
        return result
    }

    override fun toString(): String {
        return "RandomRewardStatus(discountReward=$discountReward, read=$isRead, deleted=$isDeleted)"
    }

}
