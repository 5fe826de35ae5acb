/*
 * Backs a photo verification screen: it uploads a photo for review, exposes loading, upload errors
 * and the user's verification result as LiveData, and offers account deletion and logout. On
 * creation it registers with the default EventBus, restores the last photo path and name stored
 * per user id, and posts the cached user's verification result. uploadPhoto saves the photo info,
 * builds an UploadMedia off the main thread, gets a response from the repository, then passes the
 * photo, path and pre-signed post to the application. Loading stays on until an
 * UploadVerifyPhotoEvent arrives or the chain fails. All Rx chains share one CompositeDisposable,
 * which onCleared disposes before unregistering from EventBus.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mingle.global.utils.FileUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.verifyaccount.VerifyPhotoActivity
import com.mingle.twine.data.AppSharedPrefs
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.VerificationResult
import com.mingle.twine.models.eventbus.UploadVerifyPhotoEvent
import com.mingle.twine.models.eventbus.VerificationPhotoEvent
import com.mingle.twine.models.requests.UploadMedia
import com.mingle.twine.models.response.amazons3.S3PhotoVerificationResponse
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.utils.SingleLiveEvent
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VerifyPhotoViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * After init, the result is re-posted only when the cached user has a non-null one, so a later
     * null never replaces a shown result.
     */
    private val _verificationResult = MutableLiveData<VerificationResult?>()
    private val _loading = MutableLiveData<Boolean>()
    private val _uploadError = MutableLiveData<Throwable?>()
    /**
     * Both events get null when logout or deleteAccount succeeds and the throwable when it fails;
     * _resetEvent serves logout, _submitEvent serves deleteAccount.
     */
    private val _resetEvent = SingleLiveEvent<Throwable?>()
    private val _submitEvent = SingleLiveEvent<Throwable?>()

    private val disposables = CompositeDisposable()

    /**
     * These mirror the values saved in AppSharedPrefs under the user id; savePhotoInfo writes both
     * fields and both prefs together.
     */
    private var _photoPath: String? = null
    private var photoName: String? = null
    /**
     * A null source falls back to VerifyPhotoActivity.Source.UNKNOWN when the upload is handed to
     * the application.
     */
    private var _source: String? = null

    init {
        // EventBus throws if an object registers twice, hence the isRegistered check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // restorePhotoInfo uses !! on the cached user, so creating this view model with no cached
        // user throws.
        restorePhotoInfo()

        val user = UserDataManager.getCachedUser()
        _verificationResult.postValue(user?.verificationResult)
    }

    fun getSubmitEvent(): LiveData<Throwable?> = _submitEvent

    fun getResetEvent(): LiveData<Throwable?> = _resetEvent

    fun getLoading(): LiveData<Boolean> = _loading

    /**
     * Yields an empty string when there is no cached user or no sample URL; buildUploadMedia sends
     * whatever this returns.
     */
    val samplePhotoUrl: String
        get() {
            val user = UserDataManager.getCachedUser()
            return user?.samplePhotoUrl.orEmpty()
        }

    fun getSource(): String? = _source

    fun getPhotoPath(): String? = _photoPath

    fun getUploadError(): LiveData<Throwable?> = _uploadError

    fun getVerificationResult(): LiveData<VerificationResult?> = _verificationResult

    /**
     * Returns the channel flag isAllowToDeleteAccountWhenVerifyingPhoto, or false when the user or
     * its channel setting is missing.
     */
    val isChannelPhotoEnabled: Boolean
        get() {
            val user = UserDataManager.getCachedUser()
            return user?.channelSetting?.isAllowToDeleteAccountWhenVerifyingPhoto ?: false
        }

    /**
     * Returns isAllowToLogoutWhenVerifyingPhoto, or false when the user or its channel setting is
     * missing.
     */
    val isChannelVideoEnabled: Boolean
        get() {
            val user = UserDataManager.getCachedUser()
            return user?.channelSetting?.isAllowToLogoutWhenVerifyingPhoto ?: false
        }

    val isScammedUser: Boolean
        get() {
            val user = UserDataManager.getCachedUser()
            // It is false when there is no cached user.
            return user?.isScammed() ?: false
        }

    /**
     * Does nothing without a cached user. Loading is set at subscribe and cleared when the delete
     * completes or fails; resetData runs only after the delete completes, and the submit event
     * gets null on full success or the error from either step.
     */
    fun deleteAccount() {
        val user = UserDataManager.getCachedUser()
        if (user != null) {
            disposables.add(
                AppRepository.getInstance().deleteAccount(user.id)
                    .doOnSubscribe(Consumer { setLoadingTrue() })
                    .doOnComplete(Action { setLoadingFalse() })
                    .doOnError(Consumer { setLoadingFalseOnError() })
                    .andThen(TwineApplication.instance.resetData())
                    .subscribe(Action { clearSubmitEvent() }, Consumer { postSubmitError(it) })
            )
        }
    }

    /**
     * Reports through the reset event, not the submit event, but uses the same _loading flag as
     * uploads and deletion.
     */
    fun logout() {
        val user = UserDataManager.getCachedUser()
        if (user != null) {
            // Works like deleteAccount. The user check only gates the call, because the
            // logout request takes no id.
            disposables.add(
                AppRepository.getInstance().logout()
                    .doOnSubscribe(Consumer { setResetLoadingTrue() })
                    .doOnComplete(Action { resetLoading() })
                    .doOnError(Consumer { resetLoadingOnError() })
                    .andThen(TwineApplication.instance.resetData())
                    .subscribe(Action { clearResetEvent() }, Consumer { postResetError(it) })
            )
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops any running upload, delete or logout chain, so their callbacks no longer
        // post.
        disposables.dispose()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun setSource(source: String?) {
        _source = source
    }

    /**
     * The photo info is saved before the upload starts, so a later restorePhotoInfo finds it even
     * if the upload fails.
     */
    fun uploadPhoto(photoPath: String, photoName: String) {
        savePhotoInfo(photoPath, photoName)

        // Set loading state to true
        _loading.postValue(true)
        // The file is read on the io scheduler and the repository call is made on computation.
        // Errors from any step go to handleUploadFailure; success does not clear loading, which
        // waits for an UploadVerifyPhotoEvent.
        disposables.add(Observable.fromCallable { buildUploadMedia(photoPath) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .flatMapSingle(this::uploadMedia)
            .subscribe({ response ->
                TwineApplication.instance.uploadPhotoFromSource(
                    response.photo,
                    photoPath,
                    response.preSignedPost,
                    _source ?: VerifyPhotoActivity.Source.UNKNOWN.value
                )
            }, { throwable -> handleUploadFailure(throwable) })
        )

    }

    /**
     * Ends the loading that uploadPhoto started. event.error is posted as is, so a null error
     * clears an earlier one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UploadVerifyPhotoEvent) {
        _loading.postValue(false)

        // Upload error
        _uploadError.postValue(event.error)

        val user = UserDataManager.getCachedUser()
        if (user != null) {
            val verificationResult = user.verificationResult
            if (verificationResult != null) {
                _verificationResult.postValue(verificationResult)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: VerificationPhotoEvent) {
        val user = UserDataManager.getCachedUser()
        if (user != null) {
            val verificationResult = user.verificationResult
            if (verificationResult != null) {
                _verificationResult.postValue(verificationResult)
            }
        }
    }

    private fun buildUploadMedia(photoPath: String): UploadMedia {
        val file = File(photoPath)
        val media: UploadMedia = UploadMedia(getApplication<Application>())
        // Reads the photoName field, which savePhotoInfo set just before the upload, rather than a
        // parameter.
        media.setName(photoName)
        media.setFileType(FileUtil.getFileType(file))
        // File.length() returns 0 for a missing file, so a bad path is not caught here.
        media.setFileSize(file.length())
        media.setSamplePhotoUrl(samplePhotoUrl)
        return media
    }

    private fun uploadMedia(request: UploadMedia): Single<S3PhotoVerificationResponse> {
        return AppRepository.getInstance().uploadVerifyPhoto(request)
    }

    /**
     * Stops loading, posts the upload error and re-posts the user's current verification result
     */
    private fun handleUploadFailure(throwable: Throwable) {
        // Does the same as the UploadVerifyPhotoEvent handler, but posts the caught throwable as
        // the error.
        throwable.printStackTrace()

        // Stop loading after an error occurred
        _loading.postValue(false)

        // Upload error
        _uploadError.postValue(throwable)

        // Show verification result if it has already there
        val user = UserDataManager.getCachedUser()
        if (user != null) {
            val verificationResult = user.verificationResult
            if (verificationResult != null) {
                _verificationResult.postValue(verificationResult)
            }
        }
    }

    /**
     * The delete and logout helpers below post to the same _loading LiveData, so a logout can end
     * the loading shown for an upload.
     */
    private fun setLoadingTrue() {
        _loading.postValue(true)
    }

    private fun setLoadingFalse() {
        _loading.postValue(false)
    }

    private fun setLoadingFalseOnError() {
        _loading.postValue(false)
    }

    private fun clearSubmitEvent() {
        _submitEvent.postValue(null)
    }

    private fun postSubmitError(error: Throwable) {
        _submitEvent.postValue(error)
    }

    private fun setResetLoadingTrue() {
        _loading.postValue(true)
    }

    private fun resetLoading() {
        _loading.postValue(false)
    }

    private fun resetLoadingOnError() {
        _loading.postValue(false)
    }

    private fun clearResetEvent() {
        _resetEvent.postValue(null)
    }

    private fun postResetError(error: Throwable) {
        _resetEvent.postValue(error)
    }

    /**
     * Prefs are keyed by user id, so each account restores only its own photo; values missing from
     * prefs come back as stored.
     */
    private fun restorePhotoInfo() {
        val user = UserDataManager.getCachedUser()!!
        val id = user.id
        _photoPath = AppSharedPrefs.getInstance().getVerifyPhotoPath(getApplication<Application>(), id)
        photoName = AppSharedPrefs.getInstance().getVerifyPhotoName(getApplication<Application>(), id)
    }

    private fun savePhotoInfo(photoPath: String, photoName: String) {
        this._photoPath = photoPath
        this.photoName = photoName

        // !! again: calling uploadPhoto after the cached user is cleared throws here, after the
        // fields are already updated.
        val user = UserDataManager.getCachedUser()!!
        val id = user.id
        AppSharedPrefs.getInstance().setVerifyPhotoName(getApplication<Application>(), id, photoName)
        AppSharedPrefs.getInstance().setVerifyPhotoPath(getApplication<Application>(), id, photoPath)
    }

}
