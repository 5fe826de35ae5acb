package com.mingle.inbox.room.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.inbox.model.InboxUser

/**
 * Room converter storing a conversation's users as JSON text; the column never holds null.
 */
class InboxListConverter {
    @TypeConverter
    fun fromInboxUserList(list: ArrayList<InboxUser>?): String = Gson().toJson(list ?: arrayListOf<InboxUser>())

    /**
     * Null or "null" text gives an empty list, since a conversation always has a users list.
     */
    @TypeConverter
    fun toInboxUserList(value: String?): ArrayList<InboxUser> {
        val listType = object : TypeToken<ArrayList<InboxUser>>() {}.type
        return value?.let { Gson().fromJson<ArrayList<InboxUser>>(it, listType) } ?: arrayListOf()
    }
}
