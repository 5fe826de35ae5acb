/*
 * Builds a lowercase hex SHA-256 digest of a device id, salt, method and optional data, joined in
 * that fixed order. hashActionToken is the only public entry point.
 */
package com.mingle.global.utils

import java.security.MessageDigest

class ActionTokenUtil {
    companion object {
        /**
         * Each byte becomes two hex digits, so a 32-byte digest gives 64 characters; a negative
         * byte prints as its unsigned value, for example ff.
         */
        private fun toHex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
        private fun sha256Hex(rawActionToken: String) = try {
            val messageDigest = MessageDigest.getInstance("SHA-256")
            val hash = messageDigest.digest(rawActionToken.toByteArray(Charsets.UTF_8))
            toHex(hash)
        } catch (e: Exception) {
            Log.debugThrowable(e)
            ""
        }

        /**
         * A null deviceId is interpolated as the text null, but null data becomes empty; deviceId
         * "d", salt "s", method "GET" and null data give "dsGET".
         */
        private fun concatInputs(salt: String, method: String, deviceId: String?, data: String?): String =
            "${deviceId}${salt}${method}${data ?: ""}" // use empty string for null


        /**
         * Hashes the device id, salt, method and data with SHA-256 into a hex string.
         */
        fun hashActionToken(salt: String, method: String, deviceId: String?, data: String?): String {
            return sha256Hex(
                concatInputs(
                    salt = salt,
                    method = method,
                    deviceId = deviceId,
                    data = data
                )
            )
        }
    }
}
