package com.otaliastudios.cameraview

import java.io.File

/** The camera is a device: a test's file (or JPEG bytes) stands in for the video (or picture) it took, handed on as the camera view hands on its own. */
object CameraShot {
    fun videoTaken(view: CameraView, file: File) = view.mCameraCallbacks.dispatchOnVideoTaken(VideoResult.Stub().apply { this.file = file })

    fun pictureTaken(view: CameraView, jpeg: ByteArray) = view.mCameraCallbacks.dispatchOnPictureTaken(PictureResult.Stub().apply { data = jpeg })
}
