/*
 * Uploads user media (profile photos, verification photos and videos) to S3 pre-signed POST
 * targets as a WorkManager job, then notifies the backend or the user. Each enqueue helper
 * serializes a FileUploadData into the work input, and doWork saves that record to Room before
 * starting the upload. On success or failure the record is deleted; success paths then rescan the
 * table through processPendingUploads, which also runs when the job starts with no recognized
 * action. A process-wide in-flight key set keeps the same record from being uploaded twice at
 * once, since the Rx callbacks run after doWork has already returned.
 */
package com.mingle.twine.net.jobs

import android.content.Context
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.provider.MediaStore

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.mingle.DutchCupid.R
import com.mingle.global.model.response.S3PreSignedPost
import com.mingle.global.utils.GsonUtil
import com.mingle.global.utils.Log
import com.mingle.global.utils.OkhttpUtil
import com.mingle.global.utils.ToastUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.FileUploadData
import com.mingle.twine.models.User
import com.mingle.twine.models.VerificationResult
import com.mingle.twine.models.eventbus.UploadVerifyPhotoEvent
import com.mingle.twine.models.requests.Base
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.room.RoomDataBaseHelper
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.utils.rx.BaseCompletableObserver
import com.mingle.twine.utils.tracking.TrackingUtil

import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Collections

