/*
 * Tests that a picture taken with the in-app camera returns to Edit profile and is uploaded. The
 * camera is allowed, the first media slot opens "Take a photo or video", `CameraShot.pictureTaken`
 * delivers a JPEG to the `CameraView`, and the test waits for the server to hold an approved
 * photo. It then decodes the uploaded file to check its width.
 */
package com.mingle.twine.activities.mymedia

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.UploadServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.myprofile.EditProfileActivity
import com.otaliastudios.cameraview.CameraShot
import com.otaliastudios.cameraview.CameraView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    @Test
    fun aPictureTakenWithTheInAppCameraComesBackToTheProfileAndIsUploaded() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        // The camera is allowed before the profile opens the camera screen.
        CameraShot.allowCamera()
        // The first media slot's view holder must exist before it can be clicked.
        var screen = AppDriver.openEditProfile("anna@example.com", "secret12") { it.findViewById<RecyclerView>(R.id.media_recycler_view)?.findViewHolderForAdapterPosition(0) != null }
        screen.findViewById<RecyclerView>(R.id.media_recycler_view)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        screen = AppDriver.waitFor(screen) { "Take a photo or video" in AppDriver.screenText(it) }
        AppDriver.clickText(screen, "Take a photo or video")

        // The camera's picture is written to a file whose path the profile gets back, crops and uploads.
        screen = AppDriver.waitFor(screen) { it is CameraActivity && it.findViewById<CameraView>(R.id.camera_view) != null }
        // The shot is delivered straight to the camera view the screen holds.
        CameraShot.pictureTaken(screen.findViewById(R.id.camera_view)!!, CameraShot.jpeg(60, 90))
        // Success shows on the server, where the first photo must become approved.
        screen = AppDriver.waitFor(screen) { it is EditProfileActivity && anna.profile.getAsJsonArray("photos")?.firstOrNull()?.asJsonObject?.get("photo_status")?.asString == "approved" }
        // The storage key is the part of the large URL after the upload server's base address and
        // slash.
        val key = anna.profile.getAsJsonArray("photos")[0].asJsonObject["large_profile_url"].asString.substringAfter(UploadServer.url() + "/")
        // The width of 60 expected here is the first size passed to `jpeg`.
        assertEquals(60, UploadServer.file(key).let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size) }.width)
    }
}
