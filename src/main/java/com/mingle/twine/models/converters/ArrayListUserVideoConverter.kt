/*
 * Converts a UserVideo list to a Gson JSON string and back; parsing returns null for null text.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.UserVideo

class ArrayListUserVideoConverter {
    companion object {
        @JvmStatic
        fun userVideosToJson(list: ArrayList<UserVideo>?): String? {
            // Not null-guarded: Gson writes a null list as the text "null".
            return Gson().toJson(list)
        }

        @JvmStatic
        fun fromUserVideoString(value: String?): ArrayList<UserVideo>? {
            val listType = object : TypeToken<ArrayList<UserVideo>>() {}.type
            return value?.let {
                Gson().fromJson(value, listType)
            }
        }
    }
}
