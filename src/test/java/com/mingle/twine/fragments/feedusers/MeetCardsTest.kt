package com.mingle.twine.fragments.feedusers

import android.app.Activity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonParser
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.poweraccount.PowerAccountActivity
import com.mingle.twine.fragments.dialog.OutOfCoinDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class MeetCardsTest {
    private lateinit var anna: ApiServer.Account
    private lateinit var bob: ApiServer.Account

    @Before
    fun servers() {
        AppDriver.startServers()
        anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        // Liking and saying hi need an approved photo; a hi costs 10 credits and Anna has 10.
        anna.profile.add("photos", JsonParser.parseString("""[{"id": 1, "photo_status": "approved"}]"""))
        anna.profile.addProperty("credits", 10)
        bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        ApiServer.seedAccount("carl@example.com", "secret12", "Carl", "male")
        ApiServer.seedAccount("dave@example.com", "secret12", "Dave", "male")
        ApiServer.seedAccount("evan@example.com", "secret12", "Evan", "male")
        ApiServer.seedLike(bob, anna)
        // What Bob saved through Edit profile.
        bob.profile.addProperty("about_you", "I bake bread.")
        bob.profile.addProperty("religion", "christian")
        bob.profile.addProperty("height_cm", 180.0)
        bob.profile.addProperty("height_inches", 70.9)
        bob.profile.add("ispeak_languages", JsonParser.parseString("""["en", "nl"]"""))
    }

    private fun meetCards(): Activity {
        val start = AppDriver.launch()
        val login = AppDriver.logIn(start, "anna@example.com", "secret12")
        return AppDriver.waitFor(login) { it is MainActivity && cardOf(it, "Bob")?.let { card -> AppDriver.seenWhole(card, R.id.btnLike) } == true }
    }

    private fun cardOf(activity: Activity, name: String) = AppDriver.around(activity, name, R.id.btnLike)

    private fun dialogShown(activity: Activity, type: Class<out DialogFragment>) =
        (activity as FragmentActivity).supportFragmentManager.fragments.any { type.isInstance(it) }

    @Test
    fun likeSkipHiAndRewindOnMeetCards() {
        var screen = meetCards()
        // The card shows its photo, the name and its buttons without scrolling.
        val firstScreen = listOf(R.id.vp_medias, R.id.tv_name, R.id.btn_profile_action, R.id.btn_say_hi, R.id.btnRewind, R.id.btnSkip, R.id.btnMessage, R.id.btnHi, R.id.btnLike)
        assertEquals(listOf<String>(), firstScreen.filterNot { AppDriver.seenWhole(cardOf(screen, "Bob")!!, it) }.map(screen.resources::getResourceEntryName))
        // Below the card, his details with their titles, scrolled to.
        for (text in listOf("About me", "I bake bread.", "Height (cm)", "180 cm", "Religion", "christian", "Languages", "Nederlands")) {
            assertTrue(text, AppDriver.scrolledTo(cardOf(screen, "Bob")!!, text))
        }

        // Bob liked Anna before: her like reaches the server and makes a match.
        AppDriver.clickOn(screen, "Bob", R.id.btnLike)
        screen = AppDriver.waitFor(screen) { ApiServer.requests("POST", "/users/${bob.id}/interactions").isNotEmpty() }
        assertTrue(ApiServer.matched(anna, bob))

        // Carl is skipped: the next card comes, and no like of Carl reaches the server.
        screen = AppDriver.waitFor(screen) { cardOf(it, "Carl") != null }
        AppDriver.clickOn(screen, "Carl", R.id.btnSkip)
        screen = AppDriver.waitFor(screen) { cardOf(it, "Dave") != null && cardOf(it, "Carl") == null }
        assertTrue(ApiServer.requests().none { it.path.endsWith("/interactions") && it.path != "/users/${bob.id}/interactions" })

        // Rewind needs a power account, which Anna has not: the power account screen opens.
        AppDriver.clickOn(screen, "Dave", R.id.btnRewind)
        screen = AppDriver.waitFor(screen) { it is PowerAccountActivity }
        screen.finish()
        screen = AppDriver.waitFor(screen) { it is MainActivity && cardOf(it, "Dave") != null }

        // A hi to Dave spends Anna's 10 credits on the server.
        AppDriver.clickOn(screen, "Dave", R.id.btnHi)
        screen = AppDriver.clickInDialog(screen, R.id.btn_confirm)
        screen = AppDriver.waitFor(screen) { anna.profile.get("credits").asInt == 0 }
        assertEquals(1, ApiServer.requests("POST", "/users/${ApiServer.account("dave@example.com").id}/charms").size)

        // With no credits left, a hi to Evan opens the out-of-coin dialog.
        screen = AppDriver.waitFor(screen) { cardOf(it, "Evan") != null }
        AppDriver.clickOn(screen, "Evan", R.id.btnHi)
        AppDriver.waitFor(screen) { dialogShown(it, OutOfCoinDialog::class.java) }
    }
}
