/*
 * Bundles a nullable error code, its string form and an error message into one immutable value.
 */
package com.mingle.global.model.eventbus

class PlayIntegrityTokenFailureEvent(
    val errorCode: Int?,
    val errorCodeString: String?,
    val errorMessage: String?
)
