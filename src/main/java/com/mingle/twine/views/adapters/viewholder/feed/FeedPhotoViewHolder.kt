/*
 * Shows a feed card's main image. bindFeedUser loads the primary photo's medium profile URL
 * through Glide. The image is blurred when isLocked is set and shown plainly otherwise. Both loads
 * use the same placeholder and an 80 crossfade. A user with no primary photo gets a static
 * drawable and no Glide request.
 */
package com.mingle.twine.views.adapters.viewholder.feed

import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.mingle.DutchCupid.R
import com.mingle.global.utils.GlideUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.UserPhoto
import com.mingle.twine.utils.BlurTransformation
import com.mingle.twine.views.adapters.feed.BaseFeedsRecyclerViewAdapter
import com.mingle.twine.views.binding.feed.FeedPhotoBinding

open class FeedPhotoViewHolder(
    private val binding: FeedPhotoBinding,
    listener: BaseFeedsRecyclerViewAdapter.OnFeedInteractionListener?
) : FeedViewHolder(binding, listener) {

    override fun bindFeedUser(feedUser: FeedUser) {
        // bind photo
        val primaryPhoto = feedUser.primaryPhoto
        // With no primary photo, the drawable is set directly. This also replaces any image left
        // from an earlier bind.
        if (primaryPhoto != null) {
            if (isLocked) {
                GlideUtil.withRequestManager(binding.imgPhoto.context) {
                    loadBlurredPrimaryPhoto(primaryPhoto, this, it)
                }
            } else {
                GlideUtil.withRequestManager(binding.imgPhoto.context) {
                    loadPrimaryPhoto(primaryPhoto, this, it)
                }
            }
        } else {
            binding.imgPhoto.setImageResource(R.drawable.igreen_t2)
        }
    }

    companion object {
        /**
         * The same load as loadPrimaryPhoto, with BlurTransformation(100) added so a locked card
         * does not reveal the photo.
         */
        private fun loadBlurredPrimaryPhoto(
            photo: UserPhoto,
            holder: FeedPhotoViewHolder,
            action: RequestManager
        ) {
            action.load(UserPhoto.getMediumProfileUrl(photo))
                .placeholder(R.drawable.igreen_t2)
                .transition(DrawableTransitionOptions.withCrossFade(80))
                .transform(BlurTransformation(TwineApplication.getApp(), 100))
                .into(holder.binding.imgPhoto)
        }

        private fun loadPrimaryPhoto(
            photo: UserPhoto,
            holder: FeedPhotoViewHolder,
            action: RequestManager
        ) {
            action.load(UserPhoto.getMediumProfileUrl(photo))
                .placeholder(R.drawable.igreen_t2)
                .transition(DrawableTransitionOptions.withCrossFade(80))
                .into(holder.binding.imgPhoto)
        }
    }
}
