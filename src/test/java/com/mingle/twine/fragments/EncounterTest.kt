package com.mingle.twine.fragments

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonParser
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.feedusers.DailySetOfLikeActivity
import com.mingle.twine.fragments.dialog.RequireZodiacDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EncounterTest {
    @Before
    fun servers() {
        AppDriver.startServers()
        // Anna has a personality type but no zodiac, and is hidden from search.
        ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female").profile.apply {
            add("personality_type", JsonParser.parseString("""{"value":"intj","display_value":"INTJ"}"""))
            addProperty("feed_search_hidden", true)
        }
        ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male").profile.apply {
            add("personality_type", JsonParser.parseString("""{"value":"enfp","display_value":"ENFP"}"""))
            addProperty("encounter_personality_enabled", true)
        }
    }

    @Test
    fun anEncounterLoadsAndWithoutAZodiacTheRequireDialogOpens() {
        val start = AppDriver.launch()
        var screen = AppDriver.logIn(start, "anna@example.com", "secret12")
        // The day's first meet cards open the daily set of likes: Anna closes it.
        screen = AppDriver.waitFor(screen) { it is DailySetOfLikeActivity }
        AppDriver.click(screen, R.id.btn_dismiss)
        screen = AppDriver.waitFor(screen) { it is MainActivity }

        AppDriver.clickText(screen, "Encounter")
        // Hidden from search, she is asked to make her profile public first.
        screen = AppDriver.waitFor(screen) { it.findViewById<View>(R.id.btn_make_public)?.isShown == true }
        AppDriver.click(screen, R.id.btn_make_public)
        screen = AppDriver.waitFor(screen) { it.findViewById<View>(R.id.layout_private_notice)!!.visibility == View.GONE }
        assertEquals(false, ApiServer.account("anna@example.com").profile.get("feed_search_hidden").asBoolean)
        screen = AppDriver.waitFor(screen) { it.findViewById<View>(R.id.btn_enable_encounter)?.isShown == true }
        AppDriver.click(screen, R.id.btn_enable_encounter)
        screen = AppDriver.waitFor(screen) { ApiServer.account("anna@example.com").profile.has("encounter_zodiac_enabled") }
        AppDriver.waitFor(screen) { it.findViewById<View>(R.id.btn_encounter_personality)!!.isEnabled }

        // Anna has a personality type: the personality encounter finds Bob, the one with encounters on.
        AppDriver.click(screen, R.id.btn_encounter_personality)
        val bob = ApiServer.account("bob@example.com").id
        screen = AppDriver.waitFor(screen) { "Encountered: $bob" in AppDriver.screenText(it) }
        assertEquals("false", ApiServer.requests("GET", "/users/${ApiServer.account("anna@example.com").id}/encounters").single().query["refresh"])
        AppDriver.clickText(screen, "OK")

        // She has no zodiac: the zodiac encounter asks for one instead of calling the server.
        AppDriver.click(screen, R.id.btn_encounter_zodiac)
        AppDriver.waitFor(screen) {
            (it as AppCompatActivity).supportFragmentManager.findFragmentByTag(RequireZodiacDialogFragment::class.java.name) != null
        }
        assertEquals(1, ApiServer.requests().count { it.path.endsWith("/encounters") })
    }
}