import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class MediaUploadJob(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    /**
     * Picks the upload kind from the ACTION input string, ignoring case; a missing or unknown
     * action, as sent by enqueueDefaultWork, falls through to retrying stored uploads. Every
     * throwable is logged and the result is always success, so WorkManager never retries this
     * request; retries come only from records left in the database.
     */
    override fun doWork(): Result {
        try {
            val inputData = inputData
            val action = inputData.getString(ACTION)
            if (UPLOAD_VIDEO_ACTION.equals(action, ignoreCase = true)) {
                val json = inputData.getString(FILE_DATA)
                // If parsing yields null, persistUploadData passes null along and the upload
                // method returns at once without touching the database.
                val fileUploadData = GsonUtil.fromJson(json, FileUploadData::class.java) as FileUploadData?
                uploadVideo(persistUploadData(fileUploadData))
            } else if (UPLOAD_PHOTO_ACTION.equals(action, ignoreCase = true)) {
                val json = inputData.getString(FILE_DATA)
                val fileUploadData = GsonUtil.fromJson(json, FileUploadData::class.java) as FileUploadData?
                uploadPhoto(persistUploadData(fileUploadData))
            } else if (UPLOAD_VERIFY_PHOTO_ACTION.equals(action, ignoreCase = true)) {
                val json = inputData.getString(FILE_DATA)
                val fileUploadData = GsonUtil.fromJson(json, FileUploadData::class.java) as FileUploadData?
                uploadVerifyPhoto(persistUploadData(fileUploadData))
            } else {
                // Nothing new to upload, so retry whatever the database still holds.
                processPendingUploads()
            }
        } catch (throwable: Throwable) {
            Log.errorThrowable(throwable)
        }

        return Result.success()
    }

    /**
     * Stores the upload data in the database before it is uploaded
     */
    private fun persistUploadData(fileUploadData: FileUploadData?): FileUploadData? {
        if (fileUploadData == null) {
            return null
        }

        // Saving before the upload starts means a record survives if the process dies mid-upload,
        // so a later processPendingUploads can pick it up again.
        RoomDataBaseHelper.saveFileUpload(fileUploadData)

        return fileUploadData
    }

    /**
     * Takes the first pre-signed POST, sends the local file as the multipart part named "file"
     * next to the POST's form fields, then asks the backend to approve the photo. Returns quietly
     * when the data, the POST list or the local path is missing.
     */
    private fun uploadPhoto(fileUploadData: FileUploadData?) {
        if (fileUploadData == null) {
            return
        }

        try {
            TwineApplication.getApp().dataLoaded = true

            val s3PreSignedPostList = fileUploadData.s3PreSignedPosts
            if (s3PreSignedPostList == null || s3PreSignedPostList.isEmpty()) {
                return

            }

            val s3PreSignedPost = s3PreSignedPostList.first()
            val processPhotoFilePath = fileUploadData.localPath ?: return

            val url = s3PreSignedPost.url
            val file = File(processPhotoFilePath)
            val fileBody = file.asRequestBody(OkhttpUtil.multipartMediaType)

            // Missing fields become an empty form, so the request carries only the file part.
            val filedsParms = s3PreSignedPost.fields?.toMap()
                    ?: emptyMap()

            val requestBodyMap = OkhttpUtil.createRequestBodies(filedsParms)
            requestBodyMap["file"] = fileBody
            // The key is claimed only after the request body has been built; if another call
            // already holds it, the same record is in flight and this call does nothing.
            if (!inFlightUploads.add(uploadKey(fileUploadData))) return

            AppRepository.getInstance().uploadFile(url, requestBodyMap)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.computation())
                    .subscribe(object : BaseCompletableObserver() {
                        public override fun onError(throwable: Throwable) {
                            // The stored record is dropped on failure, so this photo is not
                            // retried by a later scan.
                            deleteUploadData(fileUploadData)
                            TwineApplication.getApp().dataLoaded = false
                            TwineApplication.getApp().currentActivity?.let {
                                TwineUtils.showHttpError(it, throwable)
                            }
                        }

                        override fun onComplete() {
                            //After photo upload completes then we do the approve photo request
                            approvePhotoUpload(fileUploadData.id, fileUploadData.filename)
                            deleteUploadData(fileUploadData)
                            processPendingUploads()

                        }
                    })
        } catch (throwable: Throwable) {
            Log.errorThrowable(throwable)
            TwineApplication.getApp().dataLoaded = false
            // Releases the claimed key so a later scan can try this record again; the database row
            // is kept.
            inFlightUploads.remove(uploadKey(fileUploadData))
        }
    }

    /**
     * Same S3 POST flow as uploadPhoto, but it needs a cached user, and both success and failure
     * end in handleVerifyPhotoFailure, which clears state and reports through the event bus.
     */
    private fun uploadVerifyPhoto(fileUploadData: FileUploadData?) {
        val cacheUser: User? = UserDataManager.getCachedUser()
        if (cacheUser == null || fileUploadData == null) {
            return
        }

        try {
            TwineApplication.getApp().dataLoaded = true

            val s3PreSignedPostList = fileUploadData.s3PreSignedPosts
            if (s3PreSignedPostList.isNullOrEmpty()) {
                return
            }

            val s3PreSignedPost = s3PreSignedPostList.first()
            val processPhotoFilePath = fileUploadData.localPath ?: return

            val url = s3PreSignedPost.url
            val file = File(processPhotoFilePath)
            val fileBody = file.asRequestBody(OkhttpUtil.multipartMediaType)

            // Unlike the photo path, null fields throw here; the catch below turns that into a
            // reported failure that deletes the record.
            val filedsParms = s3PreSignedPost.fields!!
            val requestBodyMap = OkhttpUtil.createRequestBodies(filedsParms.toMap())
            requestBodyMap["file"] = fileBody
            if (!inFlightUploads.add(uploadKey(fileUploadData))) return

            AppRepository.getInstance().uploadFile(url, requestBodyMap)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.computation())
                    .subscribe(object : BaseCompletableObserver() {

                        override fun onComplete() {
                            val fromScreen = fileUploadData.fromScreen
                            TrackingUtil.trackVerifyByPhotoUploaded(fromScreen ?: "")
                            // Marks the cached user's verification as available and saves it, so
                            // the app sees the new state without refetching the user.
                            cacheUser.verificationResult = VerificationResult.createAvailable()
                            UserDataManager.persistUser(cacheUser)

                            // A null throwable marks success: listeners get an event with no
                            // error, and the record is removed like on failure.
                            handleVerifyPhotoFailure(fileUploadData, null)
                        }

                        override fun onError(throwable: Throwable) {
                            handleVerifyPhotoFailure(fileUploadData, throwable)
                        }
                    })
        } catch (throwable: Throwable) {
            Log.errorThrowable(throwable)
            handleVerifyPhotoFailure(fileUploadData, throwable)
        }
    }

    /**
     * Shared cleanup for the verify flow: clears dataLoaded, posts UploadVerifyPhotoEvent with the
     * throwable (null on success), deletes the record and its in-flight key, then rescans the
     * table. The error display also receives the null throwable after a success.
     */
    private fun handleVerifyPhotoFailure(fileUploadData: FileUploadData, throwable: Throwable?) {
        TwineApplication.getApp().dataLoaded = false
        EventBus.getDefault().post(UploadVerifyPhotoEvent(throwable))
        deleteUploadData(fileUploadData)
        processPendingUploads()

        TwineApplication.getApp().currentActivity?.let { activity ->
            TwineUtils.showHttpError(activity, throwable)
        }
    }

    /**
     * Splits the POST list into an image target for a thumbnail and a video target for the file
     * itself. The thumbnail upload runs on its own and its result affects neither the video upload
     * nor the record.
     */
    private fun uploadVideo(fileUploadData: FileUploadData?) {
        if (fileUploadData == null) {
            return
        }

        try {
            TwineApplication.getApp().dataLoaded = true

            val s3PreSignedPostList = fileUploadData.s3PreSignedPosts ?: return
            val imageUploadS3PreSignedPostList: MutableList<S3PreSignedPost> = mutableListOf()
            val videoUploadS3PreSignedPostList: MutableList<S3PreSignedPost> = mutableListOf()

            // Any POST whose content type does not contain "image" goes to the video list,
            // including ones with no content type.
            s3PreSignedPostList.forEach {
                val contentType = it.fields?.contentType

                if (contentType != null && contentType.contains("image")) {
                    imageUploadS3PreSignedPostList.add(it)
                } else {
                    videoUploadS3PreSignedPostList.add(it)
                }
            }

            var imageUploadS3PreSignedPost = imageUploadS3PreSignedPostList.firstOrNull()
            // Only a POST whose content type contains "video" is used; for example, with
            // "image/jpeg" and "video/mp4" the first becomes the thumbnail target and the second
            // the video target, while a POST without a content type is never chosen.
            var videoUploadS3PreSignedPost = videoUploadS3PreSignedPostList.find {
                it.fields?.contentType?.contains("video") == true
            }

            // The key is claimed before the thumbnail request so a parallel scan cannot start a
            // second thumbnail for the same record.
            if (!inFlightUploads.add(uploadKey(fileUploadData))) return

            // upload Video Thumbnail
            val localVideoFilePath = fileUploadData.localPath
            if (imageUploadS3PreSignedPost != null && localVideoFilePath != null) {
                // Uses a MINI_KIND frame from the local video; if no frame can be made, the
                // thumbnail is skipped and the video still uploads.
                val thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(localVideoFilePath, MediaStore.Video.Thumbnails.MINI_KIND)
                if (thumbnailBitmap != null) {
                    ByteArrayOutputStream().use { baos ->
                        thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
                        val thumbByteArray: ByteArray = baos.toByteArray()
                        val imageBody: RequestBody = thumbByteArray.toRequestBody(OkhttpUtil.imageMediaType)

                        val videoUploadThumbNailUrl = imageUploadS3PreSignedPost.url
                        val fieldsParms = imageUploadS3PreSignedPost.fields?.toMap()
                                ?: emptyMap()
                        val requestBodyMap = OkhttpUtil.createRequestBodies(fieldsParms)
                        requestBodyMap["file"] = imageBody

                        AppRepository.getInstance().uploadFile(videoUploadThumbNailUrl, requestBodyMap)
                                .observeOn(Schedulers.io())
                                .subscribe(object : BaseCompletableObserver() {
                                    override fun onComplete() {
                                        Log.info("MediaUploadJob", "uploadVideoThumbnail onComplete")
                                    }

                                    // A thumbnail failure is only shown to the user; the record
                                    // and its in-flight key are untouched.
                                    override fun onError(e: Throwable) {
                                        e.printStackTrace()
                                        TwineApplication.getApp().currentActivity?.let { activity ->
                                            TwineUtils.showHttpError(activity, e)
                                        }
                                    }
                                })


                    }
                }
            }

            // Without a video target or a local path nothing more can be sent, so the key is
            // released; the database row stays for a later scan.
            if (videoUploadS3PreSignedPost == null || localVideoFilePath == null) {
                inFlightUploads.remove(uploadKey(fileUploadData))
                return
            }

            val url = videoUploadS3PreSignedPost.url
            val processVideoFileForDeviceType = File(localVideoFilePath)
            val fileBody = processVideoFileForDeviceType.asRequestBody(OkhttpUtil.multipartMediaType)

            val fieldsParms = videoUploadS3PreSignedPost.fields?.toMap()
                    ?: emptyMap()
            val requestBodyMap = OkhttpUtil.createRequestBodies(fieldsParms)
            requestBodyMap["file"] = fileBody

            AppRepository.getInstance().uploadFile(url, requestBodyMap)
                    .observeOn(Schedulers.io())
                    .subscribe(object : BaseCompletableObserver() {

                        override fun onComplete() {
                            //After video upload completes then we do the approve video request
                            approveVideoUpload(fileUploadData.id, fileUploadData.filename)
                            deleteUploadData(fileUploadData)
                            processPendingUploads()
                        }

                        override fun onError(throwable: Throwable) {
                            // A failed video upload deletes its record, so it is not retried
                            // automatically.
                            deleteUploadData(fileUploadData)
                            TwineApplication.getApp().dataLoaded = false
                            TwineApplication.getApp().currentActivity?.let { activity ->
                                TwineUtils.showHttpError(activity, throwable)
                            }

                        }
                    })


        } catch (throwable: Throwable) {
            // Synchronous failures keep the database row and free the key, leaving the record for
            // a later scan.
            Log.errorThrowable(throwable)
            TwineApplication.getApp().dataLoaded = false
            inFlightUploads.remove(uploadKey(fileUploadData))
        }

    }

    /**
     * Removes both the Room row and the in-flight key; every completion or hard failure goes
     * through here, so a finished record is never picked up again.
     */
    private fun deleteUploadData(fileUploadData: FileUploadData) {
        RoomDataBaseHelper.deleteUploadData(fileUploadData)
        inFlightUploads.remove(uploadKey(fileUploadData))
    }

    /**
     * Tells the backend the S3 photo upload finished, then clears dataLoaded either way. On
     * success a toast says the photo awaits approval; any throwable from showing it is logged and
     * dropped.
     */
    private fun approvePhotoUpload(photoId: Int, photoName: String) {
        val base = Base(applicationContext)
        AppRepository.getInstance()
                .approvePhoto(photoId, photoName, base)
                .subscribe(object : BaseCompletableObserver() {
                    public override fun onError(throwable: Throwable) {
                        TwineApplication.getApp().dataLoaded = false
                        Timber.d(throwable)
                    }

                    override fun onComplete() {
                        TwineApplication.getApp().dataLoaded = false

                        try {
                            ToastUtil.showToast(applicationContext, applicationContext.getString(R.string.tw_setting_upload_photo_waiting_approved))
                        } catch (throwable: Throwable) {
                            Timber.d(throwable)
                        }
                    }
                })
    }

    /**
     * Video counterpart of approvePhotoUpload with its own waiting-for-approval toast; toast
     * errors go to the app log instead of Timber.
     */
    private fun approveVideoUpload(id: Int, filename: String) {
        val base = Base(applicationContext)
        AppRepository.getInstance()
                .approveVideo(id, filename, base)
                .subscribe(object : BaseCompletableObserver() {

                    public override fun onError(throwable: Throwable) {
                        TwineApplication.getApp().dataLoaded = false
                        Timber.d(throwable)

                    }

                    override fun onComplete() {
                        TwineApplication.getApp().dataLoaded = false

                        try {
                            ToastUtil.showToast(applicationContext, applicationContext.getString(R.string.tw_setting_upload_video_waiting_approved))
                        } catch (throwable: Throwable) {
                            Log.errorThrowable(throwable)
                        }

                    }
                })
    }

    /**
     * Starts an upload for every stored record whose type is 0, 1 or 3; other types are skipped
     * and left in the table. It runs from doWork and again after each finished upload, so records
     * already in flight come back in the list and are skipped only by the in-flight key check
     * inside each upload method.
     */
    private fun processPendingUploads() {
        //Get pending upload data from database first
        val pendingUpload = RoomDataBaseHelper.getFileUploads()
        if (pendingUpload.isNullOrEmpty()) {
            return
        }

        val pendingUploadSize = pendingUpload.size
        // The uploads themselves are asynchronous, so this loop starts them all without waiting
        // for any to finish.
        for (i in 0 until pendingUploadSize) {
            val fileUploadData = pendingUpload[i]
            val fileUploadType = pendingUpload[i].type

            // 0: photo, 1: video, 3: verify photo
            when (fileUploadType) {
                0 -> uploadPhoto(fileUploadData)
                1 -> uploadVideo(fileUploadData)
                3 -> uploadVerifyPhoto(fileUploadData)
            }

        }

    }

    companion object {

        private const val ACTION = "ACTION"
        private const val FILE_DATA = "FILE_DATA"
        private const val UPLOAD_PHOTO_ACTION = "UPLOAD_PHOTO_ACTION"
        private const val UPLOAD_VIDEO_ACTION = "UPLOAD_VIDEO_ACTION"
        private const val UPLOAD_VERIFY_PHOTO_ACTION = "UPLOAD_VERIFY_PHOTO_ACTION"

        /**
         * Lives in the companion object, so it is shared by every job instance in the process and
         * reset only when the process restarts. It is synchronized because Rx callbacks on other
         * threads add and remove keys.
         */
        private val inFlightUploads: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())

        /**
         * Type, id and filename joined by colons, such as "0:42:a.jpg" for photo 42 named a.jpg;
         * the type keeps a photo and a video with the same id apart.
         */
        private fun uploadKey(fileUploadData: FileUploadData): String =
                "${fileUploadData.type}:${fileUploadData.id}:${fileUploadData.filename}"

        /**
         * Queues a job with no input data, so doWork only retries stored uploads. If the delegate
         * returns no WorkManager, nothing is enqueued.
         */
        @JvmStatic
        fun enqueueDefaultWork() {
            WorkManagerInitDelegate.getWorkManager()?.enqueue(

                    OneTimeWorkRequest.Builder(MediaUploadJob::class.java).build()
            )
        }

        /**
         * Type 1 must match the video branch in processPendingUploads so a stored record is routed
         * back to uploadVideo.
         */
        fun enqueueVideoUpload(id: Int, videoName: String, fullLocalPath: String, s3PreSignedPosts: ArrayList<S3PreSignedPost>) {
            val fileUploadData = FileUploadData()
            fileUploadData.type = 1
            fileUploadData.id = id
            fileUploadData.filename = videoName
            fileUploadData.localPath = fullLocalPath
            fileUploadData.s3PreSignedPosts = s3PreSignedPosts

            // The whole record, pre-signed POSTs included, travels as JSON in the work input and
            // is parsed back in doWork.
            val data: Data = workDataOf(
                    ACTION to UPLOAD_VIDEO_ACTION,
                    FILE_DATA to GsonUtil.toJson(fileUploadData)
            )

            WorkManagerInitDelegate.getWorkManager()?.enqueue(
                    OneTimeWorkRequest.Builder(MediaUploadJob::class.java)
                            .setInputData(data)
                            .build()
            )
        }

        /**
         * Type 0 routes stored records to uploadPhoto; the work is enqueued only if a WorkManager
         * is available.
         */
        fun enqueuePhotoUpload(id: Int, photoName: String, fullLocalPath: String, s3PreSignedPosts: ArrayList<S3PreSignedPost>) {
            val fileUploadData = FileUploadData()
            fileUploadData.type = 0
            fileUploadData.id = id
            fileUploadData.filename = photoName
            fileUploadData.localPath = fullLocalPath
            fileUploadData.s3PreSignedPosts = s3PreSignedPosts
            val data = workDataOf(
                    ACTION to UPLOAD_PHOTO_ACTION,
                    FILE_DATA to GsonUtil.toJson(fileUploadData)
            )

            WorkManagerInitDelegate.getWorkManager()?.enqueue(
                    OneTimeWorkRequest.Builder(MediaUploadJob::class.java)
                            .setInputData(data)
                            .build()
            )
        }

        /**
         * Type 3 routes stored records to uploadVerifyPhoto; fromScreen is kept on the record and
         * later passed to tracking when the upload completes.
         */
        fun enqueueVerifyPhotoUpload(id: Int, photoName: String, fullLocalPath: String, s3PreSignedPosts: ArrayList<S3PreSignedPost>, fromScreen: String) {
            val fileUploadData = FileUploadData()
            fileUploadData.type = 3
            fileUploadData.id = id
            fileUploadData.filename = photoName
            fileUploadData.localPath = fullLocalPath
            fileUploadData.fromScreen = fromScreen
            fileUploadData.s3PreSignedPosts = s3PreSignedPosts
            val data = workDataOf(
                    ACTION to UPLOAD_VERIFY_PHOTO_ACTION,
                    FILE_DATA to GsonUtil.toJson(fileUploadData)
            )

            WorkManagerInitDelegate.getWorkManager()?.enqueue(
                    OneTimeWorkRequest.Builder(MediaUploadJob::class.java)
                            .setInputData(data)
                            .build()
            )
        }
    }
}
