/*
 * Labels photo files, bitmaps and sampled video frames with an ML Kit custom labeler built from a
 * bundled AutoML model, and reports whether a "nude" label beats a confidence threshold. Photo
 * batches are scanned one after another in a background block, each result is collected into a
 * list, and a ReplaySubject emits that list once every photo has reported. Bitmaps and video
 * frames are labeled asynchronously and answer through callbacks. Video scanning grabs random
 * frames through MediaUtils and calls back once every labeling task has ended. A failed decode or
 * labeling step is logged and counts as not flagged with confidence 0.
 */
package com.mingle.twine.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.model.LocalModel
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.label.ImageLabel
import com.google.mlkit.vision.label.ImageLabeling
import com.google.mlkit.vision.label.custom.CustomImageLabelerOptions
import com.mingle.twine.extensions.runInBackground
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject
import java.io.File
import java.io.IOException
import java.util.Random
import kotlin.Pair
import timber.log.Timber

object MlKitDetector {

    /**
     * The model manifest is read from the app assets under automl/.
     */
    private val model = LocalModel.Builder()
        .setAssetFilePath("automl/manifest.json")
        .build()

    /**
     * The labeler drops labels below 0.85, so a caller threshold under 0.85 can't flag a lower
     * score: with threshold 0.5, a nude score of 0.7 is never returned and the image stays
     * unflagged.
     */
    private val options = CustomImageLabelerOptions.Builder(model)
        .setConfidenceThreshold(0.85f)
        .build()

    /**
     * One labeler is shared by every scan method, and its process call returns a Play services
     * Task.
     */
    private val labeler = ImageLabeling.getClient(options)

    /**
     * Precondition: photoInfo.second is a String path to an image file. The default wrapper, not
     * flagged with confidence 0, is reported when the file can't be decoded, when no "nude" label
     * comes back, or when labeling throws.
     */
    private fun scanPhoto(
        context: Context,
        photoInfo: Pair<*, *>,
        confidenceThreshold: Float,
        processImageComplete: (MLImageWrapper) -> Unit
    ) {
        var mlImageWrapper = MLImageWrapper(
            isNudge = false,
            confidence = 0.0f,
            photoInfo = photoInfo,
        )
        var image: InputImage? = null
        try {
            image =
                InputImage.fromFilePath(
                    context,
                    Uri.fromFile(
                        File(photoInfo.second as String)
                    )
                )
        } catch (e: IOException) {
            Timber.d(e)
        } catch (ex: OutOfMemoryError) {
            Timber.e(ex)
        }
        if (image == null) {
            processImageComplete.invoke(mlImageWrapper)
        } else {
            // Blocking call, so this runs off the main thread
            val remoteModelBlocking = labeler
            try {
                val imageLabels = Tasks.await(remoteModelBlocking.process(image))
                // Only the first "nude" label counts. A photo is flagged only when the score is
                // strictly above the threshold: 0.9 flags against 0.85, while 0.85 does not. The
                // score is kept even when the photo isn't flagged.
                imageLabels.firstOrNull {
                    it.text == "nude"
                }?.let {
                    val nudge = it.confidence > confidenceThreshold
                    mlImageWrapper = MLImageWrapper(
                        isNudge = nudge,
                        confidence = it.confidence,
                        photoInfo = photoInfo,
                    )
                }
            }catch (e: Exception){
                Timber.e(e.localizedMessage ?: "NSFW Scan Error $e")
            }
            processImageComplete.invoke(mlImageWrapper)
        }


    }

    /**
     * Results are listed in the order the scans finish. An empty photo list means the subject
     * never emits or completes.
     */
    fun scanPhotos(
        appCompatActivity: AppCompatActivity,
        photos: List<Pair<*, *>>,
        confidenceThreshold: Float): Observable<List<MLImageWrapper>> {
        // Replayed, as the scan may end before the caller's subscription, which its schedulers delay, comes.
        val subject = ReplaySubject.create<List<MLImageWrapper>>()
        // The list is filled only from the single loop below, one photo at a time.
        val resultArray = ArrayList<MLImageWrapper>()
        val processImageComplete: (MLImageWrapper) -> Unit = {
            resultArray.add(it)
            if (resultArray.size == photos.size) {
                subject.onNext(resultArray)
                subject.onComplete()
            }
        }

        // The photos are scanned in order inside this block, because scanPhoto blocks until
        // labeling ends.
        appCompatActivity.runInBackground {
            for (photoInfo in photos) {
                scanPhoto(appCompatActivity, photoInfo, confidenceThreshold, processImageComplete)
            }
        }
        return subject
    }

