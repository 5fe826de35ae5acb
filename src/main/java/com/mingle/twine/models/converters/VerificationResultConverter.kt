/*
 * Stores a single VerificationResult as Gson JSON text and rebuilds it, mapping null to null both
 * ways.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.VerificationResult

class VerificationResultConverter {
    companion object {
        @JvmStatic
        fun verificationResultToJson(data: VerificationResult?): String? {
            return data?.let {
                Gson().toJson(it)
            }
        }

        @JvmStatic
        fun fromVerificationResultStr(value: String?): VerificationResult? {
            return value?.let {
                val type = object : TypeToken<VerificationResult>() {}.type
                // The return exits the whole function from inside let; malformed JSON makes Gson
                // throw.
                return Gson().fromJson(value, type)
            }
        }
    }
}
