/*
 * Binds a feed user's primary photo into the card's image view, or a placeholder when the user has
 * no primary photo. The parent holder's isLocked flag decides whether the photo is loaded as is or
 * through a blur transformation. Both companion loaders take the holder as a parameter so they can
 * reach its private binding, and they share the same placeholder and an 80 ms cross-fade.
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
import com.mingle.twine.views.binding.feed.PeopleILikedFeedPhotoBinding

class PeopleILikedPhotoViewHolder internal constructor(
    private val binding: PeopleILikedFeedPhotoBinding,
    listener: BaseFeedsRecyclerViewAdapter.OnFeedInteractionListener?
) : PeopleILikedViewHolder(binding, listener) {

    companion object {
        /**
         * Loads the medium profile URL into ivPhoto, showing the placeholder drawable until Glide
         * delivers the image.
         */
        private fun loadPhoto(
            photo: UserPhoto,
            holder: PeopleILikedPhotoViewHolder,
            request: RequestManager
        ) {
            request.load(UserPhoto.getMediumProfileUrl(photo))
                .placeholder(R.drawable.tw_inbox_source_avatar_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(80))
                .into(holder.binding.ivPhoto)
        }

        /**
         * Same request as loadPhoto plus a BlurTransformation with strength 100, so a locked card
         * never shows the sharp image once loading finishes.
         */
        private fun loadBlurredPhoto(
            photo: UserPhoto,
            holder: PeopleILikedPhotoViewHolder,
            request: RequestManager
        ) {
            request.load(UserPhoto.getMediumProfileUrl(photo))
                .placeholder(R.drawable.tw_inbox_source_avatar_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(80))
                .transform(BlurTransformation(TwineApplication.getApp(), 100))
                .into(holder.binding.ivPhoto)
        }
    }

    override fun bindFeedUser(feedUser: FeedUser) {
        val photo = feedUser.primaryPhoto
        // With no primary photo, Glide is skipped and the placeholder drawable is set directly on
        // ivPhoto.
        if (photo != null) {
            // Both branches get a RequestManager from GlideUtil for the image view's context; only
            // the loader chosen differs.
            if (isLocked) {
                //load blurred photo
                GlideUtil.withRequestManager(binding.ivPhoto.context) { request ->
                    loadBlurredPhoto(
                        photo,
                        this,
                        request
                    )
                }
            } else {
                //load the original photo
                GlideUtil.withRequestManager(binding.ivPhoto.context) { request ->
                    loadPhoto(
                        photo,
                        this,
                        request
                    )
                }
            }
        } else {
            binding.ivPhoto.setImageResource(R.drawable.tw_inbox_source_avatar_placeholder)
        }
    }

}
