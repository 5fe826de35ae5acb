/*
 * Saves a feed filter and checks both what the server stores and which meet cards follow. Anna
 * first sees empty cards, then three people are seeded: Bob (man, 30), Carl (man, 50) and Dora
 * (woman, 28). A filter of men aged 25 to 35 must reach the server and leave Bob as the only card.
 * Slider thumbs are moved with synthetic touch events, and the country chooser's power account
 * offer is backed out of.
 */
package com.mingle.twine.activities.feedusers

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.google.android.material.slider.RangeSlider
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.poweraccount.PowerAccountActivity
import java.time.Year
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedFilterTest {
    @Test
    fun aSavedFilterReachesTheServerAndTheMeetCardsFollowIt() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.givePhoto(anna)
        AppDriver.markDailyScreensSeen(anna)
        // No one to meet yet: the empty meet cards offer the filter.
        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity && it.findViewById<View>(R.id.btn_change_filters)?.isShown == true }
        // Each entry is a nested pair, (name to gender) to age, unpacked below as a
        // name-and-gender pair plus an age.
        val people = listOf("Bob" to "male" to 30, "Carl" to "male" to 50, "Dora" to "female" to 28)
        for ((who, age) in people) ApiServer.seedAccount("${who.first.lowercase()}@example.com", "secret12", who.first, who.second).let {
            // The birth year is the current year minus the age, so Bob's is 30 years back.
            it.profile.addProperty("year_of_birth", Year.now().value - age)
            AppDriver.givePhoto(it)
        }

        // Men from 25 to 35, saved from the meet cards' filter.
        AppDriver.click(screen, R.id.btn_change_filters)
        // Waits for the "Men" option's text, which shows that the filter screen has rendered.
        screen = AppDriver.waitFor(screen) { it is FeedFilterActivity && "Men" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "Men")
        val ages = screen.findViewById<RangeSlider>(R.id.slider_age)!!
        // Moves the lower thumb from 18 to 25. The drag starts at 18, so it only hits the lower
        // thumb if that thumb sits at 18.
        drag(ages, 18f, 25f)
        // Moves the upper thumb from the slider's maximum to 35.
        drag(ages, ages.valueTo, 35f)
        // Choosing countries takes a power account: without one its screen opens instead.
        AppDriver.click(screen, R.id.tv_location)
        // Without a power account, tapping the location opens the offer screen instead of a
        // country chooser.
        val offer = AppDriver.waitFor(screen) { it is PowerAccountActivity }
        (offer as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed()
        // Waits until the filter screen instance that was open before the offer is current again.
        screen = AppDriver.waitFor(offer) { it === screen }
        AppDriver.click(screen, R.id.btn_save)
        // The saved maximum age on the server's profile shows that the save request has arrived.
        screen = AppDriver.waitFor(screen) { it is MainActivity && anna.profile.has("looking_for_max_age") }
        // The server stores these values as strings, so 25 and 35 are compared as text.
        assertEquals(listOf("male", "25", "35"), listOf("looking_for", "looking_for_min_age", "looking_for_max_age").map { anna.profile[it].asString })

        // The cards that come now are Bob's alone.
        AppDriver.waitFor(screen) { AppDriver.around(it, "Bob", R.id.btn_profile_action) != null && AppDriver.around(it, "Carl", R.id.btn_profile_action) == null && AppDriver.around(it, "Dora", R.id.btn_profile_action) == null }
    }

    /** Drags the slider's thumb at one value to another, as a finger does. */
    private fun drag(slider: RangeSlider, from: Float, to: Float) {
        // Maps a value to its x position along the track, inside the side padding. For example,
        // with padding 20, width 440 and a range from 18 to 68, the value 43 is halfway along, so
        // x is 20 + 0.5 × 400 = 220.
        fun x(value: Float) = slider.trackSidePadding + (value - slider.valueFrom) / (slider.valueTo - slider.valueFrom) * (slider.width - 2 * slider.trackSidePadding)
        // Touches go along the slider's vertical middle.
        val y = slider.height / 2f
        // One down time is shared by the whole gesture, as every event of a touch sequence carries
        // the time of its ACTION_DOWN.
        val down = SystemClock.uptimeMillis()
        // Each event is dispatched straight to the slider and then recycled back to the event
        // pool.
        fun event(action: Int, value: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x(value), y, 0).also { slider.dispatchTouchEvent(it); it.recycle() }
        event(MotionEvent.ACTION_DOWN, from)
        // Ten evenly spaced moves, from a tenth of the way to the full distance, so the last move
        // lands on the target.
        for (step in 1..10) event(MotionEvent.ACTION_MOVE, from + (to - from) * step / 10)
        // Lifts the finger at the target, which ends the drag.
        event(MotionEvent.ACTION_UP, to)
    }
}
