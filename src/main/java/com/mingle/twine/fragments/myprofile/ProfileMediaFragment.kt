/*
 * Shows one of the user's profile photos or videos, with its approval status, a delete button and
 * a set-as-primary button. The host must call setMedia before the view is created, because
 * onCreateContentView reads the stored media only once, through updateStatusViews. That method
 * compares the media with the cached user's primary ids, sets the status views, starts the player
 * for a video and loads the image or thumbnail through Glide. The fragment listens to its own
 * ExoPlayer: readiness hides the thumbnail, size changes resize the texture view and errors open a
 * dialog. The lifecycle callbacks pause, resume and release that player.
 */
package com.mingle.twine.fragments.myprofile

import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.video.VideoSize
import com.mingle.DutchCupid.R
import com.mingle.global.utils.GlideUtil
import com.mingle.twine.activities.myprofile.EditProfileActivity
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.databinding.FragmentProfileMediaBinding
import com.mingle.twine.fragments.BaseFragment
import com.mingle.twine.fragments.dialog.SimpleDialogFragment
import com.mingle.twine.models.UserMedia
import com.mingle.twine.models.UserPhoto
import com.mingle.twine.models.UserVideo
import com.mingle.twine.utils.ToroExoPlayerCacheHelper
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.views.scalableview.ScalableType
import java.io.File

class ProfileMediaFragment : BaseFragment(), Player.Listener {

    private lateinit var binding: FragmentProfileMediaBinding

    /**
     * Filled only by setMedia. Each call stores only its own type, so a photo and a video can both
     * be set if setMedia is called twice.
     */
    private var video: UserVideo? = null
    private var photo: UserPhoto? = null
    /**
     * True when the media's id equals the cached user's primaryVideoId or primaryPhotoId;
     * recomputed in updateStatusViews.
     */
    private var isPrimary = false

    /**
     * Created in initPlayer only when a video is set, so for a photo every player?. call below
     * does nothing.
     */
    private var player: ExoPlayer? = null

    private fun updateStatusViews() {
        // If the user is missing or there is no cached user, no status is set, no media is loaded
        // and no player is created.
        if (!UserDataManager.isUserMissing()) {
            val dbUser = UserDataManager.getCachedUser()
            if (dbUser != null) {
                video?.let {
                    this.isPrimary = dbUser.primaryVideoId == it.id
                    // Status matching ignores case. "approved" hides the status row and offers
                    // set-primary unless the media is already primary. Any other status shows the
                    // row and hides set-primary. "unapproved" shows the waiting text, and any
                    // other value shows the raw status string plus the response note.
                    if ("approved".equals(it.videoStatus, ignoreCase = true)) {
                        binding.layoutStatus.visibility = View.GONE
                        binding.btnSetPrimary.visibility =
                            if (this@ProfileMediaFragment.isPrimary) View.GONE else View.VISIBLE
                        binding.btnDelete.visibility = View.VISIBLE
                    } else {
                        binding.layoutStatus.visibility = View.VISIBLE
                        binding.btnSetPrimary.visibility = View.GONE
                        binding.btnDelete.visibility = View.VISIBLE
                        if ("unapproved".equals(it.videoStatus, ignoreCase = true)) {
                            binding.ivStatus.setImageResource(R.drawable.ic_waiting)
                            binding.tvStatus.text = getString(R.string.tw_my_profile_awaiting_approval)
                            binding.tvResponseNote.visibility = View.GONE
                        } else {
                            binding.ivStatus.setImageResource(R.drawable.ic_notice)
                            binding.tvStatus.text = it.videoStatus
                            binding.tvResponseNote.visibility = View.VISIBLE
                            binding.tvResponseNote.text = it.responseNote
                        }
                    }
                    initPlayer()
                }
                // When both media are set, this block runs after the video block, so its
                // visibilities and isPrimary replace the video's.
                photo?.let {
                    this.isPrimary = (dbUser.primaryPhotoId == it.id)
                    if ("approved".equals(it.photoStatus, ignoreCase = true)) {
                        binding.layoutStatus.visibility = View.GONE
                        binding.btnSetPrimary.visibility =
                            if (isPrimary) View.GONE else View.VISIBLE
                        binding.btnDelete.visibility = View.VISIBLE
                    } else {
                        binding.layoutStatus.visibility = View.VISIBLE
                        binding.btnSetPrimary.visibility = View.GONE
                        binding.btnDelete.visibility = View.VISIBLE
                        if ("unapproved".equals(it.photoStatus, ignoreCase = true)) {
                            binding.ivStatus.setImageResource(R.drawable.ic_waiting)
                            binding.tvStatus.text = getString(R.string.tw_my_profile_awaiting_approval)
                            binding.tvResponseNote.visibility = View.GONE
                        } else {
                            binding.ivStatus.setImageResource(R.drawable.ic_notice)
                            binding.tvStatus.text = it.photoStatus
                            binding.tvResponseNote.visibility = View.VISIBLE
                            binding.tvResponseNote.text = it.responseNote
                        }
                    }
                }
                // A set video wins over a photo for the image or thumbnail shown.
                loadMedia(this.video ?: photo)
            }
        }
    }

