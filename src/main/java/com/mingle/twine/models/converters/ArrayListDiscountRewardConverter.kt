/*
 * Serializes a DiscountReward list to a JSON string with Gson and parses it back; null on either
 * side yields null.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.DiscountReward

class ArrayListDiscountRewardConverter {
    companion object {
        @JvmStatic
        fun discountRewardsToJson(list: ArrayList<DiscountReward>?): String? {
            return list?.let {
                Gson().toJson(it)
            }
        }

        @JvmStatic
        fun fromDiscountRewardsString(value: String?): ArrayList<DiscountReward>? {
            return value?.let {
                // TypeToken keeps the generic element type so Gson builds DiscountReward objects,
                // not maps.
                val listType = object : TypeToken<ArrayList<DiscountReward>>() {}.type
                return Gson().fromJson(value, listType)
            }
        }
    }
}
