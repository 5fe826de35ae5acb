/*
 * Checks photo management from the edit profile screen. Anna is seeded with three photos, ids 1
 * and 2 approved and id 3 unapproved, with id 1 primary. Opening the tile at index 1 and setting
 * it primary must make 2 the server's primary_photo_id. The tile at index 2, the unapproved photo,
 * must hide the set-primary button, and deleting it must leave the server's photo ids as 1 and 2.
 * openMedia reaches the grid from either the Me tab or an already open edit screen.
 */
package com.mingle.twine.fragments.myprofile

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.myprofile.EditProfileActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ManageMediaTest {
    @Test
    fun aPhotoIsMadePrimaryAndOneAwaitingApprovalIsDeleted() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        // Only the third photo is unapproved, and it is the one deleted below.
        anna.profile.add("photos", JsonParser.parseString("""[
            {"id": 1, "name": "a.jpg", "photo_status": "approved", "large_profile_url": "http://localhost/a.jpg"},
            {"id": 2, "name": "b.jpg", "photo_status": "approved", "large_profile_url": "http://localhost/b.jpg"},
            {"id": 3, "name": "c.jpg", "photo_status": "unapproved", "large_profile_url": "http://localhost/c.jpg"}]"""))
        // Photo 1 starts as primary, so the change to 2 is visible on the server.
        anna.profile.addProperty("primary_photo_id", 1)
        AppDriver.markDailyScreensSeen(anna)
        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.click(screen, R.id.tab_action_me)

        // The second photo, opened from the grid, is made the primary one.
        screen = openMedia(screen, 1)
        // Index 1 of the grid is taken to be the second seeded photo, id 2.
        AppDriver.click(screen, R.id.btn_set_primary)
        screen = AppDriver.waitFor(screen) { anna.profile["primary_photo_id"].asInt == 2 }

        // The one awaiting approval can't be made primary, but is deleted once confirmed.
        screen = openMedia(screen, 2)
        // Being unapproved, the photo at index 2 must have its set-primary button gone, not just
        // disabled.
        check(screen.findViewById<View>(R.id.btn_set_primary)!!.visibility == View.GONE)
        AppDriver.click(screen, R.id.btn_delete)
        screen = AppDriver.waitFor(screen) { "OK" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "OK")
        // The list comparison also checks that the order of the remaining photos is kept.
        AppDriver.waitFor(screen) { anna.profile.getAsJsonArray("photos").map { p -> p.asJsonObject["id"].asInt } == listOf(1, 2) }
    }

    /** Opens the profile's edit screen (from the Me tab if needed) and there the media at [index] of the grid. */
    private fun openMedia(from: Activity, index: Int): Activity {
        // The predicate accepts either screen, so the function works both right after the Me tab
        // and when returning to an edit screen that is already open.
        var screen = AppDriver.waitFor(from) { it is EditProfileActivity || it.findViewById<View>(R.id.edit_profile_item)?.isShown == true }
        // The edit entry is clicked only when starting from the Me tab.
        if (screen !is EditProfileActivity) {
            AppDriver.pause()
            AppDriver.click(screen, R.id.edit_profile_item)
        }
        // The wait ends only once the tile at that index is bound and shows its image.
        screen = AppDriver.waitFor(screen) { it is EditProfileActivity && tile(it, index) != null }
        AppDriver.pause()
        tile(screen, index)!!.performClick()
        // The media screen counts as open once its delete button shows.
        return AppDriver.waitFor(screen) { it.findViewById<View>(R.id.btn_delete)?.isShown == true }
    }

    /**
     * A view holder counts as a tile only if it contains image_media. Otherwise this returns null,
     * as it does when the grid or the position is not yet bound.
     */
    private fun tile(screen: Activity, index: Int) = screen.findViewById<RecyclerView>(R.id.media_recycler_view)
        ?.findViewHolderForAdapterPosition(index)?.itemView?.takeIf { it.findViewById<View>(R.id.image_media) != null }
}
