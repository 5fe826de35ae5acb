/*
 * Base holder for feed cards. bind stores the user and the lock flag, then fills the shared
 * fields: a test-mode score, the name with optional age, the location and the verified badge. When
 * the card is locked, the name and location are blurred; when it is not, the blur is cleared.
 * Finally bind calls bindFeedUser so that subclasses can fill their own content. At that point
 * feedUser and isLocked are already set.
 */
package com.mingle.twine.views.adapters.viewholder.feed

import android.graphics.BlurMaskFilter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.twine.models.FeedUser
import com.mingle.twine.views.binding.feed.BaseFeedBinding
import java.util.Locale

abstract class BaseFeedViewHolder(private val binding: BaseFeedBinding) : RecyclerView.ViewHolder(binding.root) {

    protected var feedUser: FeedUser? = null

    protected var isLocked: Boolean = false

    open fun bind(feedUser: FeedUser, isLocked: Boolean) {
        this.feedUser = feedUser
        this.isLocked = isLocked
        feedUser?.let {
            // tvScore is shown only when testModeInfo exists and is never hidden here, so a
            // recycled holder keeps it visible. For example, a score of 0.123456 is shown as
            // "Score : 0.12346".
            if (feedUser.testModeInfo != null) {
                binding.tvScore.visibility = View.VISIBLE
                binding.tvScore.bringToFront()
                val score: String = String.format(
                    Locale.US,
                    "Score : %2.5f",
                    feedUser.testModeInfo?.meetPageScore
                )
                binding.tvScore.text = score
            }
            val showAge =
                feedUser.userSetting != null && feedUser.userSetting!!.isPublicProfileShowAge
            // When the profile setting allows the age, the name shows as, for example, "Anna, 28";
            // otherwise it shows only the name. A missing userSetting counts as not allowing it.
            binding.tvName.text = if (showAge) {
                String.format(
                    Locale.US,
                    "%s, %d",
                    feedUser.name,
                    feedUser.age
                )
            } else {
                feedUser.name
            }
            binding.tvLocation.text = feedUser.getLocationOrDefault(
                binding.tvLocation.context.getString(
                    R.string.tw_setting_unknown_location
                )
            )
            binding.imgVerified.visibility =
                if (feedUser.isVerified) View.VISIBLE else View.GONE
            if (this.isLocked) {
                binding.imgVerified.setImageResource(R.drawable.verify_photo_check_verified_blur)
                // A software layer is needed because BlurMaskFilter does not draw on
                // hardware-accelerated views.
                binding.tvName.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                binding.tvLocation.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                val filter = BlurMaskFilter(14f, BlurMaskFilter.Blur.NORMAL)
                binding.tvName.paint.maskFilter = filter
                binding.tvLocation.paint.maskFilter = filter
                binding.tvLocation.setTextAppearance(R.style.Twine_Text_Feed_Location_Blurry)
                binding.tvName.setTextAppearance(R.style.Twine_Text_Feed_Name_Blurry)
            } else {
                binding.imgVerified.setImageResource(R.drawable.verify_photo_check_verified)
                // Recycled holders may still carry the blur from a locked bind, so it is removed
                // explicitly.
                binding.tvName.paint.maskFilter = null
                binding.tvLocation.paint.maskFilter = null
                binding.tvLocation.setTextAppearance(R.style.Twine_Text_Feed_Location)
                binding.tvName.setTextAppearance(R.style.Twine_Text_Feed_Name)
            }
            // This runs last, so subclasses see the updated feedUser and isLocked.
            bindFeedUser(feedUser)
        }
    }

    protected abstract fun bindFeedUser(feedUser: FeedUser)

    /**
     * Returns the bound user's id, or -1 before any bind.
     */
    fun getUserId(): Int {
        feedUser?.let {
            return feedUser!!.id
        }
        return -1
    }

    override fun toString(): String {
        return super.toString() + " '" + binding.tvName.text + "'" + binding.tvLocation.text + "'"
    }

    companion object
}
