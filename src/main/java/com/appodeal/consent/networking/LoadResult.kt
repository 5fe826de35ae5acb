package com.appodeal.consent.networking

import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentStatus

/** What a successful consent load read from the response headers. */
internal data class LoadResult(
    val consentStatus: ConsentStatus,
    val cmpType: CmpType
)
