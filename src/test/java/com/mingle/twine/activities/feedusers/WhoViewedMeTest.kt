/*
 * Tests Who viewed me: viewers show blurred unless the user has a power account, coins or a
 * rewarded video unlock them, and a power account user's viewer count is reset. `openViewers`
 * seeds Anna and two viewers, applies each test's own `setUp` to her profile, and opens the screen
 * once both cards show as expected.
 */
package com.mingle.twine.activities.feedusers

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.appodeal.ads.Appodeal
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.feedusers.MyFansTest.Companion.blurred
import com.mingle.twine.fragments.dialog.OutOfCoinDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WhoViewedMeTest {
    /** Anna, viewed by Carl and then Bob, as [setUp] makes her; opens Who viewed me once both show, blurred or not. */
    private fun openViewers(blur: Boolean, setUp: (ApiServer.Account) -> Unit): Pair<ApiServer.Account, Activity> {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        val carl = ApiServer.seedAccount("carl@example.com", "secret12", "Carl", "male")
        for (account in listOf(anna, bob, carl)) AppDriver.givePhoto(account)
        // Carl's view is seeded first and Bob's second, so Bob is the latest viewer.
        for (viewer in listOf(carl, bob)) ApiServer.seedProfileView(viewer, anna)
        AppDriver.markDailyScreensSeen(anna)
        // `setUp` runs after seeding but before login, so the app sees its profile changes from
        // the first fetch.
        setUp(anna)
        // The condition checks both cards against `blur`, so the screen is returned only once it
        // matches the test's setup.
        return anna to AppDriver.openMeRow("anna@example.com", "secret12", R.id.who_viewed_me_item) {
            it is WhoViewedMeActivity && blurred(it, "Bob") == blur && blurred(it, "Carl") == blur
        }
    }

    @Test
    fun viewersShowBlurredAndCoinsOrAWatchedAdUnlockOne() {
        // `var` lets `screen` be reassigned while `anna` keeps the seeded account.
        var (anna, screen) = openViewers(blur = true) { it.profile.addProperty("credits", 15) }

        // Bob, the last to look, is unlocked with coins.
        AppDriver.clickOn(screen, "Bob", R.id.card_view)
        screen = AppDriver.clickInDialog(screen, R.id.btn_use_coin)
        // 15 credits falling to 5 means one unlock costs 10.
        screen = AppDriver.waitFor(screen) { blurred(it, "Bob") == false && anna.profile["credits"].asInt == 5 }

        // Too few are left for Carl.
        AppDriver.clickOn(screen, "Carl", R.id.card_view)
        screen = AppDriver.clickInDialog(screen, R.id.btn_use_coin)
        // The 5 credits left are below that cost, so the out-of-coins dialog opens and Carl stays
        // blurred.
        screen = AppDriver.waitFor(screen) { (it as FragmentActivity).supportFragmentManager.fragments.any { f -> f is OutOfCoinDialog } && blurred(it, "Carl") == true }

        // A watched video unlocks him instead: the day's one unlock by ads.
        screen = AppDriver.clickInDialog(screen, R.id.close_button)
        // Marking the video loaded before the tap lets the dialog offer watching an ad.
        Appodeal.markLoaded(Appodeal.REWARDED_VIDEO)
        AppDriver.pause()
        AppDriver.clickOn(screen, "Carl", R.id.card_view)
        screen = AppDriver.clickInDialog(screen, R.id.btn_watch_ad)
        // A remaining count of 0 shows the ad unlock used the day's allowance.
        AppDriver.waitFor(screen) { blurred(it, "Carl") == false && anna.profile["number_of_remaining_who_viewed_me_to_unlock_today"].asInt == 0 }
    }

    @Test
    fun aPowerAccountUserWhoSeesTheViewersHasTheirCountReset() {
        val (anna, screen) = openViewers(blur = false) { it.profile.addProperty("lifetime_power_account", true) }
        // Opening the screen with a power account must set the server's viewer count to 0.
        AppDriver.waitFor(screen) { anna.profile["who_viewed_me_count"].asInt == 0 }
    }
}
