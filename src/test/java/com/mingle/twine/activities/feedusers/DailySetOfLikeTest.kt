/*
 * Checks the daily set of likes. Three men who already like Anna fill the set, she unselects one
 * and sends, and only the two she kept become matches, all sent in one request.
 */
package com.mingle.twine.activities.feedusers

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DailySetOfLikeTest {
    /**
     * Set anew for each test in the setup method.
     */
    private lateinit var anna: ApiServer.Account
    private lateinit var bob: ApiServer.Account
    private lateinit var carl: ApiServer.Account
    private lateinit var dan: ApiServer.Account

    @Before
    fun servers() {
        AppDriver.startServers()
        anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        carl = ApiServer.seedAccount("carl@example.com", "secret12", "Carl", "male")
        // Unlike the other tests, Anna's daily screens are not marked seen here, and the test
        // expects the daily set to open after login.
        dan = ApiServer.seedAccount("dan@example.com", "secret12", "Dan", "male")
        // All three already like Anna: each one she likes back becomes a match.
        for (man in listOf(bob, carl, dan)) ApiServer.seedLike(man, anna)
    }

    @Test
    fun theDailySetOpensAfterLoginAndLikesTheChosenPeople() {
        val start = AppDriver.launch()
        // The login result is the next screen to wait from.
        var screen = AppDriver.logIn(start, "anna@example.com", "secret12")

        // The first meet cards of the day open the daily set, with everyone chosen.
        screen = AppDriver.waitFor(screen) { it is DailySetOfLikeActivity && it.findViewById<RecyclerView>(R.id.rv_users)!!.childCount == 3 }
        val users = screen.findViewById<RecyclerView>(R.id.rv_users)!!
        // Anna leaves out Carl (the second) and sends.
        assertTrue(users.findViewHolderForAdapterPosition(1)!!.itemView.performClick())
        // Sends the people still chosen: Bob and Dan.
        AppDriver.click(screen, R.id.btn_send)
        AppDriver.waitFor(screen) { it is MainActivity }

        // All the chosen likes go in a single request.
        assertEquals(1, ApiServer.requests("POST", "/daily_set_of_likes/like").size)
        // Bob already liked Anna, so her like makes a match.
        assertTrue(ApiServer.matched(anna, bob))
        assertTrue(ApiServer.matched(anna, dan))
        // Carl was left out, so his like stays one-sided.
        assertFalse(ApiServer.matched(anna, carl))
    }
}
