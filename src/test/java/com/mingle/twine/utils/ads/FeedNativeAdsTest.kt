package com.mingle.twine.utils.ads

import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedNativeAdsTest {
    @Test
    fun aLoadedNativeAdShowsInTheGridOfPeopleTheUserLiked() {
        val anna = seedNativeAdsUser("appodeal_natives_who_viewed_me_impression", 2)
        for (name in listOf("Bob", "Carl", "Dave")) {
            ApiServer.seedLike(anna, ApiServer.seedAccount("${name.lowercase()}@example.com", "secret12", name, "male"))
        }
        // The ad takes its place after the channel's two people, so it shows once the three liked are in the grid.
        AppDriver.openMeRow("anna@example.com", "secret12", R.id.people_i_liked_item) { "Sunny Shoes" in AppDriver.screenText(it) }
    }
}

// A class of its own: the ad network's stand-in keeps its state while the test JVM runs.
@RunWith(RobolectricTestRunner::class)
class MeetNativeAdsTest {
    @Test
    fun aLoadedNativeAdTakesItsPlaceAmongTheMeetCards() {
        seedNativeAdsUser("appodeal_natives_meet_impression", 1)
        ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        val screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.waitFor(screen) { "Sunny Shoes" in AppDriver.screenText(it) }
    }
}
