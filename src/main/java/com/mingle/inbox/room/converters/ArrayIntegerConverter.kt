package com.mingle.inbox.room.converters

import androidx.room.TypeConverter
import com.google.gson.Gson

/**
 * Room converter storing an int array as JSON text; a null array is stored as "null".
 */
class ArrayIntegerConverter {
    @TypeConverter
    fun fromIntArray(array: IntArray?): String = Gson().toJson(array)

    @TypeConverter
    fun toIntArray(value: String?): IntArray? = value?.let { Gson().fromJson(it, IntArray::class.java) }
}
