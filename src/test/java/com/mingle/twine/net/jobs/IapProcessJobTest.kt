package com.mingle.twine.net.jobs

import androidx.fragment.app.FragmentActivity
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.PlayStore
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.fragments.dialog.SuccessfullyPurchasePADialog
import com.mingle.twine.models.IapTransaction
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IapProcessJobTest {
    @Test
    fun aVerifiedPurchaseIsSentUntilTheServerTakesItThenActivatesThePowerAccountAndIsConsumed() {
        AppDriver.startServers()
        PlayStore.install()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        ApiServer.seedCreditProduct("US", "pa", """{"product_id": "pa_3_months", "duration": 90, "visible": true}""")
        val screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        // Only a test can own a purchase here; the screens send one like this once its signature verifies.
        PlayStore.owned.add("token-1")
        val transaction = IapTransaction().apply {
            packageName = screen.packageName; productId = "pa_3_months"; productToken = "token-1"; transactionId = "GPA.1"
            type = IapTransaction.TYPE_ONE_TIME; countryCode = "US"
        }
        IapProcessJob.enqueue(transaction)

        // The server refuses a purchase the store has not confirmed; the job sends it again a while later.
        AppDriver.waitFor(screen) { ApiServer.requests("POST", "/transactions").size == 1 }
        ApiServer.confirmPayment("token-1")
        AppDriver.waitFor(screen) { PlayStore.consumed == listOf("token-1") }
        assertEquals(2, ApiServer.requests("POST", "/transactions").size)

        // The server activated the power account and told the app, which says so.
        AppDriver.waitFor(screen) { UserDataManager.getCachedUser()?.isPowerAccountExpired == false }
        AppDriver.waitFor(screen) { (it as FragmentActivity).supportFragmentManager.fragments.any { f -> f is SuccessfullyPurchasePADialog } }
    }
}
