/*
 * Runs photo verification from the Me tab: a logged-in user opens the verify screen, takes a
 * selfie in the camera screen, keeps it, and the stub server then reviews the request.
 * CameraShot.allowCamera is called before launch, and CameraShot.pictureTaken hands a JPEG to the
 * CameraView. The final check reads the app's cached user rather than any screen.
 */
package com.mingle.twine.activities.verifyaccount

import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.mymedia.CameraActivity
import com.mingle.twine.data.UserDataManager
import com.otaliastudios.cameraview.CameraShot
import com.otaliastudios.cameraview.CameraView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VerifyPhotoTest {
    @Test
    fun aSelfieFromTheCameraIsUploadedForVerificationAndTheApprovalReachesTheUser() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        // Called before the app is launched, so it takes effect before any camera screen is
        // reached.
        CameraShot.allowCamera()
        var screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        AppDriver.click(screen, R.id.tab_action_me)
        screen = AppDriver.waitFor(screen) { it.findViewById<View>(R.id.verify_item)?.isShown == true }
        AppDriver.click(screen, R.id.verify_item)
        screen = AppDriver.waitFor(screen) { it is VerifyPhotoActivity && it.findViewById<View>(R.id.btnTakePhoto)?.isShown == true }
        AppDriver.click(screen, R.id.btnTakePhoto)

        // The camera's selfie is previewed, kept, and uploaded; the server has a verification pending.
        screen = AppDriver.waitFor(screen) { it is CameraActivity && it.findViewById<CameraView>(R.id.camera_view) != null }
        // Delivers a JPEG built by CameraShot.jpeg(60, 90) to the camera view as the captured
        // picture. The done button is waited for before it is clicked.
        CameraShot.pictureTaken(screen.findViewById(R.id.camera_view)!!, CameraShot.jpeg(60, 90))
        screen = AppDriver.waitFor(screen) { it.findViewById<View>(R.id.btn_done)?.isShown == true && it is CameraActivity }
        AppDriver.click(screen, R.id.btn_done)
        // reviewVerification is part of the wait predicate, so it is tried again until it returns
        // true. The approval, with the text Welcome, happens from inside the wait.
        screen = AppDriver.waitFor(screen) { it is VerifyPhotoActivity && ApiServer.reviewVerification(anna, true, "Welcome") }

        // The approval told live makes the user verified in the app.
        AppDriver.waitFor(screen) { UserDataManager.getCachedUser()?.let { it.isVerified() && it.verificationResult?.status == "approved" } == true }
    }
}
