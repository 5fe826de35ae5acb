package com.mingle.inbox.room.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.inbox.model.InboxSeenTime

/**
 * Room converter storing a conversation's seen times as JSON text; a null list is stored as "null".
 */
class InboxSeenTimeListConverter {
    @TypeConverter
    fun fromInboxSeenTimeList(list: ArrayList<InboxSeenTime>?): String = Gson().toJson(list)

    @TypeConverter
    fun toInboxSeenTimeList(value: String?): ArrayList<InboxSeenTime>? {
        val listType = object : TypeToken<ArrayList<InboxSeenTime>>() {}.type
        return value?.let { Gson().fromJson(it, listType) }
    }
}
