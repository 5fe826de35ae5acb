package com.mingle.inbox.room.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.inbox.model.InboxMessage

/**
 * Room converter storing a conversation's messages as JSON text; a null list is stored as "null".
 */
class InboxMessageListConverter {
    @TypeConverter
    fun fromInboxMessageList(list: ArrayList<InboxMessage>?): String = Gson().toJson(list)

    @TypeConverter
    fun toInboxMessageList(value: String?): ArrayList<InboxMessage>? {
        val listType = object : TypeToken<ArrayList<InboxMessage>>() {}.type
        return value?.let { Gson().fromJson(it, listType) }
    }
}
