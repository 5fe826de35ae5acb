/*
 * Photo feed card for fans that runs the base photo binding first and then shows a badge for how
 * the like arrived. The badge icon comes from likeSource: "hot_pick" and "hi" each get their own
 * icon, and any other value, including null, gets the matched icon.
 */
package com.mingle.twine.views.adapters.viewholder.feed

import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.twine.models.FeedUser
import com.mingle.twine.views.adapters.feed.BaseFeedsRecyclerViewAdapter
import com.mingle.twine.views.binding.feed.MyFanFeedPhotoBinding

class MyFanFeedPhotoViewHolder(
    private val binding: MyFanFeedPhotoBinding,
    listener: BaseFeedsRecyclerViewAdapter.OnFeedInteractionListener?
) : FeedPhotoViewHolder(binding, listener) {

    override fun bindFeedUser(feedUser: FeedUser) {
        super.bindFeedUser(feedUser)
        // The badge is made visible on every bind, so a recycled holder never keeps it hidden.
        binding.imgLikeSource.visibility = View.VISIBLE

        val likeSource = feedUser.likeSource
        when (likeSource) {
            "hot_pick" -> binding.imgLikeSource.setImageResource(R.drawable.mintwogether_ic_fan_picked)
            "hi" -> binding.imgLikeSource.setImageResource(R.drawable.mintwogether_ic_fan_connected)
            else -> binding.imgLikeSource.setImageResource(R.drawable.mintwogether_ic_fan_matched)
        }
    }
}
