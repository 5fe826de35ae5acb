/*
 * Shows a full-screen preview of one local photo or video file whose path comes in the launching
 * intent, and sends the chosen file back to the caller. initViews sets the layout and then reads
 * the extras. An existing preview fragment is found again by its tag and given the new Uri;
 * otherwise a new one is added. returnPhotoResult and returnVideoResult put the path, file name
 * and auto-delete flag into a result intent, set RESULT_OK and finish.
 */
package com.mingle.twine.gallery.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.mingle.DutchCupid.R
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.databinding.ActivityPreviewMediaBinding
import com.mingle.twine.fragments.mymedia.PhotoPreviewFragment
import com.mingle.twine.fragments.mymedia.VideoPreviewFragment
import java.io.File

class MediaPreviewActivity : BaseTwineActivity() {

    private lateinit var binding: ActivityPreviewMediaBinding

    /**
     * If both paths are present, only the video is shown; if neither is, nothing is added.
     */
    private fun openPreviewFromIntent() {
        val videoPath = intent?.getStringExtra(EXTRA_PREVIEW_VIDEO_PATH)
        val photoPath = intent?.getStringExtra(EXTRA_PREVIEW_PHOTO_PATH)
        // intent?. makes this a nullable Boolean, so each call below falls back to true.
        val enableAutoDelete = intent?.getBooleanExtra(EXTRA_ENABLE_AUTO_DELETE, true)

        if (videoPath != null) {
            val videoUri = Uri.fromFile(File(videoPath))
            showVideoPreview(videoUri, enableAutoDelete ?: true)
        } else if (photoPath != null) {
            val photoUri = Uri.fromFile(File(photoPath))
            showPhotoPreview(photoUri, enableAutoDelete ?: true)
        }

    }

    /**
     * The tag is the class's simple name, so a second call finds the first fragment again. If that
     * tag belongs to a fragment of another type, the transaction is never committed.
     */
    private fun showPhotoPreview(photoUri: Uri, autoDeleteEnable: Boolean) {
        val fragment =
            supportFragmentManager.findFragmentByTag(PhotoPreviewFragment::class.java.simpleName)
        supportFragmentManager.beginTransaction().let {
            if (fragment == null) {
                // The photo goes into R.id.container from the activity layout, while the video
                // goes into android.R.id.content, the whole content area.
                it.add(
                    R.id.container,
                    PhotoPreviewFragment.newInstance(photoUri, autoDeleteEnable),
                    PhotoPreviewFragment::class.java.simpleName
                )
                it.commit()
            } else {
                if (fragment is PhotoPreviewFragment) {
                    // A reused fragment receives only the new Uri; its auto-delete flag stays the
                    // one it was created with.
                    fragment.setPhotoUri(photoUri)
                    it.show(fragment)
                    it.commit()
                }
            }
        }
    }

    private fun showVideoPreview(videoUri: Uri, autoDeleteEnable: Boolean) {
        val fragment =
            supportFragmentManager.findFragmentByTag(VideoPreviewFragment::class.java.simpleName)
        supportFragmentManager.beginTransaction().let {
            if (fragment == null) {
                it.add(
                    android.R.id.content,
                    VideoPreviewFragment.newInstance(videoUri, autoDeleteEnable),
                    VideoPreviewFragment::class.java.simpleName
                )
                it.commit()
            } else {
                if (fragment is VideoPreviewFragment) {
                    fragment.setUri(videoUri)
                    it.show(fragment)
                    it.commit()
                }
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The content view must be set first, because the photo preview is added into
        // R.id.container from this layout.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_preview_media)
        openPreviewFromIntent()
    }

    /**
     * The path goes back under the same key that carried it in, so the caller reads input and
     * result with the same constants.
     */
    fun returnPhotoResult(
        fileName: String,
        photoFilePath: String,
        autoDelete: Boolean
    ) {
        val i = Intent()
        i.putExtra(EXTRA_PREVIEW_PHOTO_PATH, photoFilePath)
        i.putExtra(EXTRA_FILE_NAME, fileName)
        i.putExtra(EXTRA_AUTO_DELETE, autoDelete)
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    fun returnVideoResult(
        fileName: String,
        videoFilePath: String,
        autoDelete: Boolean
    ) {
        val i = Intent()
        i.putExtra(EXTRA_PREVIEW_VIDEO_PATH, videoFilePath)
        i.putExtra(EXTRA_FILE_NAME, fileName)
        i.putExtra(EXTRA_AUTO_DELETE, autoDelete)
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    /**
     * These keys are used both for the launching intent's extras and for the result intent built
     * in returnPhotoResult and returnVideoResult.
     */
    companion object {
        const val EXTRA_PREVIEW_PHOTO_PATH = "photo_path"
        const val EXTRA_PREVIEW_VIDEO_PATH = "video_path"
        const val EXTRA_AUTO_DELETE = "auto_delete"
        const val EXTRA_FILE_NAME = "file_name"
        const val EXTRA_ENABLE_AUTO_DELETE = "enable_auto_delete"

    }
}
