/*
 * Holds one setting, filled by Gson from snake_case JSON keys, that pairs a scope with an API path
 * pattern, a list of encrypted field names and a Play Integrity flag. Callers test a request path
 * with matchesPath. Equality and hashing cover all four fields, so two settings with identical
 * values compare equal.
 */
package com.mingle.global.model

import com.google.gson.annotations.SerializedName

import java.util.regex.Pattern

class ActionTokenSetting {
    @SerializedName("scope")
    lateinit var scope: String
        private set

    @SerializedName("api_path_regex")
    private lateinit var apiPathRegex: String

    @SerializedName("encrypted_fields")
    lateinit var encryptedFields: List<String>
        private set

    @SerializedName("google_play_integrity_enabled")
    var integrityEnabled: Boolean = false
        private set

    /**
     * Compiles the pattern on every call and requires the whole path to match, so "/api/.*"
     * accepts "/api/likes" but not "/v1/api/likes". A malformed pattern, or one never set, gives
     * false instead of throwing.
     */
    fun matchesPath(path: String): Boolean {
        return try {
            Pattern.compile(apiPathRegex).matcher(path).matches()
        } catch (e: Exception) {
            false
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActionTokenSetting) return false

        if (scope != other.scope) return false
        if (apiPathRegex != other.apiPathRegex) return false
        if (encryptedFields != other.encryptedFields) return false
        if (integrityEnabled != other.integrityEnabled) return false

        return true
    }

    override fun hashCode(): Int {
        var result = scope.hashCode()
        result = 31 * result + apiPathRegex.hashCode()
        result = 31 * result + encryptedFields.hashCode()
        result = 31 * result + integrityEnabled.hashCode()
        return result
    }

    override fun toString(): String {
        return "ActionTokenSetting(scope=$scope, apiPathRegex=$apiPathRegex, encryptedFields=$encryptedFields, integrityEnabled=$integrityEnabled)"
    }
}
