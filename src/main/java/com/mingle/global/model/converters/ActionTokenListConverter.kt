/*
 * Room calls these static converters to store an ArrayList of ActionTokenSetting as one Gson JSON
 * string and to rebuild it on read. A null value maps to null in both directions.
 */
package com.mingle.global.model.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.global.model.ActionTokenSetting

/**
 * Room converter storing the action-token settings list as JSON text.
 */
class ActionTokenListConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun fromActionTokenList(list: ArrayList<ActionTokenSetting>?): String? {
            return list?.let { Gson().toJson(it) }
        }

        @TypeConverter
        @JvmStatic
        fun toActionTokenList(value: String?): ArrayList<ActionTokenSetting>? {
            return value?.let {
                // The TypeToken keeps the element type, so Gson builds ActionTokenSetting items
                // rather than plain maps.
                val listType = object : TypeToken<ArrayList<ActionTokenSetting>>() {}.type
                Gson().fromJson(it, listType)
            }
        }
    }
}
