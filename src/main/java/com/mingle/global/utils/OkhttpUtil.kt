/*
 * Turns string maps into OkHttp request bodies keyed by form field name, with text/plain as the
 * default media type for each part. It also exposes the shared media types that callers use to
 * build multipart uploads. Each media type is parsed once and then reused.
 */
package com.mingle.global.utils

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class OkhttpUtil {
    companion object {
        private val textPlain = "text/plain".toMediaType()
        private val imageJpg = "image/jpg".toMediaType()
        private val multipartFormData = "multipart/form-data".toMediaType()

        @JvmStatic
        val multipartMediaType
            get() = multipartFormData

        @JvmStatic
        val imageMediaType
            get() = imageJpg

        val textMediaType
            get() = textPlain


        /**
         * @param requestDataMap source map
         */
        @JvmStatic
        fun toRequestBodyMap(requestDataMap: Map<String, String?>): LinkedHashMap<String, RequestBody> {
            return createRequestBodies(requestDataMap)
        }


        fun createRequestBodies(
            requestDataMap: Map<String, String?>,
            contentType: MediaType = textMediaType
        ): LinkedHashMap<String, RequestBody> {
            val body = LinkedHashMap<String, RequestBody>()
            // Parts follow the source map's iteration order, because the result is a
            // LinkedHashMap. A null value becomes an empty body and is still included: {"name" to
            // "a", "note" to null} gives two text bodies, "a" and an empty one.
            requestDataMap.keys.forEach { key ->
                val value = requestDataMap[key] ?: ""
                body[key] = value.toRequestBody(contentType)
            }

            return body
        }


    }
}
