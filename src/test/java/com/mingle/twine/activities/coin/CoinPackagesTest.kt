/*
 * Checks that the coins screen lists only the coin packages, at the prices the fake Play Store
 * gives. The server seeds the product ids and the store the prices. A purchase is then answered
 * that billing is unavailable, and no transaction may reach the server.
 */
package com.mingle.twine.activities.coin

import android.view.ViewGroup
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.PlayStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoinPackagesTest {
    @Test
    fun theCoinsScreenListsTheCoinPackagesAtTheStoresPricesAndABuyEndsUnpaid() {
        // Installs the store first, which clears the catalog and buy requests left by earlier
        // tests and registers the billing service.
        PlayStore.install()
        val anna = seedCoinsUser("{\"limit\": 20, \"invite_friend_credits\": 3}")
        ApiServer.seedCreditProduct("US", "coin", """{"product_id": "coins_100", "coin": 100, "visible": true}""")
        ApiServer.seedCreditProduct("US", "coin", """{"product_id": "coins_500", "coin": 500, "visible": true}""")
        // The power account product is seeded on the server but never sold in the store, so only
        // two package rows are expected.
        ApiServer.seedCreditProduct("US", "pa", """{"product_id": "pa_3_months", "duration": 90, "visible": true}""")
        // Prices are in micros: 1,990,000 micros is 1.99 USD.
        PlayStore.sell("coins_100", 1_990_000, "USD", "$1.99")
        PlayStore.sell("coins_500", 7_990_000, "USD", "$7.99")

        // The coin packages, not the power account's, at the store's prices.
        val screen = AppDriver.openMeRow("anna@example.com", "secret12", R.id.coins_item) {
            it is GetCoinsActivity && it.findViewById<ViewGroup>(R.id.layout_coin_packages)?.childCount == 2
        }
        val text = AppDriver.screenText(screen)
        assertTrue(text.toString(), text.containsAll(listOf("100", "$1.99", "500", "$7.99")))

        // Buying one asks the store, which takes no payment: no coins are added.
        AppDriver.clickText(screen, "$7.99")
        // Exactly one buy request, for the tapped package, must reach the store.
        AppDriver.waitFor(screen) { PlayStore.buyRequests == listOf("coins_500") }
        // Gives the app time to handle the store's refusal before checking that nothing was
        // posted.
        repeat(3) { AppDriver.pause() }
        assertEquals(listOf<Any>(), ApiServer.requests("POST", "/transactions"))
        // The server-side balance stays at its seeded zero.
        assertEquals(0, anna.profile["credits"].asInt)
    }
}
