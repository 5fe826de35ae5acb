/*
 * Base for feed cards that share a name, a location, a verified badge and like, say-hi and message
 * buttons. The init block sends clicks from the card and its three buttons through one debounced
 * listener to the interaction listener, using the feedUser and isLocked that bind sets. bind
 * either blurs and mutes the card when it is locked, or restores normal styling and shows the
 * liked and said-hi state. Because holders are reused, each branch rewrites most of the views the
 * other one changes. startLoading, stopLoading and addLoadingListener drive the optional loading
 * animation and the said-hi reveal.
 */
package com.mingle.twine.views.adapters.viewholder.feed

import android.animation.AnimatorListenerAdapter
import android.graphics.BlurMaskFilter
import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.twine.models.FeedUser
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.views.adapters.feed.BaseFeedsRecyclerViewAdapter
import com.mingle.twine.views.binding.feed.FeedBinding

abstract class FeedViewHolder(
    private val binding: FeedBinding,
    listener: BaseFeedsRecyclerViewAdapter.OnFeedInteractionListener?
) : BaseFeedViewHolder(binding) {

    init {
        // A single listener serves all four views; it tells the target apart by view id and
        // ignores ids not listed.
        val debouncedOnClickListener = object : DebouncedOnClickListener() {
            override fun onDebouncedClick(v: View) {
                if (listener == null) {
                    return
                }
                // On a locked card every click, whatever the view, goes to onLikeClick.
                if (isLocked) {
                    listener.onLikeClick(feedUser)
                    return
                }
                when (v.id) {
                    // -1 means the holder has no adapter position, so the card click is dropped.
                    R.id.card_view -> if (absoluteAdapterPosition == -1) {
                        return
                    } else {
                        listener.onAdClick(feedUser, this@FeedViewHolder)
                    }
                    R.id.imgMessage -> listener.onProfileClick(feedUser)
                    R.id.imgLike -> listener.onVideoClick(feedUser, this@FeedViewHolder)
                    R.id.imgSayHi -> listener.onMessageClick(feedUser, this@FeedViewHolder)
                }
            }
        }
        itemView.setOnClickListener(debouncedOnClickListener)
        binding.imgLike.setOnClickListener(debouncedOnClickListener)
        binding.imgSayHi.setOnClickListener(debouncedOnClickListener)
        binding.imgMessage.setOnClickListener(debouncedOnClickListener)
    }

    override fun bind(feedUser: FeedUser, isLocked: Boolean) {
        super.bind(feedUser, isLocked)
        if (this.isLocked) {
            // Name and location are drawn on a software layer with a normal blur mask of radius 14
            // and switched to the blurry text styles.
            binding.tvName.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            binding.tvLocation.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            val emboss = BlurMaskFilter(14f, BlurMaskFilter.Blur.NORMAL)
            binding.tvName.paint.maskFilter = emboss
            binding.tvLocation.paint.maskFilter = emboss
            binding.tvLocation.setTextAppearance(R.style.Twine_Text_Feed_Location_Blurry)
            binding.tvName.setTextAppearance(R.style.Twine_Text_Feed_Name_Blurry)
            // Button backgrounds are cleared and elevation set to 0, so the blurred icons show no
            // circle and cast no shadow.
            binding.imgSayHi.setBackgroundResource(0)
            binding.imgLike.setBackgroundResource(0)
            binding.imgMessage.setBackgroundResource(0)
            binding.imgSayHi.setImageResource(R.drawable.ic_hi_blur)
            binding.imgLike.setImageResource(R.drawable.ic_heart_blur)
            binding.imgMessage.setImageResource(R.drawable.ic_message_blur)
            binding.imgSayHi.elevation = 0f
            binding.imgLike.elevation = 0f
            binding.imgMessage.elevation = 0f
            binding.imgVerified.setImageResource(R.drawable.verify_photo_check_verified_blur)
            binding.saidHiView?.let {
                it.visibility = View.GONE
            }
        } else {
            // Clearing the mask filters undoes the blur that a recycled locked card may have left.
            binding.tvName.paint.maskFilter = null
            binding.tvLocation.paint.maskFilter = null
            binding.tvLocation.setTextAppearance(R.style.Twine_Text_Feed_Location)
            binding.tvName.setTextAppearance(R.style.Twine_Text_Feed_Name)
            binding.imgSayHi.setBackgroundResource(R.drawable.tw_circle_green)
            binding.imgLike.setBackgroundResource(R.drawable.tw_circle_white)
            binding.imgMessage.setBackgroundResource(R.drawable.tw_circle_white)
            binding.imgSayHi.setImageResource(R.drawable.ic_hi)
            binding.imgMessage.setImageResource(R.drawable.ic_message_ring)
            binding.imgSayHi.elevation = 1f
            binding.imgLike.elevation = 1f
            binding.imgMessage.elevation = 1f
            binding.imgVerified.setImageResource(R.drawable.verify_photo_check)
            // The heart is red when isLiked or hasSaidHi is true, and outlined otherwise.
            if (feedUser.isLiked() || feedUser.hasSaidHi()) {
                binding.imgLike.setImageResource(R.drawable.ic_favorite_red)
            } else {
                binding.imgLike.setImageResource(R.drawable.ic_favorite)
            }
            if (feedUser.hasSaidHi()) {
                binding.imgLike.setImageResource(R.drawable.ic_favorite_red)
            }
            binding.saidHiView?.let {
                // The said-hi marker shows only when hasSaidHi is true.
                it.visibility = if (feedUser.hasSaidHi() && !this.isLocked) View.VISIBLE else View.GONE
            }
        }
    }

    fun startLoading() {
        // Before the animation, the red heart is set when neither isLiked nor hasSaidHi is true;
        // otherwise bind has already set it.
        feedUser?.let {
            if (!it.isLiked() && !it.hasSaidHi()) {
                resetLikeIcon()
            }
        }
        binding.loadingAnimation?.let {
            it.visibility = View.VISIBLE
        }
        binding.loadingAnimation?.playAnimation()
        animateHiButton()
    }

    private fun animateHiButton() {
        if (!isLocked) {
            // Only a hidden marker is revealed with the scale-out animation, so repeated calls do
            // not replay it; a missing marker reads as null, not GONE, and is skipped.
            if (binding.saidHiView?.visibility == View.GONE) {
                binding.saidHiView?.startAnimation(
                    TwineSessionManager.getInstance().getScaleOutAnimation()
                )
                binding.saidHiView?.visibility = View.VISIBLE
            }
        }
    }

    fun stopLoading() {
        // Only cancels the animation; the loading view's visibility stays as it was.
        binding.loadingAnimation?.cancelAnimation()
    }

    fun addLoadingListener(listenerAdapter: AnimatorListenerAdapter) {
        // Each call adds one more listener to the loading animation.
        binding.loadingAnimation?.addAnimatorListener(listenerAdapter)
    }

    fun resetLikeIcon() {
        // Sets the filled red heart, the same icon bind uses for liked users.
        binding.imgLike.setImageResource(R.drawable.ic_favorite_red)
    }
}
