package com.appodeal.ads.ext

import org.json.JSONObject

/**
 * Fills a JSONObject key by key; a null value leaves its key out (JSONObject.put drops it).
 */
class JsonObjectBuilder internal constructor() {
    internal val json = JSONObject()

    fun hasValue(key: String, value: Any?) {
        json.put(key, value)
    }

    fun hasObject(key: String, value: JSONObject?) {
        json.put(key, value)
    }
}

fun jsonObject(build: JsonObjectBuilder.() -> Unit): JSONObject = JsonObjectBuilder().apply(build).json
