package com.otaliastudios.cameraview

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import com.mingle.twine.AppDriver
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File

/** The camera is a device: a test's file (or JPEG bytes) stands in for the video (or picture) it took, handed on as the camera view hands on its own. */
object CameraShot {
    fun videoTaken(view: CameraView, file: File) = view.mCameraCallbacks.dispatchOnVideoTaken(VideoResult.Stub().apply { this.file = file })

    /** The device has a camera, and the user grants it, the microphone and the media. */
    fun allowCamera() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        AppDriver.grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** A blank picture of the given size, as the camera's JPEG bytes. */
    fun jpeg(width: Int, height: Int): ByteArray =
        ByteArrayOutputStream().also { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

    fun pictureTaken(view: CameraView, jpeg: ByteArray) = view.mCameraCallbacks.dispatchOnPictureTaken(PictureResult.Stub().apply { data = jpeg })
}
