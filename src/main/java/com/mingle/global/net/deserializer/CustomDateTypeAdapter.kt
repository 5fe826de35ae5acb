/*
 * Converts java.util.Date values to and from JSON strings for Gson, using one shared
 * SimpleDateFormat with a fixed pattern, the US locale and a time-zone offset. A JSON null maps to
 * a null Date when reading, and a null Date is written as JSON null.
 */
package com.mingle.global.net.deserializer

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CustomDateTypeAdapter : TypeAdapter<Date>() {

    /**
     * SimpleDateFormat is not thread-safe, and this one instance serves every read and write made
     * through this adapter, so each use holds its lock.
     */
    private val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US)

    override fun read(`in`: JsonReader): Date? {
        // A JSON null must be consumed with nextNull before returning, or the reader would stay on
        // that token and the next read would fail.
        if (`in`.peek() == JsonToken.NULL) {
            `in`.nextNull()
            return null
        }
        return try {
            val dateAsString: String = `in`.nextString()
            synchronized(dateFormat) { dateFormat.parse(dateAsString) }
        } catch (e: ParseException) {
            // Unparseable text is rethrown as IOException, the type TypeAdapter.read declares,
            // with the ParseException kept as its cause.
            throw IOException(e)
        }
    }

    override fun write(out: JsonWriter, value: Date?) {
        if (value == null) {
            out.nullValue()
        } else {
            val dateAsString: String = synchronized(dateFormat) { dateFormat.format(value) }
            out.value(dateAsString)
        }
    }
}
