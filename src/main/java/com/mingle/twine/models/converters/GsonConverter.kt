package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores a model (or a list or map of models) as its Gson JSON text, for the Room columns that
 * have no converter of their own.
 */
class GsonConverter {
    companion object {
        @JvmStatic
        fun toJson(value: Any?): String? {
            // A null value stays null rather than becoming the JSON text "null".
            return value?.let {
                Gson().toJson(it)
            }
        }

        inline fun <reified T> fromJson(value: String?): T? {
            return value?.let {
                // The TypeToken subclass keeps the generic arguments that erasure would drop.
                val type = object : TypeToken<T>() {}.type
                return Gson().fromJson<T>(value, type)
            }
        }
    }
}