    private fun initPlayer() {
        context?.let {
            // Any earlier player is released before a new one replaces it, so repeated calls don't
            // keep two players alive.
            player?.release()
            player = ExoPlayer.Builder(it)
                .setTrackSelector(DefaultTrackSelector(it)).build()

            player?.addListener(this)
            player?.playWhenReady = true
            // REPEAT_MODE_ONE loops the single clip. playWhenReady makes it start as soon as
            // preparation finishes.
            player?.repeatMode = Player.REPEAT_MODE_ONE
            val localUrlMedia: UserMedia? = this.video
            // A non-empty localUrl pointing to an existing file is played through the
            // context-based source. Otherwise the server URL from getFullUrlOrEmpty goes through
            // createMediaSource2.
            if (localUrlMedia != null && !TextUtils.isEmpty(localUrlMedia.localUrl)) {
                val path = localUrlMedia.localUrl
                val localFile = File(path)
                if (localFile.exists()) {
                    val uri = Uri.fromFile(localFile)
                    player?.setMediaSource(
                        ToroExoPlayerCacheHelper.createDefaultMediaSource(
                            context,
                            uri,
                        )
                    )
                    player?.prepare()
                }
            } else if (video != null) {
                // create an uri by getting full url from the video
                val uri = Uri.parse(UserVideo.getFullUrlOrEmpty(video!!))
                player?.setMediaSource(
                    ToroExoPlayerCacheHelper.createMediaSource2(
                        uri
                    )
                )
                player?.prepare()
            }

            // The texture view is shown and attached even when no source was set above.
            binding.videoView.visibility = View.VISIBLE
            player?.setVideoTextureView(binding.videoView)
            activity?.window?.setFormat(PixelFormat.UNKNOWN)
        }
    }

    private fun setClickListeners() {
        video?.let {
            // Tapping the video toggles between paused (play icon shown) and playing
            binding.videoView.setOnClickListener {
                player?.let { mp ->
                    if (mp.playWhenReady) {
                        binding.ivPlay.visibility = View.VISIBLE
                        mp.playWhenReady = false
                    } else {
                        mp.playWhenReady = true
                        binding.ivPlay.visibility = View.GONE
                    }
                }
            }
        }

        binding.btnDelete.setOnClickListener {
            // Confirm dialog with an empty title and no callback for the other button. Confirming
            // only acts when the host is EditProfileActivity.
            TwineDialogHelper.showConfirmDialogNoCancel(
                context,
                "",
                getString(R.string.tw_setting_delete_media_warning),
                {
                    withActivity { activity ->
                        if (activity is EditProfileActivity) {
                            activity.discardMediaAndFinish()
                        }
                    }
                },
                null
            )
        }

        binding.btnSetPrimary.setOnClickListener {
            // Set-primary is handed to the host's saveMediaAndFinish; any other host ignores the
            // tap.
            withActivity { activity ->
                if (activity is EditProfileActivity) {
                    activity.saveMediaAndFinish()
                }
            }
        }
    }

    /**
     * A non-empty localUrl whose file exists is loaded into ivPhoto for both photos and videos. If
     * localUrl is non-empty but the file is gone, the else-if branches are not reached and nothing
     * is loaded.
     */
    private fun loadMedia(localUrlMedia: UserMedia?) {
        withActivity {
            if (localUrlMedia != null && !TextUtils.isEmpty(localUrlMedia.localUrl)) {
                val localFile = File(localUrlMedia.localUrl)
                if (localFile.exists()) {
                    binding.ivPhoto.visibility = View.VISIBLE
                    GlideUtil.withRequestManager(it) { requestManager ->
                        requestManager.load(localFile).into(binding.ivPhoto)
                    }
                    return@withActivity
                }
            } else if (localUrlMedia is UserVideo) {
                // The remote thumbnail stays visible until onPlaybackStateChanged reports
                // STATE_READY.
                binding.ivVideoThumbnail.visibility = View.VISIBLE
                GlideUtil.withRequestManager(it) { requestManager ->
                    requestManager.load(UserVideo.getLargeThumbnailUrlOrEmpty(localUrlMedia))
                        .into(binding.ivVideoThumbnail)
                }
            } else if (localUrlMedia is UserPhoto) {
                binding.ivPhoto.visibility = View.VISIBLE
                GlideUtil.withRequestManager(it) { requestManager ->
                    requestManager.load(UserPhoto.getLargeProfileUrl(localUrlMedia))
                        .into(binding.ivPhoto)
                }
            }
        }
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before updateStatusViews and setClickListeners, since both touch
        // its views.
        binding = FragmentProfileMediaBinding.inflate(inflater, container, false)
        updateStatusViews()
        setClickListeners()
        return binding.root
    }

    /**
     * Null or any other UserMedia subtype is ignored, and neither field is cleared.
     */
    fun setMedia(media: UserMedia?) {
        when (media) {
            is UserVideo -> {
                this.video = media
            }
            is UserPhoto -> {
                this.photo = media
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released here rather than when the view is destroyed.
        player?.release()
    }

    override fun onPause() {
        super.onPause()
        // This pause is undone in onResume. ivPlay is left as it is in both cases.
        player?.playWhenReady = false
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            binding.ivVideoThumbnail.visibility = View.GONE
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        withActivity {
            // Non-cancelable notice. Confirming stops the player, leaving it idle rather than
            // released.
            val dialogFragment = SimpleDialogFragment.create(
                "",
                getString(R.string.tw_camera_invalid_video)
            )
                .apply {
                    setConfirmListener(View.OnClickListener {
                        player?.stop()
                    })
                    isCancelable = false
                }
            // commitAllowingStateLoss lets the dialog be added even if the activity has already
            // saved its state.
            it.supportFragmentManager.beginTransaction()
                .add(dialogFragment, SimpleDialogFragment::class.java.simpleName).commitAllowingStateLoss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes playback even if the user had paused it by tapping before leaving.
        player?.playWhenReady = true
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // The clip's pixel size is passed to the scalable view so CENTER_CROP can fill the view
        // without distortion.
        binding.videoView.setContentWidth(videoSize.width)
        binding.videoView.setContentHeight(videoSize.height)
        binding.videoView.setScalableType(ScalableType.CENTER_CROP)
    }
}
