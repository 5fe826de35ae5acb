/*
 * Shows one profile media item, either a photo loaded into the thumbnail view or a looping video
 * played by an ExoPlayer on a texture view, with the thumbnail as its placeholder. Playback
 * depends on two flags: resumed, set by the lifecycle, and canPlayVideo, set by the host.
 * tryStartPlayback acts only when both are true, and then it either builds the player or switches
 * to the playing status once the player is ready. While a video loads, a weakly held runnable
 * polls the buffered percentage on the main looper and shows it, until STATE_READY removes the
 * poll. setMedia must run before the view is created, because onViewCreated reads the stored media
 * to decide what to load.
 */
package com.mingle.twine.fragments.feedusers

import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.video.VideoSize
import com.mingle.global.utils.GlideUtil
import com.mingle.global.utils.Log
import com.mingle.twine.R
import com.mingle.twine.databinding.FragmentFeedProfileMediaItemBinding
import com.mingle.twine.fragments.BaseFragment
import com.mingle.twine.models.UserMedia
import com.mingle.twine.models.UserPhoto
import com.mingle.twine.models.UserVideo
import com.mingle.twine.utils.ToroExoPlayerCacheHelper
import com.mingle.twine.views.scalableview.ScalableType
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The fragment registers itself as its own player's listener in initPlayer, so the callbacks below
 * report on that player only.
 */
class FeedProfileMediaItemFragment : BaseFragment(), Player.Listener {

    private var player: ExoPlayer? = null
    private var trackSelector: TrackSelector? = null

    private var resumed = false  // Track resumed state
    private var canPlayVideo = false  // Track video playback state
    /**
     * Set to true only by STATE_READY and back to false by releasePlayer; while it is false, the
     * buffer poll keeps showing percentages.
     */
    private var ready = false  // Track video readiness
    private var scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
    private var video: UserVideo? = null
    private var photo: UserPhoto? = null
    private var mainHandler: Handler? = null
    private var bufferedPercentRunnable: UpdateBufferedPercentRunnable? = null
    /**
     * Highest percentage shown so far, so a lower reading is not displayed: after 40, a reading of
     * 35 leaves 40 on screen.
     */
    private var lastBufferedPercentage = 0

    private lateinit var binding: FragmentFeedProfileMediaItemBinding
    private var playbackStatus: Int =
        1 // -1 loading, 1 playing, 2 paused

