/*
 * Drives one video card in a Toro-managed feed list: bindFeedUser stores the video URI and shows a
 * poster image, and the Toro container then calls initialize, play, pause and release on it as a
 * ToroPlayer. Playback goes through an ExoPlayerViewHelper built in initialize from the stored
 * URI, so bindFeedUser must have run before initialize. The poster and a main-thread Handler are
 * shared state: play hides the poster after a delay, while pause, a playback error and release
 * cancel that or show the poster again. Locked cards never want to play and get a blurred poster.
 */
package com.mingle.twine.views.adapters.viewholder.feed

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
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
import com.mingle.twine.views.binding.feed.FeedVideoBinding
import im.ene.toro.ToroPlayer
import im.ene.toro.ToroUtil
import im.ene.toro.exoplayer.ExoPlayerViewHelper
import im.ene.toro.exoplayer.ToroExo
import im.ene.toro.media.PlaybackInfo
import im.ene.toro.widget.Container

open class FeedVideoViewHolder(
    private val binding: FeedVideoBinding,
    listener: BaseFeedsRecyclerViewAdapter.OnFeedInteractionListener?
) : FeedViewHolder(binding, listener), ToroPlayer {

    /**
     * Created lazily in play on the main looper; play, a playback error and release all clear its
     * pending poster-hiding runnable.
     */
    private var handler: Handler? = null
    /**
     * Non-null only between initialize and release; while it is null, play and pause do nothing,
     * isPlaying is false and getCurrentPlaybackInfo returns a default.
     */
    private var playerHelper: ExoPlayerViewHelper? = null
    /**
     * Set by setVideoUrl or cleared by bindFeedUser, and read only when initialize builds the
     * playable.
     */
    private var videoUri: Uri? = null


    override fun getPlayerView(): View {
        binding.playerView?.let {
            return it
        }
        // Fallback when the layout has no player view, so the non-null View return still holds.
        return View(itemView.context)
    }

    override fun initialize(container: Container, playbackInfo: PlaybackInfo) {
        binding.playerView?.let {
            // Reads videoUri as it stands now, so a later setVideoUrl does not change a player
            // that is already built.
            val playerItem = ToroExoPlayable(
                ToroExo.with(getPlayerView().context).getCreator(ToroUtil.checkNotNull(ToroExoPlayerCacheHelper.getConfig())),
                videoUri, null
            )
            // Start muted
            playbackInfo.volumeInfo.setVolume(0f)
            playerHelper = ExoPlayerViewHelper(this, playerItem)
            playerHelper?.initialize(container, playbackInfo)

            // On an error the pending hide is cancelled and the poster is shown again, so a failed
            // video leaves the thumbnail visible.
            playerHelper?.addPlayerEventListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) {
                    handler?.removeCallbacksAndMessages(null)
                    binding.imgPoster.visibility = View.VISIBLE
                }
            })    }
    }

    override fun wantsToPlay(): Boolean {
        // Locked cards never play. Otherwise the visible share of the player must reach 0.85.
        return !isLocked && ToroUtil.visibleAreaOffset(this, itemView.parent) >= 0.85
    }

    override fun getPlayerOrder(): Int {
        // Toro orders players by this adapter position; it is -1 while the holder has no position.
        return bindingAdapterPosition
    }

    override fun getCurrentPlaybackInfo(): PlaybackInfo {
        // Without a helper a new default PlaybackInfo is returned, so the playback position is not
        // kept after release.
        return playerHelper?.latestPlaybackInfo ?: PlaybackInfo()
    }

    override fun bindFeedUser(feedUser: FeedUser) {
        // With a primary video the photo view is hidden and the large thumbnail goes into the
        // poster with an 80 ms crossfade; locked cards also pass it through BlurTransformation
        // with 100.
        feedUser.primaryVideo?.let {
            setVideoUrl(Uri.parse(UserVideo.getFullUrlOrEmpty(it)))
            binding.photoView.visibility = View.GONE
            binding.imgPoster.visibility = View.VISIBLE
            if (isLocked) {
                GlideUtil.withRequestManager(itemView.context) { action ->
                    action.load(UserVideo.getLargeThumbnailUrlOrEmpty(it))
                        .placeholder(R.drawable.default_feed_poster)
                        .transition(DrawableTransitionOptions.withCrossFade(80))
                        .transform(BlurTransformation(TwineApplication.getApp(), 100))
                        .into(binding.imgPoster)
                }
            } else {
                GlideUtil.withRequestManager(itemView.context) { action ->
                    action.load(UserVideo.getLargeThumbnailUrlOrEmpty(it))
                        .placeholder(R.drawable.default_feed_poster)
                        .transition(DrawableTransitionOptions.withCrossFade(80))
                        .into(binding.imgPoster)
                }
            }
        } ?: run {
            // Clearing the URI stops initialize from reusing the previous user's video on a
            // recycled holder, and the default poster is shown instead.
            videoUri = null
            binding.imgPoster.setImageResource(R.drawable.default_feed_poster)
            binding.imgPoster.visibility = View.VISIBLE
        }
    }

    override fun isPlaying(): Boolean {
        return playerHelper?.isPlaying ?: false
    }

    override fun pause() {
        playerHelper?.let {
            // The poster is shown before pausing, so the card shows the thumbnail while paused.
            binding.imgPoster.visibility = View.VISIBLE
            it.pause()
        }
    }

    override fun play() {
        playerHelper?.let {
            // Clearing first keeps repeated play calls from stacking hide runnables; only the
            // latest one, 600 ms after this call, runs.
            handler?.removeCallbacksAndMessages(null)
            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
            }
            // Hide the poster shortly after playback starts
            handler?.postDelayed({
                hidePoster()
            }, 600)
            it.play()
        }
    }

    private fun hidePoster() {
        binding.imgPoster.visibility = View.GONE
    }

    override fun release() {
        handler?.removeCallbacksAndMessages(null)
        // Nulling the helper turns later play, pause and isPlaying into no-ops until initialize
        // runs again.
        playerHelper?.release()
        playerHelper = null
    }

    fun setVideoUrl(url: Uri) {
        binding.playerView?.let { playerView ->
            val width: Int = itemView.context.resources.displayMetrics.widthPixels
            // Integer math gives a 3:2 width-to-height box: a 1080 px wide screen gives 1080 / 3 *
            // 2 = 720 px, and since the division comes first, 1081 px also gives 720.
            val height: Int = width / 3 * 2
            playerView.layoutParams.height = height
            playerView.requestLayout()
        }
        videoUri = url
    }
}
