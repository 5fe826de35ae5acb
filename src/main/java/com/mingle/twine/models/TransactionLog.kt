/*
 * Reports a purchase's currency and two country codes to Crashlytics as a non-fatal event. The
 * values are joined with " - " into an IllegalStateException, which is recorded but never thrown.
 */
package com.mingle.twine.models

import com.google.firebase.crashlytics.FirebaseCrashlytics

data class TransactionLog(
    private val ggPlayCurrency: String,
    private val currencyCountryCode: String,
    private val countryCodeForPurchase: String
) {
    fun reportToCrashlytics() {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.recordException(IllegalStateException("Transaction Tier2: $ggPlayCurrency - $currencyCountryCode - $countryCodeForPurchase"))
    }
}