    fun scanBitmap(
        bitmap: Bitmap,
        confidenceThreshold: Float,
        callback: (
            isNSFW: Boolean, confidenceScore: Float,
            photoPath: Bitmap
        ) -> Unit
    ) {
        // A threshold outside 0..1 falls back to 0.85, so 1.5 becomes 0.85, while 0.0 and 1.0 are
        // kept.
        val threshold =
            if (confidenceThreshold < 0.0f || confidenceThreshold > 1.0f)
                0.85f else confidenceThreshold

        val image = InputImage.fromBitmap(bitmap, 0)
        // The listeners are added without an executor, so the callback runs on the main thread
        // exactly once, on either success or failure.
        labeler.process(image)
            .addOnSuccessListener(
                fun(labels: MutableList<ImageLabel>) {
                    // Task completed successfully
                    try {
                        if (labels.isEmpty()) {
                            callback.invoke(false, 0.0f, bitmap)
                        } else {
                            // The first "nude" label decides the result and returns from the
                            // listener; if there is no such label, the result is false with
                            // confidence 0.
                            for (label in labels) {
                                if (label.text == "nude") {
                                    val nudge = label.confidence > threshold
                                    callback.invoke(nudge, label.confidence, bitmap)
                                    return
                                }
                            }

                            callback.invoke(false, 0.0f, bitmap)
                        }
                    } catch (e: Exception) {
                        // An error inside the success handler still answers, with an unflagged
                        // result.
                        callback.invoke(false, 0.0f, bitmap)
                        Timber.e(e.localizedMessage ?: "NSFW Scan Error")
                    }
                }
            )
            .addOnFailureListener(fun(e: Exception) {
                // Task failed with an exception
                Timber.e(e.localizedMessage ?: "NSFW Scan Error")
                callback.invoke(false, 0f, bitmap)
            })
    }

    /**
     * Forwards to scanVideoFrames with its default of three sampled frames.
     */
    @Throws(IOException::class)
    fun scanVideo(
        videoPath: String,
        confidenceThreshold: Float,
        callback: (
            isNSFW: Boolean, confidenceScore: Float,
            photoPath: String
        ) -> Unit
    ) {
        scanVideoFrames(
            videoPath,
            confidenceThreshold,
            callback
        )
    }

    /**
     * nsfw and score are shared by all frame listeners. Any frame above the threshold sets nsfw,
     * and score keeps the confidence of the last such frame to finish. Labeling failures have no
     * listener, so they leave the shared result unchanged.
     */
    @Throws(IOException::class)
    fun scanVideoFrames(
        videoPath: String,
        confidenceThreshold: Float = 0.85f,
        callback: (
            isNSFW: Boolean,
            confidenceScore: Float,
            videoPath: String
        ) -> Unit,
        videoFramesToCheck: Int = 3
    ) {
        // This is the same 0..1 check as scanBitmap, with 0.85 as the fallback.
        val threshold =
            if (confidenceThreshold < 0.0f || confidenceThreshold > 1.0f)
                0.85f else confidenceThreshold

        var nsfw = false
        var score = 0f

        val videoDuration = MediaUtils.getVideoDuration(videoPath)
        val tasks = ArrayList<Task<*>>()
        // Frame times are drawn uniformly from [0, duration) ms, so a 10,000 ms video gives 0 to
        // 9,999, and frames may repeat.
        for (i in 0 until videoFramesToCheck) {
            // A missing file or one with no duration gives a bound of 0, so the first frame is
            // requested instead.
            val frameTime = if (videoDuration.toInt() > 0) Random().nextInt(
                videoDuration.toInt()
            ).toLong() else 0L
            // A frame that can't be read is skipped, so fewer tasks than videoFramesToCheck may be
            // queued.
            val frame = MediaUtils.getVideoFrame(videoPath, frameTime) ?: continue
            val image = InputImage.fromBitmap(frame, 0)
            tasks.add(labeler.process(image)
                .addOnSuccessListener(
                    fun(labels: MutableList<ImageLabel>) {
                        // Task completed successfully
                        try {
                            if (labels.isNotEmpty()) {
                                for (label in labels) {
                                    if (label.text == "nude") {
                                        // A nude label at or below the threshold leaves any
                                        // earlier flag from another frame in place.
                                        if (label.confidence > threshold) {
                                            nsfw = true
                                            score = label.confidence
                                        }

                                        return
                                    }
                                }
                            }

                        } catch (e: Exception) {
                            Timber.e(e.localizedMessage ?: "NSFW Video Scan Error")
                        }

                    }
                ))
        }

        // Invoked once every queued labeling task has completed, successfully or not.
        Tasks.whenAllComplete(tasks).addOnCompleteListener {
            // With no queued tasks, because no frame was readable, this still fires and reports
            // false with confidence 0.
            callback.invoke(nsfw, score, videoPath)
        }
    }
}
