/*
 * Drives the app end to end under Robolectric against stub servers to check the inbox's list of hi
 * records. Each test starts the servers, seeds accounts and hi records through ApiServer, logs
 * Anna in, and reaches the list through the inbox tab and then its Hi's tab. Every step then waits
 * on a condition polled by AppDriver.waitFor, which hands back the activity that later steps act
 * on. That is why screen is reassigned after each wait. Success is judged both on the rendered
 * rows and on the server's own records.
 */
package com.mingle.twine.fragments.inbox

import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.feedusers.FeedProfileActivity
import com.mingle.twine.views.adapters.InboxCharmsRecyclerViewAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CharmsTest {
    @Test
    fun theHisPageListsTheServersCharmsClaimsDeletesViewsAndTakesNewOnesLive() {
        // The servers start before anything is seeded or launched, since the seeding calls below
        // write into them.
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        val carl = ApiServer.seedAccount("carl@example.com", "secret12", "Carl", "male")
        val dave = ApiServer.seedAccount("dave@example.com", "secret12", "Dave", "male")
        AppDriver.markDailyScreensSeen(anna)
        // Bob's hi comes without its date (latest_charmed_at), below Carl's dated one: the list still sorts and shows both.
        ApiServer.seedHi(bob, anna, 5).remove("latest_charmed_at")
        // Bob's hi carries 5 as its third argument and Carl's carries 0. Claiming Bob's is what
        // brings Anna's credits to 5 further down.
        ApiServer.seedHi(carl, anna, 0)

        // The login chain is launch, then logIn with the seeded credentials, then a wait until
        // MainActivity is in front.
        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.click(screen, R.id.tab_action_inbox)
        screen = AppDriver.waitFor(screen) { "Hi's" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "Hi's")
        // Bob's row is found by its reward container and Carl's by its delete button. The wait
        // ends only once both rows are bound, which shows that the undated hi is listed as well.
        screen = AppDriver.waitFor(screen) { AppDriver.around(it, "Bob", R.id.reward_container) != null && AppDriver.around(it, "Carl", R.id.tv_delete) != null }

        // Bob's hi pays its coins once claimed.
        AppDriver.clickOn(screen, "Bob", R.id.reward_container)
        // Credits are read from the server's profile record, so this proves the claim reached the
        // server, not just the screen.
        screen = AppDriver.waitFor(screen) { anna.profile["credits"].asInt == 5 }

        // Carl's hi is deleted from his row swiped open, once confirmed; a hi from Dave shows as it
        // comes, and the list it refreshes keeps Carl's row open.
        AppDriver.around(screen, "Carl", R.id.tv_delete)!!.let { AppDriver.drag(it, -it.width.toFloat(), 0f) }
        // Dave's hi is seeded only after Carl's row has been dragged open, so the refresh it
        // causes happens while that row is open.
        ApiServer.seedHi(dave, anna, 0)
        // Dave's row appearing proves the list refreshed. The delete click that follows relies on
        // Carl's row still being open after that refresh.
        screen = AppDriver.waitFor(screen) { AppDriver.around(it, "Dave", R.id.tv_delete) != null }
        AppDriver.clickOn(screen, "Carl", R.id.tv_delete)
        AppDriver.clickText(screen, "OK")
        // Both sides must agree: no charm from Carl is left on the server, and his row is gone
        // from the list.
        screen = AppDriver.waitFor(screen) { ApiServer.charmsOf(anna).none { c -> c["user_id"].asInt == carl.id } && AppDriver.around(it, "Carl", R.id.tv_delete) == null }

        // Tapped, Bob's hi is viewed on the server and his profile opens.
        AppDriver.clickOn(screen, "Bob", R.id.swipe_layout)
        // A tap on Bob's whole row must both open his profile and leave a viewed_at stamp on his
        // charm on the server.
        AppDriver.waitFor(screen) { it is FeedProfileActivity && ApiServer.charmsOf(anna).single { c -> c["user_id"].asInt == bob.id }.has("viewed_at") }
        // The server's unviewed count for Bob's charm must drop to 0 once it has been viewed.
        assertEquals(0, ApiServer.charmsOf(anna).single { it["user_id"].asInt == bob.id }["unviewed_charms_count"].asInt)
    }

    @Test
    fun aHiWithoutANameGetsItFromItsSenderAndKeepsItsPhotoWhenTheSendersIsTheSame() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        AppDriver.markDailyScreensSeen(anna)
        // Bob needs a photo so that photos[0] exists when his small profile URL is read below.
        AppDriver.givePhoto(bob)
        // Bob's hi comes without his name, with the photo his profile has.
        val photo = bob.profile["photos"].asJsonArray[0].asJsonObject["small_profile_url"].asString
        // seedHi returns the stored record, so editing it here changes what the app later loads:
        // the name is removed and the photo URL is set to Bob's own.
        ApiServer.seedHi(bob, anna, 0).apply { remove("name"); addProperty("profile_photo_url", photo) }

        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.click(screen, R.id.tab_action_inbox)
        screen = AppDriver.waitFor(screen) { "Hi's" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "Hi's")
        screen = AppDriver.waitFor(screen) { AppDriver.around(it, "Bob", R.id.swipe_layout) != null }
        // The row's swipe layout sits directly in the RecyclerView, so its parent gives access to
        // the adapter.
        val list = AppDriver.around(screen, "Bob", R.id.swipe_layout)!!.parent as RecyclerView
        // single() also asserts that exactly one hi is listed.
        val charm = (list.adapter as InboxCharmsRecyclerViewAdapter).currentList.single().itemContent!!
        // Name and photo are compared as one pair, so a missing name filled from the sender and a
        // kept photo URL are checked together.
        assertEquals("Bob" to photo, charm.name to charm.profilePhotoUrl)
    }
}
