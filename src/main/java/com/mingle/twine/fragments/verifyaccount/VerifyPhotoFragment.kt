/*
 * Runs the photo verification screen: it renders the current verification status and lets the user
 * take a verification selfie, then resizes it, scans it and uploads it. State flows in from a
 * VerifyPhotoViewModel shared with the host activity, whose LiveData streams are observed in
 * onViewCreated and drive the show*State methods and the error handlers. A photo goes through a
 * fixed path: requestCameraPermissions gates openCameraActivity, the camera result arrives in
 * onPhotoPicked, and the file then passes through uploadPhoto, resizePhoto, detectAndUploadPhoto
 * and handleDetectedImages before viewModel.uploadPhoto is called. The two result launchers must
 * exist before any of this runs, so they are registered in onCreate.
 */
package com.mingle.twine.fragments.verifyaccount

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mingle.DutchCupid.R
import com.mingle.global.utils.GlideUtil
import com.mingle.global.utils.ToastUtil
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.activities.mymedia.CameraActivity
import com.mingle.twine.activities.verifyaccount.VerifyPhotoActivity
import com.mingle.twine.databinding.FragmentVerifyPhotoBinding
import com.mingle.twine.fragments.BaseFragment
import com.mingle.twine.fragments.dialog.DeleteAccountDialog
import com.mingle.twine.fragments.dialog.LogoutConfirmDialog
import com.mingle.twine.models.VerificationResult
import com.mingle.twine.utils.AppPermissionUtils
import com.mingle.twine.utils.MLImageWrapper
import com.mingle.twine.utils.MlKitDetector
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.global.utils.FileUtil
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.utils.scheduler.SchedulerUtils
import com.mingle.twine.viewmodels.VerifyPhotoViewModel
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class VerifyPhotoFragment: BaseFragment() {

    /**
     * Assigned in onCreateContentView; every state method and the click listener read it, so none
     * of them may run before the view is inflated.
     */
    private lateinit var binding: FragmentVerifyPhotoBinding
    /**
     * Assigned in onViewCreated from the activity-scoped provider, so onResume and every observer
     * depend on onViewCreated having run first.
     */
    private lateinit var viewModel: VerifyPhotoViewModel

    /**
     * Its results are delivered to onPhotoPicked; it is registered in onCreate.
     */
    private lateinit var cameraResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Its grant map goes to onPermissionsResult, which either shows the settings dialog or re-runs
     * the permission check.
     */
    private lateinit var requestCameraPermissionsLauncher: ActivityResultLauncher<Array<String>>

    /**
     * One shared instance serves all four clickable views and tells them apart by identity against
     * the binding fields; the debounce value passed in is 300L.
     */
    private val clickListener = object: DebouncedOnClickListener(300L) {
        override fun onDebouncedClick(view: View?) {
            when(view) {
                binding.tvLogout -> {
                    onLogoutClick()
                }
                binding.tvDeleteAccount -> {
                    onDeleteAccountClick()
                }
                binding.btnTakePhoto -> {
                    onTakePhotoClick()
                }
                binding.btnDone -> {
                    // Done does nothing unless the host is a VerifyPhotoActivity, and it does
                    // nothing for any source other than the three checked below.
                    withActivity { requireActivity ->
                        if (requireActivity is VerifyPhotoActivity) {
                            // Scammer-login users must submit the verification from here. The
                            // callback's argument is nullable, so the toast only shows when one is
                            // supplied, and any throwable raised while submitting restarts the app
                            // instead of leaving the screen in an unknown state.
                            if (viewModel.getSource() == VerifyPhotoActivity.Source.SCAMMER_LOGIN.value) {
                                try {
                                    requireActivity.submitVerification {
                                        if (it == null) return@submitVerification
                                        ToastUtil.showToast(it, it.getString(R.string.tw_verify_photo_verifying))
                                    }
                                } catch (e: Throwable) { TwineUtils.restartApp(false) }
                            } else if (viewModel.getSource() == VerifyPhotoActivity.Source.ME.value ||
                                viewModel.getSource() == VerifyPhotoActivity.Source.CONVERSATION.value) {
                                // Me and conversation sources skip submission: the user gets a
                                // toast and the activity closes.
                                withActivity {
                                    ToastUtil.showToast(it, it.getString(R.string.tw_verify_photo_verifying))
                                }
                                requireActivity.finish()
                            }
                        }
                    }
                }
            }
        }
    }


    override fun onCreateContentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The same listener is attached to all four views so that the when block above can route
        // clicks by view identity.
        binding = FragmentVerifyPhotoBinding.inflate(inflater, parent, false).also {
            it.tvLogout.setOnClickListener(clickListener)
            it.tvDeleteAccount.setOnClickListener(clickListener)
            it.btnTakePhoto.setOnClickListener(clickListener)
            it.btnDone.setOnClickListener(clickListener)
        }
        return binding.root
    }

    /**
     * Shows the initial state: the sample photo, a gray status dot, and an enabled take-photo
     * button labelled with the first-time title. The taken-photo and pending layouts are hidden.
     */
    private fun showNotYetVerifiedState() {
        binding.layoutContent.visibility = View.VISIBLE
        binding.layoutLoading.visibility = View.GONE
        binding.layoutTakenPhoto.visibility = View.GONE
        binding.layoutPendingSamplePhoto.visibility = View.GONE
        binding.layoutSamplePhoto.visibility = View.VISIBLE

        // The sample photo URL comes from the view model; until it loads, the placeholder drawable
        // is shown.
        GlideUtil.withRequestManager(requireContext()) { requestManager ->
            requestManager
                .load(viewModel.samplePhotoUrl)
                .centerCrop()
                .placeholder(R.drawable.placeholder_twine)
                .into(binding.ivSamplePhoto)
        }

        // Title
        binding.tvTitle.text = getText(R.string.tw_verify_photo_not_yet_verified)
        binding.tvTitle.setTextColor(ResourcesCompat.getColor(resources, R.color.tw_color_gray4a, null))
        // Status
        binding.tvStatus.setCompoundDrawablesWithIntrinsicBounds(
            ResourcesCompat.getDrawable(resources, R.drawable.tw_circle_gray, null),
            null,
            null,
            null
        )
        binding.tvStatus.text = getText(R.string.tw_verify_photo_not_yet_verified_status)
        // Take photo button
        binding.btnTakePhoto.isEnabled = true
        binding.btnTakePhoto.background = ResourcesCompat.getDrawable(resources, R.drawable.tw_shape_round_primary_color_8dp, null)
        binding.btnTakePhoto.text = getString(R.string.tw_verify_photo_button_title)
    }

    /**
     * Same layout as the not-yet-verified state, but with a pink title, a red dot and the retake
     * label. The button stays enabled so the user can submit again.
     */
    private fun showRejectedState(responseNote: String?) {
        binding.layoutContent.visibility = View.VISIBLE
        binding.layoutLoading.visibility = View.GONE
        binding.layoutSamplePhoto.visibility = View.VISIBLE
        binding.layoutTakenPhoto.visibility = View.GONE
        binding.layoutPendingSamplePhoto.visibility = View.GONE

        GlideUtil.withRequestManager(requireContext()) { requestManager ->
            requestManager
                .load(viewModel.samplePhotoUrl)
                .centerCrop()
                .placeholder(R.drawable.placeholder_twine)
                .into(binding.ivSamplePhoto)
        }

        // Title
        binding.tvTitle.text = responseNote.takeIf { !it.isNullOrEmpty() } ?: getText(R.string.tw_verify_photo_rejected)
        binding.tvTitle.setTextColor(ResourcesCompat.getColor(resources, R.color.tw_color_pink, null))
        // Status
        binding.tvStatus.setCompoundDrawablesWithIntrinsicBounds(
            ResourcesCompat.getDrawable(resources, R.drawable.tw_circle_red, null),
            null,
            null,
            null
        )
        binding.tvStatus.text = getText(R.string.tw_verify_photo_rejected_status)
        // Take photo button
        binding.btnTakePhoto.isEnabled = true
        binding.btnTakePhoto.background = ResourcesCompat.getDrawable(resources, R.drawable.tw_shape_round_primary_color_8dp, null)
        binding.btnTakePhoto.text = getString(R.string.tw_verify_photo_button_retake_title)
    }

    /**
     * While a submission is pending, the user's photo is shown next to the sample and the
     * take-photo button is disabled and grayed out, so no second photo can be sent.
     */
    private fun showPendingState(takenPhotoUrl: String?) {
        binding.layoutContent.visibility = View.VISIBLE
        binding.layoutLoading.visibility = View.GONE
        binding.layoutSamplePhoto.visibility = View.GONE
        binding.layoutTakenPhoto.visibility = View.VISIBLE
        binding.layoutPendingSamplePhoto.visibility = View.VISIBLE

        // A null or empty server URL falls back to the local path held by the view model, so a
        // freshly uploaded photo still shows before the server returns a URL.
        val file = takenPhotoUrl.takeIf { it != null && it.isNotEmpty() } ?: viewModel.getPhotoPath()
        GlideUtil.withRequestManager(requireContext()) { requestManager ->
            requestManager
                .asBitmap()
                .load(file)
                .centerCrop()
                .placeholder(R.drawable.placeholder_twine)
                .into(binding.ivTakenPhoto)
        }
        // Both images load as bitmaps into separate views. The sample URL is the same one used in
        // the other states.
        GlideUtil.withRequestManager(requireContext()) { requestManager ->
            requestManager
                .asBitmap()
                .load(viewModel.samplePhotoUrl)
                .centerCrop()
                .placeholder(R.drawable.placeholder_twine)
                .into(binding.ivPendingSamplePhoto)
        }

        // Title
        binding.tvTitle.text = getText(R.string.tw_verify_photo_verifying)
        binding.tvTitle.setTextColor(ResourcesCompat.getColor(resources, R.color.tw_color_gray4a, null))
        // Status
        binding.tvStatus.setCompoundDrawablesWithIntrinsicBounds(
            ResourcesCompat.getDrawable(resources, R.drawable.tw_circle_yellow, null),
            null,
            null,
            null
        )
        binding.tvStatus.text = getText(R.string.tw_verify_photo_verifying_status)
        // Take photo button
        binding.btnTakePhoto.isEnabled = false
        binding.btnTakePhoto.background = ResourcesCompat.getDrawable(resources, R.drawable.tw_shape_round_gray_color_8dp, null)
        binding.btnTakePhoto.text = getString(R.string.tw_verify_photo_button_retake_title)
    }

    /**
     * Toggles only the two outer containers; the inner layouts keep whatever visibility the last
     * state method gave them.
     */
    private fun showLoadingState() {
        binding.layoutContent.visibility = View.GONE
        binding.layoutLoading.visibility = View.VISIBLE
    }

    private fun showLogoutConfirmDialog() {
        // Logging out only happens through the dialog's confirm callback; dismissing the dialog
        // does nothing.
        LogoutConfirmDialog.newInstance().also {
            it.listener = (object : LogoutConfirmDialog.OnLogoutSelectedListener {
                override fun onLogoutSelected() {
                    viewModel.logout()
                }
            })
            it.show(childFragmentManager, null)
        }
    }

    private fun showDeleteAccountDialog() {
        DeleteAccountDialog.newInstance().also {
            // Deletion runs only when the dialog's delete action fires. Its outcome comes back
            // through the submit-event observer.
            it.setOnDeleteClickListener { viewModel.deleteAccount() }
            it.show(childFragmentManager, null)
        }
    }

    private fun onLogoutClick() {
        showLogoutConfirmDialog()
    }

    private fun onDeleteAccountClick() {
        showDeleteAccountDialog()
    }

    /**
     * Every take-photo tap goes through the permission check; the camera opens only when that
     * check finds nothing left to request.
     */
    private fun onTakePhotoClick() {
        requestCameraPermissions()
    }

    //--------------------------------
    // Camera permissions
    //--------------------------------

    private fun requestCameraPermissions() {
        // For each permission that is still missing, this adds it to the request list and then
        // decides. If AppPermissionUtils.shouldRequestPermission returns false and the system
        // reports no rationale, the settings dialog is shown and the whole check stops; otherwise,
        // when that util returns true, its stored state is set to false before the request is
        // made.
        withActivity { requireActivity ->
            val permissions = ArrayList<String>()

            // The camera is always checked first. If it is blocked as described above, the media
            // and audio checks never run.
            if (ContextCompat.checkSelfPermission(
                    requireActivity,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissions.add(Manifest.permission.CAMERA)
                if (!AppPermissionUtils.shouldRequestPermission(requireActivity, Manifest.permission.CAMERA)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(requireActivity, Manifest.permission.CAMERA)
                ) {
                    showPermissionDenied()
                    return@withActivity
                } else if (AppPermissionUtils.shouldRequestPermission(requireActivity, Manifest.permission.CAMERA)) {
                    AppPermissionUtils.savePermissionState(requireActivity, Manifest.permission.CAMERA, false)
                }
            }

            // Media permissions depend on the API level. API 33 and higher checks
            // READ_MEDIA_IMAGES and READ_MEDIA_VIDEO separately, API 29 to 32 checks
            // READ_EXTERNAL_STORAGE, and lower levels check WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(
                        requireActivity,
                        Manifest.permission.READ_MEDIA_IMAGES
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
                    if (!AppPermissionUtils.shouldRequestPermission(
                            requireActivity,
                            Manifest.permission.READ_MEDIA_IMAGES
                        ) && !ActivityCompat.shouldShowRequestPermissionRationale(requireActivity, Manifest.permission.READ_MEDIA_IMAGES)
                    ) {
                        showPermissionDenied()
                        return@withActivity
                    } else if (AppPermissionUtils.shouldRequestPermission(
                            requireActivity,
                            Manifest.permission.READ_MEDIA_IMAGES
                        )
                    ) {
                        AppPermissionUtils.savePermissionState(
                            requireActivity,
                            Manifest.permission.READ_MEDIA_IMAGES,
                            false
                        )
                    }
                }

                // Video access is checked on API 33 and higher even though this screen only takes
                // a photo; a missing grant is handled like the others.
                if (ContextCompat.checkSelfPermission(
                        requireActivity,
                        Manifest.permission.READ_MEDIA_VIDEO
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    permissions.add(Manifest.permission.READ_MEDIA_VIDEO)
                    if (!AppPermissionUtils.shouldRequestPermission(
                            requireActivity,
                            Manifest.permission.READ_MEDIA_VIDEO
                        ) && !ActivityCompat.shouldShowRequestPermissionRationale(requireActivity, Manifest.permission.READ_MEDIA_VIDEO)
                    ) {
                        showPermissionDenied()
                        return@withActivity
                    } else if (AppPermissionUtils.shouldRequestPermission(
                            requireActivity,
                            Manifest.permission.READ_MEDIA_VIDEO
                        )
                    ) {
                        AppPermissionUtils.savePermissionState(
                            requireActivity,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            false
                        )
                    }
                }

            } else {
                // Despite the variable's name, on API 29 to 32 this holds the read permission, and
                // the write permission only below API 29.
                val writeStoragePermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    Manifest.permission.READ_EXTERNAL_STORAGE
                else Manifest.permission.WRITE_EXTERNAL_STORAGE

                if (ContextCompat.checkSelfPermission(
                        requireActivity, writeStoragePermission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    permissions.add(writeStoragePermission)
                    if (!AppPermissionUtils.shouldRequestPermission(
                            requireActivity,
                            writeStoragePermission
                        ) && !ActivityCompat.shouldShowRequestPermissionRationale(requireActivity, writeStoragePermission)
                    ) {
                        showPermissionDenied()
                        return@withActivity
                    } else if (AppPermissionUtils.shouldRequestPermission(requireActivity, writeStoragePermission)) {
                        AppPermissionUtils.savePermissionState(requireActivity, writeStoragePermission, false)
                    }
                }
            }

            // Audio is checked on every API level. For example, on API 33 with camera and audio
            // granted but no media grants, the request is [READ_MEDIA_IMAGES, READ_MEDIA_VIDEO].
            if (ContextCompat.checkSelfPermission(
                    requireActivity,
                    Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissions.add(Manifest.permission.RECORD_AUDIO)
                if (!AppPermissionUtils.shouldRequestPermission(requireActivity, Manifest.permission.RECORD_AUDIO)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(requireActivity, Manifest.permission.RECORD_AUDIO)
                ) {
                    showPermissionDenied()
                    return@withActivity
                } else if (AppPermissionUtils.shouldRequestPermission(requireActivity, Manifest.permission.RECORD_AUDIO)) {
                    AppPermissionUtils.savePermissionState(requireActivity, Manifest.permission.RECORD_AUDIO, false)
                }
            }

            // request permissions if needed
            if (permissions.size > 0) {
                // Returns after launching. The camera opens only after onPermissionsResult runs
                // this check again and finds the list empty.
                requestCameraPermissionsLauncher.launch(permissions.toTypedArray())
                return@withActivity
            }

            // Reached only when every checked permission is already granted.
            openCameraActivity()
        }
    }

    private fun openCameraActivity() {
        // The extras carry the sample photo URL and the preview flag; the result is delivered to
        // onPhotoPicked through cameraResultLauncher.
        withActivity { requireActivity ->
            val intent = Intent(requireActivity, CameraActivity::class.java).also {
                it.putExtra("CAMERA_TYPE", 3)
                it.putExtra("SAMPLE_PHOTO", viewModel.samplePhotoUrl)
                it.putExtra("ENABLE_PREVIEW", true)
            }
            cameraResultLauncher.launch(intent)
        }
    }

    private fun onPhotoPicked(result: ActivityResult) {
        val data = result.data
        // Cancelled results, a missing intent, or a photo_path that is absent or empty are all
        // dropped silently, and no upload starts.
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            data.getStringExtra("photo_path")?.also { photoPath ->
                if (photoPath.isNotEmpty()) {
                    // When the camera returns no file_name, a random id plus ".jpg" is used, for
                    // example "abc123.jpg".
                    val photoName = data.getStringExtra("file_name")
                        ?: TwineUtils.generateRandomId() + ".jpg"
                    data.getStringExtra("photo_path")?.let { uploadPhoto(photoName, it) }
                }
            }
        }
    }

    private fun onPermissionsResult(grantResults: Map<String, Boolean>) {
        // A single refusal in the map shows the settings dialog. Otherwise the full check runs
        // again, which now finds nothing missing and opens the camera.
        if (grantResults.containsValue(false)) {
            showPermissionDenied()
        } else {
            requestCameraPermissions()
        }
    }

    private fun showPermissionDenied() {
        // The title passed is empty, the positive action opens this app's system settings, and the
        // negative action does nothing.
        withActivity { requireActivity ->
            TwineDialogHelper.showConfirmDialog(
                requireActivity,
                "",
                getString(R.string.tw_recommend_user_allow_permissions),
                { TwineUtils.openAppSettings(requireActivity) },
                { }
            )
        }
    }

    //--------------------------------
    // Observe callbacks
    //--------------------------------

    private fun onVerifyStatusChanged(visibility: Boolean?) {
        // Loading updates are ignored unless the host is a VerifyPhotoActivity; the call from
        // onResume skips this check.
        withActivity { requireActivity ->
            if (requireActivity is VerifyPhotoActivity) {
                updateVisibility(visibility)
            }
        }
    }

    private fun updateVisibility(visibility: Boolean?) {
        // true turns off the activity's loading indicator; false and null both call
        // notifyActivityUpdate.
        if (visibility == true) {
            setActivityLoading(false)
        } else {
            notifyActivityUpdate()
        }
    }

    private fun onVerificationResult(verificationResult: VerificationResult?) {
        // The checks run in order: loading, pending, rejected. A null result, or a status that
        // matches none of these, falls through to the not-yet-verified state.
        if (verificationResult?.isLoading() == true) {
            showLoadingState()
        } else if (verificationResult?.isPending() == true) {
            showPendingState(verificationResult.takenPhotoUrl)
        } else if (verificationResult?.isRejected() == true) {
            showRejectedState(verificationResult.responseNote)
        } else {
            showNotYetVerifiedState()
        }
    }

    private fun onUploadFailure(throwable: Throwable?) {
        // Only the Me source reacts here; for any other source the event is ignored.
        if (VerifyPhotoActivity.Source.ME.value == viewModel.getSource()) {
            withActivity { requireActivity ->
                if (requireActivity is VerifyPhotoActivity) {
                    if (throwable != null) {
                        TwineDialogHelper.showCommonErrorDialog(
                            requireActivity,
                            getString(R.string.tw_verify_photo_upload_failed),
                            null
                        )
                    } else {
                        // A null throwable is treated as success: the activity's result is set to
                        // RESULT_OK with an empty intent, but the activity is not finished here.
                        requireActivity.setResult(Activity.RESULT_OK, Intent())
                    }
                }
            }
        }
    }

    private fun onSubmitResultError(throwable: Throwable?) {
        // A non-null throwable is shown as an HTTP error; a null one reopens the splash screen.
        withActivity {
            if (throwable != null) TwineUtils.showHttpError(it, throwable)
            else TwineUtils.openSplashScreen(false, false)
        }
    }

    private fun onAccountDeleteError(throwable: Throwable?) {
        // A non-null throwable is shown as an HTTP error. A null one counts as a completed
        // deletion: an account-deleted toast is shown, then the splash screen opens.
        withActivity {
            if (throwable != null) TwineUtils.showHttpError(it, throwable)
            else {
                withActivity { requireActivity ->
                    ToastUtil.showToastOnMainThread(
                        requireActivity,
                        requireActivity.getString(R.string.tw_account_deleted),
                        Toast.LENGTH_LONG
                    )
                }
                TwineUtils.openSplashScreen(false, false)
            }
        }
    }

    //--------------------------------
    // Upload file
    //--------------------------------

    private fun uploadPhoto(photoName: String, photoPath: String) {
        // Hosts that are not BaseTwineActivity are skipped without feedback, because the resize
        // and scan steps need that type.
        if (requireActivity() !is BaseTwineActivity) return

        val requireActivity = requireActivity() as BaseTwineActivity
        // Resizing runs on the io scheduler and the result is delivered on the main thread. The
        // chain is scoped to the process lifecycle rather than this fragment, so it is not tied to
        // the fragment's view being alive.
        Observable.fromCallable {
            resizePhoto(requireActivity, photoPath)
        }.subscribeOn(Schedulers.io())
            .observeOn(SchedulerUtils.mainThread())
            .`as`(AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(
                    ProcessLifecycleOwner.get().lifecycle,
                    Lifecycle.Event.ON_DESTROY
                )))
            .subscribe { resizedPhotoPath ->
                detectAndUploadPhoto(requireActivity, photoName, resizedPhotoPath)
            }
    }

    private fun resizePhoto(activity: BaseTwineActivity, filePath: String): String {
        // The target size comes from session photo settings and falls back to 1080 by 1920 when
        // verifyPhotoSize is absent.
        val resizeWidth = TwineSessionManager.getInstance().photoSetting.verifyPhotoSize?.width ?: 1080
        val resizeHeight = TwineSessionManager.getInstance().photoSetting.verifyPhotoSize?.height ?: 1920
        val resizedPhoto = FileUtil.resizeImage(activity.applicationContext, filePath, resizeWidth, resizeHeight)
        // When resizing yields a null or empty path, the original file is used, so the upload
        // continues with the unresized photo.
        return if (!TextUtils.isEmpty(resizedPhoto)) resizedPhoto else filePath
    }

    private fun detectAndUploadPhoto(
        activity: BaseTwineActivity,
        photoName: String,
        resizedPhotoPath: String
    ) {
        try {
            // One (name, path) pair is scanned with 0.85f as the detector argument. Scan errors go
            // to onUploadError, while throwables raised synchronously while building the chain are
            // only logged.
            MlKitDetector
                .scanPhotos(
                    activity,
                    listOf(Pair(photoName, resizedPhotoPath)),
                    0.85f
                )
                .observeOn(SchedulerUtils.mainThread())
                .`as`(AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        ProcessLifecycleOwner.get().lifecycle,
                    Lifecycle.Event.ON_DESTROY
                )))
                .subscribe(
                    { images ->
                        handleDetectedImages(images, activity, photoName, resizedPhotoPath)
                    },
                    { throwable ->
                        onUploadError(throwable)
                    }
                     )
        } catch (e: Throwable) { Timber.d(e)}
    }

    private fun handleDetectedImages(
        images: List<MLImageWrapper>,
        activity: BaseTwineActivity,
        photoName: String,
        filePath: String
    ) {
        // Each returned image is handled separately: a flagged image shows the nudity warning and
        // is not uploaded, and any other image is passed to the view model's upload with the
        // resized path and the chosen name.
        images.forEach {
            if (it.isNudge) {
                TwineDialogHelper.showSimpleDialog(
                    activity,
                    activity.getString(R.string.tw_warning),
                    activity.getString(R.string.tw_warning_photo_nudity),
                    null
                )
            } else {
                viewModel.uploadPhoto(filePath, photoName)
            }
        }
    }

    private fun onUploadError(throwable: Throwable) {
        // The dialog shows the raw throwable message. The Crashlytics record wraps the cause under
        // the fixed "UploadVerifyPhoto" message, so these failures group together.
        TwineDialogHelper.showCommonErrorDialog(context, "Failed to upload verify photo: ${throwable.message}", null)
        FirebaseCrashlytics.getInstance().recordException(Exception("UploadVerifyPhoto", throwable))
    }

    //--------------------------------
    // Lifecycle
    //--------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both launchers are registered here because AndroidX requires registerForActivityResult
        // before the fragment reaches STARTED; the click paths that call launch run later.
        cameraResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ::onPhotoPicked
        )
        requestCameraPermissionsLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            ::onPermissionsResult
        )
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the current loading value on every resume, so the activity's loading indicator
        // matches the view model after returning from the camera or settings.
        updateVisibility(viewModel.getLoading().value)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set SharedViewModel
        viewModel = ViewModelProvider(requireActivity()).get(VerifyPhotoViewModel::class.java)
        // Set visibility for logout, delete account button
        if (viewModel.getSource() == VerifyPhotoActivity.Source.SCAMMER_LOGIN.value) {
            // Logout visibility follows isChannelVideoEnabled and delete-account visibility
            // follows isChannelPhotoEnabled, and only for the scammer-login source. Both are
            // underlined when shown and hidden for every other source.
            if (viewModel.isChannelVideoEnabled) {
                binding.tvLogout.visibility = View.VISIBLE
                binding.tvLogout.paintFlags = binding.tvLogout.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            } else {
                binding.tvLogout.visibility = View.GONE
            }
            if (viewModel.isChannelPhotoEnabled) {
                binding.tvDeleteAccount.visibility = View.VISIBLE
                binding.tvDeleteAccount.paintFlags = binding.tvDeleteAccount.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            } else {
                binding.tvDeleteAccount.visibility = View.GONE
            }
        } else {
            binding.tvLogout.visibility = View.GONE
            binding.tvDeleteAccount.visibility = View.GONE
        }

        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed. The
        // reset event is routed to onSubmitResultError and the submit event to
        // onAccountDeleteError.
        viewModel.getLoading().observe(viewLifecycleOwner, ::onVerifyStatusChanged)
        viewModel.getVerificationResult().observe(viewLifecycleOwner, ::onVerificationResult)
        viewModel.getUploadError().observe(viewLifecycleOwner, ::onUploadFailure)
        viewModel.getResetEvent().observe(viewLifecycleOwner, ::onSubmitResultError)
        viewModel.getSubmitEvent().observe(viewLifecycleOwner, ::onAccountDeleteError)
    }
}