    companion object {
        /**
         * Media and scale type are kept only in fields through setMedia, not in the fragment's
         * arguments.
         */
        fun newInstance(
            media: UserMedia?,
            scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
        ): FeedProfileMediaItemFragment {
            val feedMediaItemFragment = FeedProfileMediaItemFragment()
            feedMediaItemFragment.setMedia(media, scaleType)
            return feedMediaItemFragment
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentFeedProfileMediaItemBinding.inflate(inflater, container, true)
        return binding.root
    }

    /**
     * Enabling starts playback only while resumed. Disabling pauses, which does nothing when no
     * player exists yet.
     */
    fun setCanPlayVideo(canPlayVideo: Boolean) {
        this.canPlayVideo = canPlayVideo
        if (canPlayVideo) {
            if (resumed) tryStartPlayback()
        } else {
            pausePlayback()
        }
    }

    /**
     * A UserVideo fills video and a UserPhoto fills photo. Null or other types leave both fields
     * unchanged, and a later call with the other type keeps the earlier value.
     */
    fun setMedia(extraMedia: UserMedia?, scaleType: ImageView.ScaleType) {
        if (extraMedia is UserVideo) {
            this.video = extraMedia
        }
        if (extraMedia is UserPhoto) {
            this.photo = extraMedia
        }
        this.scaleType = scaleType
    }

    // Initialize the ExoPlayer
    private fun initPlayer() {
        // Without a context the fragment is detached, so nothing is built.
        val context = context ?: return
        // An existing player is reused, and only the view and media source are set again.
        if (player == null) {
            val trackSelectionFactory = AdaptiveTrackSelection.Factory()
            trackSelector = DefaultTrackSelector(context, trackSelectionFactory)
            player = ExoPlayer.Builder(context)
                .setTrackSelector(trackSelector as DefaultTrackSelector).build()
            player?.addListener(this)
            player?.volume = 1f
            // Starts from canPlayVideo, and STATE_READY then pauses it if the fragment is not
            // resumed.
            player?.playWhenReady = canPlayVideo
            // Loops the single video.
            player?.repeatMode = Player.REPEAT_MODE_ONE
        }
        player?.setVideoTextureView(binding.etvVideo)
        // Only the stored status changes here; the views are left alone.
        playbackStatus = 1

        // With no video there is no media source and no buffer poll.
        video?.let {
            val mediaUri = Uri.parse(UserVideo.getFullUrlOrEmpty(it))
            player?.setMediaSource(
                ToroExoPlayerCacheHelper.createDefaultMediaSource(
                    context,
                    mediaUri
                )
            )
            player?.prepare()

            // A new handler and runnable are made on each call, and the first poll comes 300 ms
            // after prepare.
            mainHandler = Handler(Looper.getMainLooper())
            bufferedPercentRunnable = UpdateBufferedPercentRunnable(this)
            mainHandler?.postDelayed(bufferedPercentRunnable!!, 300)
        }

        activity?.window?.setFormat(PixelFormat.UNKNOWN)
    }

    // Methods to handle ExoPlayer lifecycle
    private fun releasePlayer() {
        // Clearing ready makes the next player poll its buffer again. Pending polls are removed
        // separately in onDestroyView and on STATE_READY.
        player?.let {
            it.stop()
            it.release()
            trackSelector = null
            player = null
            ready = false
        }
    }

    // Methods for playback control based on fragment lifecycle
    private fun pausePlayback() {
        // Without a player this does nothing, so status and views stay as they were.
        player?.let {
            it.playWhenReady = false
            applyPlaybackStatus(2)
        }
    }

    /**
     * -1 only shows the progress label and leaves playWhenReady alone. 1 hides the label and
     * thumbnail and plays. 2 hides the label and pauses, and leaves the thumbnail as it is. Other
     * values are only stored.
     */
    private fun applyPlaybackStatus(status: Int) {
        playbackStatus = status
        when (playbackStatus) {
            -1 -> binding.tvLoadProgress.visibility = View.VISIBLE
            1 -> {
                binding.tvLoadProgress.visibility = View.GONE
                binding.ivThumbnail.visibility = View.GONE
                player?.playWhenReady = true
            }

            2 -> {
                binding.tvLoadProgress.visibility = View.GONE
                player?.playWhenReady = false
            }
        }

    }

    override fun onPause() {
        super.onPause()
        resumed = false  // Update resumed state
        pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        resumed = true  // Update resumed state
        if (canPlayVideo) tryStartPlayback()  // Start playback if allowed
    }

    /**
     * There are three cases. Allowed with no player builds one. Allowed with the player in
     * STATE_READY plays. Allowed but still buffering does nothing, and the poll or STATE_READY
     * calls again later.
     */
    private fun tryStartPlayback() {
        if (resumed && canPlayVideo && player == null) {
            initPlayer()  // Initialize if not already done
        } else if (resumed && canPlayVideo && player?.playbackState == Player.STATE_READY) {
            applyPlaybackStatus(1)
        }
    }

    /**
     * Once ready, the poll hides the label, tries to start and returns without reposting, which
     * ends polling. Otherwise it reposts every 300 ms, and with no player it only reposts.
     * Readings 0, 20, 20, 55 show 0%, 20%, 20%, 55%.
     */
    private fun updateBufferedPercentage() {
        player?.let { exoPlayer ->
            if (ready) {
                binding.tvLoadProgress.visibility = View.GONE
                tryStartPlayback()
                return
            } else {
                val percentage = exoPlayer.bufferedPercentage
                if (percentage >= lastBufferedPercentage) {
                    binding.tvLoadProgress.visibility = View.VISIBLE
                    binding.tvLoadProgress.text =
                        String.format(Locale.US, "%d%%", percentage)  // Use String.format
                    lastBufferedPercentage = percentage
                }
            }
        }

        bufferedPercentRunnable?.let { runnable ->
            mainHandler?.postDelayed(runnable, 300)
        }
    }

    /**
     * The weak reference keeps a pending runnable from holding the fragment. Once the fragment is
     * collected, run does nothing and nothing is reposted.
     */
    private class UpdateBufferedPercentRunnable(feedMediaItemFragment: FeedProfileMediaItemFragment) :
        Runnable {
        private val fragmentRef: WeakReference<FeedProfileMediaItemFragment> =
            WeakReference(feedMediaItemFragment)

        override fun run() {
            fragmentRef.get()?.updateBufferedPercentage()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releasePlayer()
        // The pending poll is removed so it does not run again after the view is gone.
        bufferedPercentRunnable?.let { mainHandler?.removeCallbacks(it) }
    }

    // ExoPlayer Listener Methods
    override fun onPlayerError(error: PlaybackException) {
        Log.logException(error)
        // The player is discarded, and tryStartPlayback builds a fresh one only if the fragment is
        // resumed and allowed to play; otherwise it waits for onResume or setCanPlayVideo.
        releasePlayer()  // Release the player on errors
        tryStartPlayback()  // Attempt to resume
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                ready = true
                if (resumed && canPlayVideo) {
                    // Playback is allowed and the fragment is resumed, so readiness applies the
                    // playing status (1) even if an earlier pause left status 2.
                    applyPlaybackStatus(1)
                } else {
                    player?.playWhenReady = false  // Pause if not resumed
                }
                binding.tvLoadProgress.visibility = View.GONE
                binding.ivThumbnail.visibility = View.GONE
                // Readiness ends buffer polling for this player.
                bufferedPercentRunnable?.let { mainHandler?.removeCallbacks(it) }
            }

            // An idle player hides the percentage label.
            Player.STATE_IDLE -> binding.tvLoadProgress.visibility = View.GONE
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // The view's content size is set from the decoded size before a scale type is chosen.
        binding.etvVideo.setContentWidth(videoSize.width)
        binding.etvVideo.setContentHeight(videoSize.height)

        // Only CENTER_CROP and FIT_CENTER are mapped; any other scale type leaves the view's
        // scalable type unchanged.
        when (scaleType) {
            ImageView.ScaleType.CENTER_CROP -> binding.etvVideo.setScalableType(
                ScalableType.CENTER_CROP)

            ImageView.ScaleType.FIT_CENTER -> binding.etvVideo.setScalableType(
                ScalableType.FIT_CENTER)

            else -> {}
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The thumbnail uses the same scale type as the video.
        binding.ivThumbnail.scaleType = scaleType

        // The thumbnail stays visible as a placeholder until applyPlaybackStatus(1) or STATE_READY
        // hides it. The player is built here whatever canPlayVideo is, so it buffers before
        // playback is allowed.
        video?.let {
            GlideUtil.withRequestManager(requireContext()) { action ->
                action.load(UserVideo.getLargeThumbnailUrlOrEmpty(it))
                    .placeholder(R.drawable.photo_holder)
                    .transition(DrawableTransitionOptions.withCrossFade(150))
                    .into(binding.ivThumbnail)
            }
            binding.ivThumbnail.visibility = View.VISIBLE
            initPlayer()
        }
        // A photo needs only the image, and no player is built.
        photo?.let {
            GlideUtil.withRequestManager(requireContext()) { action ->
                action.load(UserPhoto.getLargeProfileUrl(it))
                    .placeholder(R.drawable.photo_holder)
                    .transition(DrawableTransitionOptions.withCrossFade(150))
                    .into(binding.ivThumbnail)
            }
            binding.ivThumbnail.visibility = View.VISIBLE
        }
        // The texture view is shown only for videos.
        binding.etvVideo.visibility = if (video == null) View.GONE else View.VISIBLE
    }

    /**
     * The listener methods from here on do nothing.
     */
    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {}

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}

    override fun onTracksChanged(tracks: Tracks) {}

    /**
     * An empty override, so any saved state passed in is ignored.
     */
    override fun setInitialSavedState(state: Fragment.SavedState?) {}
}
