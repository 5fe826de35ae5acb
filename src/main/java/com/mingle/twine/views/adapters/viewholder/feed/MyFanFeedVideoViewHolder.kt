/*
 * Video version of the fan card: playback, poster and locking come from the inherited video
 * holder, and after that binding a badge is always shown. The "hot_pick" and "hi" likeSource
 * values each pick their own icon, and every other value falls back to the matched icon. The
 * parent already implements ToroPlayer, so listing it again adds no members.
 */
package com.mingle.twine.views.adapters.viewholder.feed

import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.twine.models.FeedUser
import com.mingle.twine.views.adapters.feed.BaseFeedsRecyclerViewAdapter
import com.mingle.twine.views.binding.feed.MyFanFeedVideoBinding
import im.ene.toro.ToroPlayer

class MyFanFeedVideoViewHolder(
    private val binding: MyFanFeedVideoBinding,
    listener: BaseFeedsRecyclerViewAdapter.OnFeedInteractionListener?
) : FeedVideoViewHolder(binding, listener), ToroPlayer {

    override fun bindFeedUser(feedUser: FeedUser) {
        super.bindFeedUser(feedUser)
        binding.imgLikeSource.visibility = View.VISIBLE

        val likeSource = feedUser.likeSource
        when (likeSource) {
            "hot_pick" -> binding.imgLikeSource.setImageResource(R.drawable.mintwogether_ic_fan_picked)
            "hi" -> binding.imgLikeSource.setImageResource(R.drawable.mintwogether_ic_fan_connected)
            else -> binding.imgLikeSource.setImageResource(R.drawable.mintwogether_ic_fan_matched)
        }
    }
}
