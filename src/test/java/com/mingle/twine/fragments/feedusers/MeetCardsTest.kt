package com.mingle.twine.fragments.feedusers

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonParser
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.feedusers.DailySetOfLikeActivity
import com.mingle.twine.activities.poweraccount.PowerAccountActivity
import com.mingle.twine.fragments.dialog.OutOfCoinDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeetCardsTest {
    private lateinit var anna: ApiServer.Account
    private lateinit var bob: ApiServer.Account

    @Before
    fun servers() {
        AppDriver.startServers()
        anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        // Liking and saying hi need an approved photo; a hi costs 10 credits and Anna has 10.
        anna.profile.add("photos", JsonParser.parseString("""[{"id": 1, "photo_status": "approved"}]"""))
        anna.profile.addProperty("credits", 10)
        bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        ApiServer.seedAccount("carl@example.com", "secret12", "Carl", "male")
        ApiServer.seedAccount("dave@example.com", "secret12", "Dave", "male")
        ApiServer.seedAccount("evan@example.com", "secret12", "Evan", "male")
        ApiServer.seedLike(bob, anna)
    }

    private fun meetCards(): Activity {
        val start = AppDriver.launch()
        val login = AppDriver.logIn(start, "anna@example.com", "secret12")
        return waitFor(login) { it is MainActivity && cardOf(it, "Bob") != null }
    }

    /** Waits as AppDriver does; the daily set of likes, opened once on the day's first visit, Anna closes. */
    private fun waitFor(screen: Activity, done: (Activity) -> Boolean) = AppDriver.waitFor(screen) {
        if (it is DailySetOfLikeActivity && !it.isFinishing) it.onBackPressed()
        done(it)
    }

    /** The shown card of the stack that names this person: the nearest view around the name that holds a like button. */
    private fun cardOf(activity: Activity, name: String): View? {
        fun find(view: View): View? {
            if (!view.isShown) return null
            if (view is TextView && view.text.startsWith(name)) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            return null
        }
        var view: View = find(activity.window.decorView) ?: return null
        while (view.findViewById<View>(R.id.btnLike) == null) view = view.parent as? View ?: return null
        return view
    }

    private fun clickOnCard(activity: Activity, name: String, button: Int) {
        val card = cardOf(activity, name) ?: error("no card of $name: ${AppDriver.screenText(activity)}")
        check(card.findViewById<View>(button)!!.performClick()) { "nothing answers the click on $name's card" }
    }

    private fun dialogShown(activity: Activity, type: Class<out DialogFragment>) =
        (activity as FragmentActivity).supportFragmentManager.fragments.any { type.isInstance(it) }

    @Test
    fun likeSkipHiAndRewindOnMeetCards() {
        var screen = meetCards()

        // Bob liked Anna before: her like reaches the server and makes a match.
        clickOnCard(screen, "Bob", R.id.btnLike)
        screen = waitFor(screen) { ApiServer.requests("POST", "/users/${bob.id}/interactions").isNotEmpty() }
        assertTrue(ApiServer.matched(anna, bob))

        // Carl is skipped: the next card comes, and no like of Carl reaches the server.
        screen = waitFor(screen) { cardOf(it, "Carl") != null }
        clickOnCard(screen, "Carl", R.id.btnSkip)
        screen = waitFor(screen) { cardOf(it, "Dave") != null && cardOf(it, "Carl") == null }
        assertTrue(ApiServer.requests().none { it.path.endsWith("/interactions") && it.path != "/users/${bob.id}/interactions" })

        // Rewind needs a power account, which Anna has not: the power account screen opens.
        clickOnCard(screen, "Dave", R.id.btnRewind)
        screen = waitFor(screen) { it is PowerAccountActivity }
        screen.finish()
        screen = waitFor(screen) { it is MainActivity && cardOf(it, "Dave") != null }

        // A hi to Dave spends Anna's 10 credits on the server.
        clickOnCard(screen, "Dave", R.id.btnHi)
        screen = waitFor(screen) { dialogConfirm(it) }
        screen = waitFor(screen) { anna.profile.get("credits").asInt == 0 }
        assertEquals(1, ApiServer.requests("POST", "/users/${ApiServer.account("dave@example.com").id}/charms").size)

        // With no credits left, a hi to Evan opens the out-of-coin dialog.
        screen = waitFor(screen) { cardOf(it, "Evan") != null }
        clickOnCard(screen, "Evan", R.id.btnHi)
        waitFor(screen) { dialogShown(it, OutOfCoinDialog::class.java) }
    }

    /** Confirms the hi in the confirm dialog shown the first time. */
    private fun dialogConfirm(activity: Activity): Boolean {
        val dialog = (activity as FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<DialogFragment>().firstOrNull { it.dialog?.isShowing == true } ?: return false
        val confirm = dialog.dialog!!.findViewById<View>(R.id.btn_confirm) ?: return false
        return confirm.performClick()
    }
}
