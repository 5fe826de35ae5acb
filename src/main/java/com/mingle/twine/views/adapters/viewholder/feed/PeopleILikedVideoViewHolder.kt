/*
 * Runs a muted, auto-playing video preview for a liked user's card under the Toro player
 * framework, drawing a thumbnail over the player while it is not playing. bindFeedUser stores the
 * video URI and loads a thumbnail (blurred when isLocked), and Toro later calls initialize, play,
 * pause and release. initialize builds the playable from the URI held at that moment, so binding
 * must come first. The handler and playerHelper are shared between play, pause, release and the
 * error listener: a delayed task hides the thumbnail after playback starts, and errors or pauses
 * bring it back.
 */
package com.mingle.twine.views.adapters.viewholder.feed

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.mingle.DutchCupid.R
import com.mingle.global.utils.GlideUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.UserVideo
import com.mingle.twine.utils.BlurTransformation
import com.mingle.twine.utils.ToroExoPlayable
import com.mingle.twine.utils.ToroExoPlayerCacheHelper
import com.mingle.twine.views.adapters.feed.BaseFeedsRecyclerViewAdapter
import com.mingle.twine.views.binding.feed.PeopleILikedFeedVideoBinding
import im.ene.toro.ToroPlayer
import im.ene.toro.ToroUtil
import im.ene.toro.exoplayer.ExoPlayerViewHelper
import im.ene.toro.exoplayer.ToroExo
import im.ene.toro.media.PlaybackInfo
import im.ene.toro.widget.Container

