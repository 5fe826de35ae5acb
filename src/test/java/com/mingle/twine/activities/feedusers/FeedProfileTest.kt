/*
 * Drives the app under Robolectric against the stub API server to check the full profile screen:
 * each test starts the servers, seeds accounts on `ApiServer`, logs in through the UI and then
 * asserts on what the screen shows and on the requests the server recorded. `screen` is reassigned
 * from each `AppDriver.waitFor`, whose return value the tests treat as the activity now in front,
 * so later clicks go to the right screen. `openProfile` is the shared path into a profile from the
 * Online grid. One test stops the server partway to check how the screen behaves when its fetch
 * fails.
 */
package com.mingle.twine.activities.feedusers

import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The qualifiers fix a 360×720 dp screen, and the first test's check that the header and buttons
 * are wholly visible without scrolling depends on that size.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class FeedProfileTest {
    @Test
    fun aProfileOpensFromTheGridAndItsLikeBlockAndReportReachTheServer() {
        // The servers are started before any seeding, so the accounts exist before the app logs
        // in.
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        val carl = ApiServer.seedAccount("carl@example.com", "secret12", "Carl", "male")
        for (account in listOf(anna, bob, carl)) AppDriver.givePhoto(account)
        // Only Bob and Carl get the online flag, and the test opens both from the Online tab.
        for (online in listOf(bob, carl)) online.profile.addProperty("online", true)
        AppDriver.markDailyScreensSeen(anna)
        // `launch`, `logIn` and `waitFor` are chained, so the test goes on only once
        // `MainActivity` is in front.
        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.clickText(screen, "Online")

        // Bob's profile, loaded from the server: a like, then a block once confirmed.
        screen = openProfile(screen, "Bob")
        // At a phone's size the name, the photo and the buttons are on the first screen.
        val firstScreen = listOf(R.id.tv_name, R.id.vp_medias, R.id.img_goback, R.id.img_view_profile, R.id.img_like, R.id.img_sayhi, R.id.btn_profile_action, R.id.btn_say_hi)
        // Comparing against an empty list makes a failure print the entry names of the views not
        // fully seen, such as `[btn_say_hi]`, not just false.
        assertEquals(listOf<String>(), firstScreen.filterNot { AppDriver.seenWhole(screen.window.decorView, it) }.map(screen.resources::getResourceEntryName))
        AppDriver.click(screen, R.id.img_like)
        // The like counts only once the server has recorded a POST to Bob's interactions.
        screen = AppDriver.waitFor(screen) { ApiServer.requests("POST", "/users/${bob.id}/interactions").isNotEmpty() }
        AppDriver.click(screen, R.id.btn_profile_action)
        // The action sheet's block button leads to a confirmation, and no block reaches the server
        // until its OK is pressed.
        screen = AppDriver.clickInDialog(screen, R.id.block_button)
        screen = AppDriver.waitFor(screen) { "OK" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "OK")
        // Comparing with `listOf(bob.id)` requires exactly one block, so a duplicate block request
        // would fail here.
        screen = AppDriver.waitFor(screen) { it is MainActivity && ApiServer.blockedBy(anna) == listOf(bob.id) }

        // Carl's profile: a report with its reasons.
        AppDriver.pause()
        // Carl is opened from the same grid after the block sends the app back to `MainActivity`.
        screen = openProfile(screen, "Carl")
        AppDriver.click(screen, R.id.btn_profile_action)
        screen = AppDriver.clickInDialog(screen, R.id.report_button)
        // The reasons come in two levels, and each click waits for the next level's text to
        // appear.
        screen = AppDriver.waitFor(screen) { "Fake profile" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "Fake profile")
        screen = AppDriver.waitFor(screen) { "Uses someone else's photos" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "Uses someone else's photos")
        AppDriver.waitFor(screen) { ApiServer.reports().isNotEmpty() }
        // `single()` throws if the app sent more than one report, so this checks one report and
        // its target.
        assertEquals(carl.id, ApiServer.reports().single().reportedUserId)
    }

    @Test
    fun aFullProfileShowsWhatItsUserSaved() {
        // Eva views Gijs, whose profile carries the fields below.
        AppDriver.startServers()
        val eva = ApiServer.seedAccount("eva@example.com", "secret12", "Eva", "female")
        val gijs = ApiServer.seedAccount("gijs@example.com", "secret12", "Gijs", "male")
        AppDriver.givePhoto(eva)
        AppDriver.markDailyScreensSeen(eva)
        // Gijs's profile as Edit profile saves it, with two photos.
        for ((key, value) in mapOf("about_you" to "\"I bake bread.\"", "religion" to "\"christian\"", "height_cm" to "180.0",
                "height_inches" to "70.9", "ispeak_languages" to "[\"en\", \"nl\"]", "online" to "true",
                "photos" to """[{"id": 1, "photo_status": "approved", "medium_profile_url": "http://localhost/1.jpg"},
                    {"id": 2, "photo_status": "approved", "medium_profile_url": "http://localhost/2.jpg"}]""")) {
            // Each value is JSON text parsed by Gson, so `"\"christian\""` becomes a JSON string,
            // `180.0` a number and the language list an array, as the saved profile holds them.
            gijs.profile.add(key, com.google.gson.JsonParser.parseString(value))
        }
        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "eva@example.com", "secret12")) { it is MainActivity }
        AppDriver.clickText(screen, "Online")
        screen = openProfile(screen, "Gijs")

        // The pager's next button shows the second photo.
        val pager = screen.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.vp_medias)!!
        // The two approved photos give the pager two items.
        assertEquals(2, pager.adapter?.itemCount)
        AppDriver.click(screen, R.id.btn_next_media)
        // Page indexes start at 0, so 1 is the second photo.
        AppDriver.waitFor(screen) { pager.currentItem == 1 }
        // Each detail with its title, scrolled to.
        for (text in listOf("About me", "I bake bread.", "Height (cm)", "180 cm", "Religion", "christian", "Languages", "English", "Nederlands")) {
            // The text doubles as the failure message. Height 180.0 must show as "180 cm", and the
            // codes en and nl must show as "English" and "Nederlands".
            assertTrue(text, AppDriver.scrolledTo(screen.window.decorView, text))
        }
    }

    @Test
    fun aBannedUsersProfileShowsItsStatusWhoseBackClosesIt() {
        AppDriver.startServers()
        val eva = ApiServer.seedAccount("eva@example.com", "secret12", "Eva", "female")
        val hank = ApiServer.seedAccount("hank@example.com", "secret12", "Hank", "male")
        for (account in listOf(eva, hank)) AppDriver.givePhoto(account)
        AppDriver.markDailyScreensSeen(eva)
        // Eva liked Hank, who was banned since.
        ApiServer.seedLike(eva, hank)
        // The ban is set on the server after the like, so the liked list still includes Hank.
        hank.profile.addProperty("user_status", "banned")
        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "eva@example.com", "secret12")) { it is MainActivity }
        AppDriver.click(screen, R.id.tab_action_me)
        // The row is clicked only once it is shown on the Me tab.
        screen = AppDriver.waitFor(screen) { it.findViewById<android.view.View>(R.id.people_i_liked_item)?.isShown == true }
        AppDriver.click(screen, R.id.people_i_liked_item)
        screen = AppDriver.waitFor(screen) { it is PeopleILikedActivity && AppDriver.around(it, "Hank", R.id.card_view) != null }
        AppDriver.clickOn(screen, "Hank", R.id.card_view)
        // The suspended message must show on the profile screen itself, not on the list.
        screen = AppDriver.waitFor(screen) { it is FeedProfileActivity && "This profile has been suspended." in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "Back")
        // Back must close the profile and return to the list it was opened from.
        AppDriver.waitFor(screen) { it is PeopleILikedActivity }
    }

    @Test
    fun aProfileWhoseUserCannotBeFetchedDoesNotKeepItsLoadingOverlayUp() {
        AppDriver.startServers()
        val eva = ApiServer.seedAccount("eva@example.com", "secret12", "Eva", "female")
        val gijs = ApiServer.seedAccount("gijs@example.com", "secret12", "Gijs", "male")
        for (account in listOf(eva, gijs)) AppDriver.givePhoto(account)
        gijs.profile.addProperty("online", true)
        AppDriver.markDailyScreensSeen(eva)
        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "eva@example.com", "secret12")) { it is MainActivity }
        AppDriver.clickText(screen, "Online")
        // The server is stopped only after Gijs's card shows, so the grid has loaded and only the
        // profile's own fetch fails.
        screen = AppDriver.waitFor(screen) { AppDriver.around(it, "Gijs", R.id.card_view) != null }
        // The server goes away once the grid shows, so the profile's fetch of Gijs fails.
        ApiServer.stop()
        AppDriver.clickOn(screen, "Gijs", R.id.card_view)
        // The test passes once the overlay is `GONE`; if it stayed visible, `waitFor` would never
        // see its condition met.
        AppDriver.waitFor(screen) { it is FeedProfileActivity && it.findViewById<android.view.View>(R.id.layout_loading)?.visibility == android.view.View.GONE }
    }

    /** Opens the person's full profile from the online grid; returns it once the server's user shows. */
    private fun openProfile(screen: android.app.Activity, name: String): android.app.Activity {
        // The grid must be `MainActivity` with the person's card present before the click.
        val grid = AppDriver.waitFor(screen) { it is MainActivity && AppDriver.around(it, name, R.id.card_view) != null }
        AppDriver.clickOn(grid, name, R.id.card_view)
        // `startsWith` accepts a name followed by more text, such as "Bob, 30". Requiring the
        // action button to be wholly visible means callers can click it straight away.
        return AppDriver.waitFor(grid) { it is FeedProfileActivity && AppDriver.screenText(it).any { text -> text.startsWith(name) } && AppDriver.seenWhole(it.window.decorView, R.id.btn_profile_action) }
    }
}
