/*
 * Puts a running sale campaign on the account before login, so the main screen opens with a sale
 * dialog over it. The dialog's primary button must lead to the power account screen, showing the
 * sale countdown and the one seeded package at its store price.
 */
package com.mingle.twine.activities.poweraccount

import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonParser
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.PlayStore
import com.mingle.twine.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SaleEventTest {
    @Test
    fun aSaleCampaignOpensOverTheMeetCardsAndItsUpgradeOpensThePackagesOnSale() {
        AppDriver.startServers()
        PlayStore.install()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        // The end date lies far ahead, so the campaign is still running whenever the test runs.
        anna.profile.add("campaign", JsonParser.parseString("""{"id": 1, "color": "#E91E63", "icon_url": "", "banner_url": "",
            "end_date": "2999-01-01T00:00:00Z", "description": "Half price"}"""))
        ApiServer.seedCreditProduct("US", "pa", """{"product_id": "pa_3_months_sale", "duration": 90, "visible": true}""")
        PlayStore.sell("pa_3_months_sale", 15_000_000, "USD", "$15.00")
        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }

        // clickInDialog returns the screen after the dialog's button is tapped, and the wait below
        // follows on from it.
        screen = AppDriver.clickInDialog(screen, R.id.primary_button)
        AppDriver.waitFor(screen) {
            // One row is expected because only the sale product is seeded for this country.
            it is PowerAccountActivity && it.findViewById<View>(R.id.tv_sale_countdown)?.isShown == true
                && it.findViewById<ViewGroup>(R.id.layout_packages)?.childCount == 1 && "$15.00" in AppDriver.screenText(it)
        }
    }
}