class PeopleILikedVideoViewHolder internal constructor(
    private val binding: PeopleILikedFeedVideoBinding,
    listener: BaseFeedsRecyclerViewAdapter.OnFeedInteractionListener?
) : PeopleILikedViewHolder(binding, listener), ToroPlayer {

    /**
     * Created lazily on the main looper in play; holds the pending hidePoster task so it can be
     * cancelled.
     */
    private var handler: Handler? = null
    /**
     * Set by setVideoUrl or cleared to null on bind; read only when initialize builds the
     * playable.
     */
    private var videoUrl: Uri? = null

    /**
     * Non-null only between initialize and release; play, pause and isPlaying do nothing or report
     * false while it is null.
     */
    private var playerHelper: ExoPlayerViewHelper? = null

    // to play Video
    override fun getPlayerView(): View {
        // When the layout has no playerView, a fresh empty View is returned so Toro still gets a
        // non-null view.
        return binding.playerView ?: View(itemView.context)
    }

    override fun initialize(container: Container, playbackInfo: PlaybackInfo) {
        // Without a playerView no helper is created, so the play and pause calls stay no-ops for
        // this holder.
        if (binding.playerView == null) {
            return
        }
        val config = ToroUtil.checkNotNull(ToroExoPlayerCacheHelper.getConfig())
        val toroExoPlayer = ToroExo.with(playerView.context).getCreator(config)
        val playable = ToroExoPlayable(toroExoPlayer, videoUrl, null)
        val volumeInfo = playbackInfo.volumeInfo
        // The volume on the incoming playbackInfo is set to 0 before the helper is initialized
        // with it, so previews start muted.
        volumeInfo.setVolume(0.0f)
        playerHelper = ExoPlayerViewHelper(this, playable)
        playerHelper?.initialize(container, playbackInfo)
        playerHelper?.addPlayerEventListener(object : Player.Listener {
            // On a playback error the pending hide task is cancelled and the thumbnail is shown
            // again over the failed player.
            override fun onPlayerError(error: PlaybackException) {
                handler?.removeCallbacksAndMessages(null)
                binding.ivThumbnail.visibility = View.VISIBLE
            }
        })
    }

    override fun wantsToPlay(): Boolean {
        // Plays only for unlocked cards at least 85% visible in the parent; for example 0.8
        // visible returns false.
        return isLocked.not() && ToroUtil.visibleAreaOffset(this, itemView.parent) >= 0.85
    }

    override fun getPlayerOrder(): Int {
        // Toro ranks candidate players by this adapter position.
        return bindingAdapterPosition
    }

    override fun getCurrentPlaybackInfo(): PlaybackInfo {
        // Falls back to a new, empty PlaybackInfo when no helper exists yet or after release.
        return playerHelper?.latestPlaybackInfo ?: PlaybackInfo()
    }

    override fun bindFeedUser(feedUser: FeedUser) {
        val video = feedUser.primaryVideo
        if (video != null) {
            // The full URL is parsed even when empty; the thumbnail is made visible so it covers
            // the player until play hides it.
            setVideoUrl(Uri.parse(UserVideo.getFullUrlOrEmpty(video)))
            binding.ivVideoIcon.visibility = View.GONE
            binding.ivThumbnail.visibility = View.VISIBLE
            if (isLocked) {
                //load blurred photo
                GlideUtil.withRequestManager(itemView.context) { request ->
                    loadBlurredVideo(
                        video,
                        this,
                        request
                    )
                }
            } else {
                //load the original photo
                GlideUtil.withRequestManager(itemView.context) { request ->
                    loadVideo(
                        video,
                        this,
                        request
                    )
                }
            }
        } else {
            // Clearing the URI makes a later initialize build its playable with a null URI instead
            // of the previous user's video.
            videoUrl = null
            binding.ivThumbnail.setImageResource(R.drawable.tw_inbox_source_avatar_placeholder)
            binding.ivThumbnail.visibility = View.VISIBLE
        }
    }

    override fun isPlaying(): Boolean {
        return playerHelper != null && playerHelper?.isPlaying!!
    }

    override fun pause() {
        if (playerHelper != null) {
            // The thumbnail is shown before pausing so the paused frame is hidden.
            binding.ivThumbnail.visibility = View.VISIBLE
            playerHelper!!.pause()
        }
    }

    override fun play() {
        if (playerHelper != null) {
            // Any earlier hide task is cancelled so repeated play calls do not stack several
            // hidePoster posts.
            if (handler != null) {
                handler!!.removeCallbacksAndMessages(null)
            }
            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
            }
            // The thumbnail stays up for 600 ms after play is requested, then hidePoster reveals
            // the player.
            handler?.postDelayed({ hidePoster(this@PeopleILikedVideoViewHolder) }, 600)
            playerHelper!!.play()
        }
    }

    /**
     * Cancels pending hides, releases the helper and drops it, so a later play does nothing until
     * initialize runs again.
     */
    override fun release() {
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }
        playerHelper?.release()
        playerHelper = null
    }

    fun setVideoUrl(videoUrl: Uri) {
        if (binding.playerView != null) {
            val displayWidth = itemView.context.resources.displayMetrics.widthPixels
            // The player height is two thirds of the screen width using integer division first:
            // 1080 px gives 1080 / 3 * 2 = 720, and 1000 px gives 333 * 2 = 666.
            binding.playerView.layoutParams.height = displayWidth / 3 * 2
            binding.playerView.requestLayout()
        }
        this.videoUrl = videoUrl
    }

    companion object {
        /**
         * Static helpers take the holder explicitly to reach its private binding; hidePoster only
         * hides the thumbnail.
         */
        private fun hidePoster(holder: PeopleILikedVideoViewHolder) {
            holder.binding.ivThumbnail.visibility = View.GONE
        }

        private fun loadVideo(
            video: UserVideo,
            holder: PeopleILikedVideoViewHolder,
            request: RequestManager
        ) {
            request.load(UserVideo.getLargeThumbnailUrlOrEmpty(video))
                .placeholder(R.drawable.tw_inbox_source_avatar_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(80))
                .into(holder.binding.ivThumbnail)
        }

        /**
         * Same thumbnail request as loadVideo with a BlurTransformation of strength 100 added.
         */
        private fun loadBlurredVideo(
            video: UserVideo,
            holder: PeopleILikedVideoViewHolder,
            request: RequestManager
        ) {
            request.load(UserVideo.getLargeThumbnailUrlOrEmpty(video))
                .placeholder(R.drawable.tw_inbox_source_avatar_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(80))
                .transform(BlurTransformation(TwineApplication.getApp(), 100))
                .into(holder.binding.ivThumbnail)
        }
    }

}
