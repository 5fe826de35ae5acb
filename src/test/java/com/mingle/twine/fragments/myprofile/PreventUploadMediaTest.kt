package com.mingle.twine.fragments.myprofile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.myprofile.EditProfileActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreventUploadMediaTest {
    @Test
    fun whileUploadsAreBarredAnEmptySlotTellsUntilWhenInsteadOfOfferingMedia() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        anna.profile.addProperty("prevent_uploading_media_until", "2099-01-01T00:00:00Z")
        AppDriver.markDailyScreensSeen(anna)
        var screen = AppDriver.openEditProfile("anna@example.com", "secret12") { it.findViewById<RecyclerView>(R.id.media_recycler_view)?.findViewHolderForAdapterPosition(0) != null }
        screen.findViewById<RecyclerView>(R.id.media_recycler_view)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        screen = AppDriver.waitFor(screen) { (it as EditProfileActivity).supportFragmentManager.findFragmentByTag(PreventUploadMediaDialog::class.java.name) != null }
        check("Choose from the gallery" !in AppDriver.screenText(screen))
    }
}
