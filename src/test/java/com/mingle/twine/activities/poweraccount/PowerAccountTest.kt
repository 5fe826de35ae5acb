/*
 * Checks the power account screen against a fake Play Store and the stub server. Products are
 * seeded for two countries and given store prices. The screen must list only the three for the
 * user's country, with their store prices and the saving label. Tapping a package sends one buy
 * request to the fake store, which takes no payment. A purchase whose signature the store did not
 * make is then fed straight to the screen's billing manager, and the test checks that no
 * transaction reached the server and the cached user is still expired.
 */
package com.mingle.twine.activities.poweraccount

import android.view.ViewGroup
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.PlayStore
import com.mingle.twine.billing.BillingManager
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.utils.TwineUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PowerAccountTest {
    @Test
    fun theScreenListsTheCountrysPackagesABuyEndsUnpaidAndAForgedPurchaseIsRefused() {
        AppDriver.startServers()
        PlayStore.install()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        ApiServer.seedCreditProduct("US", "pa", """{"product_id": "pa_1_week", "duration": 7, "visible": true}""")
        ApiServer.seedCreditProduct("US", "pa", """{"product_id": "pa_3_months", "duration": 90, "visible": true}""")
        ApiServer.seedCreditProduct("US", "pa", """{"product_id": "pa_12_months", "duration": 360, "visible": true}""")
        ApiServer.seedCreditProduct("DE", "pa", """{"product_id": "pa_de_3_months", "duration": 90, "visible": true}""")
        PlayStore.sell("pa_1_week", 5_000_000, "USD", "$5.00")
        PlayStore.sell("pa_3_months", 30_000_000, "USD", "$30.00")
        PlayStore.sell("pa_12_months", 60_000_000, "USD", "$60.00")
        // The German package must not appear, since the wait below requires exactly three rows.
        PlayStore.sell("pa_de_3_months", 25_000_000, "EUR", "25,00 €")

        // The user's country's packages, priced by the store; the 3 months are the baseline of the saving,
        // and a package shorter than a month is listed too.
        val screen = AppDriver.openMeRow("anna@example.com", "secret12", R.id.power_account_item) {
            it is PowerAccountActivity && it.findViewById<ViewGroup>(R.id.layout_packages)?.childCount == 3
        }
        val text = AppDriver.screenText(screen)
        // The saving compares prices per day against the 3-month package: 360 days at $30 per 90
        // days would cost $120, so $60 is half, which gives SAVE 50%. text.toString() is the
        // failure message and shows everything on screen.
        assertTrue(text.toString(), text.containsAll(listOf("$5.00", "$30.00", "$60.00", "SAVE 50%")))

        // A tap on the selected package buys it: the store takes no payment, so nothing reaches the server.
        AppDriver.clickText(screen, "$30.00")
        AppDriver.waitFor(screen) { PlayStore.buyRequests == listOf("pa_3_months") }
        AppDriver.pause()

        // A purchase whose signature is not the store's is dropped by the app's own check.
        val billing = PowerAccountActivity::class.java.getDeclaredField("billingManager").apply { isAccessible = true }.get(screen) as BillingManager
        // The account id is hashed with the app's md5 helper, so the purchase names this account
        // and only its signature is foreign.
        val purchase = Purchase("""{"orderId": "GPA.1", "packageName": "${screen.packageName}", "productId": "pa_3_months", "purchaseToken": "token-1",
            "purchaseState": 0, "obfuscatedAccountId": "${TwineUtils.md5(anna.id.toString())}"}""", "c2lnbmVkIGJ5IG5vIHN0b3Jl")
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), listOf(purchase))
        // Three pauses give the app's handling of the update room to run before the server and the
        // cache are inspected.
        repeat(3) { AppDriver.pause() }
        assertEquals(listOf<Any>(), ApiServer.requests("POST", "/transactions"))
        assertTrue(UserDataManager.getCachedUser()!!.isPowerAccountExpired)
    }
}
