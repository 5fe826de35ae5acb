package com.mingle.global.net.deserializer

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class CustomDateTypeAdapter : TypeAdapter<Date>() {

    /**
     * SimpleDateFormat is not thread-safe, and this one instance serves every read and write made
     * through this adapter.
     */
    private val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")

    override fun read(`in`: JsonReader): Date? {
        return try {
            val dateAsString: String = `in`.nextString()
            dateFormat.parse(dateAsString)
        } catch (e: ParseException) {
            // Parse failures reach Gson as an IOException carrying the ParseException as its
            // cause.
            throw IOException(e)
        }
    }

    override fun write(out: JsonWriter, value: Date?) {
        if (value == null) {
            out.nullValue()
        } else {
            val dateAsString: String = dateFormat.format(value)
            out.value(dateAsString)
        }
    }
}
