/*
 * Base adapter for feed grids that mix profile rows, photo and video rows, a header, a loading row
 * and native ads. It works in two steps. Subclasses and callers edit the mutable items list with
 * setItems, insertNativeAds and removeNativeAds, then call submitItems to hand ListAdapter a
 * snapshot that FeedDiffCallback diffs against the shown list. Until submitItems runs, getItem and
 * the view-type checks still see the old list. It also tracks the attached RecyclerView so video
 * autoplay can be started or paused for the rows on screen.
 */
package com.mingle.twine.views.adapters.feed

import android.content.Context
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.appodeal.ads.NativeAd
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.NativeAdWrapper
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.utils.ads.NativeAdHelper
import im.ene.toro.ToroPlayer
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.LinkedList

abstract class BaseFeedsRecyclerViewAdapter(
    context: Context,
    private val nativeAdImpression: Int,
    protected val nativeAdTrackingScreen: String,
    protected val mListener: OnFeedInteractionListener,
    diffCallback: FeedDiffCallback
) : ListAdapter<NativeAdWrapper<FeedUser>, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        const val TYPE_PROFILE = 0
        const val TYPE_PHOTO = 1
        const val TYPE_VIDEO = 2
        const val TYPE_LOADING = 3
        const val TYPE_GREETING = 4
        const val TYPE_AD = 5
    }

    /**
     * Held weakly, so the adapter does not keep the context alive. get() may return null when an
     * ad is fetched.
     */
    private val contextRef = WeakReference(context)

    /**
     * The pending list. It can differ from what is displayed until submitItems is called.
     */
    protected val items = LinkedList<NativeAdWrapper<FeedUser>>()

    private fun isHeaderAt(position: Int): Boolean {
        return getItem(position).itemContent?.isHeader ?: false
    }

    private fun isLoadingAt(position: Int): Boolean {
        return getItem(position).itemContent?.isLoading ?: false
    }

    /**
     * A wrapper with no content counts as an ad only while native ads are enabled. Otherwise it
     * falls through to TYPE_PROFILE.
     */
    private fun isNativeAdAt(position: Int): Boolean {
        val itemAt = getItem(position)
        return NativeAdHelper.isNativeAdsEnabled() && !itemAt.hasItemContent()
    }

    private fun hasPrimaryPhotoAt(position: Int): Boolean {
        val itemAt = getItem(position)
        return itemAt.hasItemContent() &&
                itemAt.itemContent?.photos != null && itemAt.itemContent?.primaryPhoto != null
    }

    private fun hasPrimaryVideoAt(position: Int): Boolean {
        val itemAt = getItem(position)
        return itemAt.hasItemContent() &&
                itemAt.itemContent?.videos != null && itemAt.itemContent?.primaryVideo != null
    }

    fun submitItems() {
        try {
            // Submits a new ArrayList each time. ListAdapter ignores a resubmitted instance that
            // it already holds, and the copy keeps later changes to items out of the list being
            // diffed.
            submitList(ArrayList(items))
        } catch (t: Throwable) {
            Timber.e(t)
        }
    }

    /**
     * Replaces the pending items and skips null users. Nothing is shown until submitItems is
     * called.
     */
    fun setItems(values: List<FeedUser?>) {
        items.clear()
        if (!TwineUtils.isNullOrEmpty(values)) {
            for (item in values) {
                if (item != null) {
                    items.add(NativeAdWrapper(item))
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The order of the checks decides ties. A row with a primary photo is TYPE_PHOTO even if
        // it also has a primary video, and TYPE_PROFILE is the fallback.
        return when {
            hasPrimaryPhotoAt(position) -> {
                TYPE_PHOTO
            }
            hasPrimaryVideoAt(position) -> {
                TYPE_VIDEO
            }
            isNativeAdAt(position) -> {
                TYPE_AD
            }
            isLoadingAt(position) -> {
                TYPE_LOADING
            }
            isHeaderAt(position) -> {
                TYPE_GREETING
            }
            else -> {
                TYPE_PROFILE
            }
        }
    }

    fun addLoadingItem() {
        val loadingItem = FeedUser().apply {
            isLoading = true
        }
        items.add(NativeAdWrapper(loadingItem))
        submitItems()
    }

    /**
     * Places an ad after every nativeAdImpression content items. If a slot already holds an ad,
     * that ad is replaced; otherwise the new ad is inserted, shifting the rest down. With
     * nativeAdImpression = 5, the slots are 5, then 2*5+1 = 11, then 3*5+2 = 17, which leaves five
     * items between ads. If no ad is fetched, the index still advances. The changes are not shown
     * until submitItems.
     */
    protected fun insertNativeAds() {
        if (NativeAdHelper.isNativeAdsEnabled() && items.size > nativeAdImpression) {
            var index = nativeAdImpression
            var counter = 0
            while (index < items.size) {
                NativeAdHelper.fetchNativeAd(contextRef.get())?.let { nativeAd ->
                    items[index]?.nativeAd?.let {
                        items[index] = NativeAdWrapper(nativeAd)
                    } ?: items.add(index, NativeAdWrapper(nativeAd))
                }
                counter++
                index = (counter + 1) * nativeAdImpression + counter
            }
        }
    }

    /**
     * The list this adapter is attached to. A Toro Container plays its video rows itself.
     */
    private var attachedRecyclerView: RecyclerView? = null

    /**
     * Read through isAutoPlaying and changed only by startAutoPlay and stopAutoPlay.
     */
    private var autoPlaying = false

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        attachedRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        attachedRecyclerView = null
    }

    fun isAutoPlaying(): Boolean = autoPlaying

    /**
     * A Container picks the row to play on layout, so a layout pass is requested.
     */
    fun startAutoPlay() {
        autoPlaying = true
        attachedRecyclerView?.requestLayout()
    }

    /**
     * Pauses the rows that are playing.
     */
    fun stopAutoPlay() {
        autoPlaying = false
        // Only the holders currently attached as child views are checked. Rows that are off screen
        // are not touched.
        val recyclerView = attachedRecyclerView ?: return
        for (i in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
            if (holder is ToroPlayer && holder.isPlaying) {
                holder.pause()
            }
        }
    }

    /**
     * Checks the pending items, not the displayed list, so it reflects a loading row added since
     * the last submit.
     */
    fun isLoadingAtEnd(): Boolean {
        val itemCount = items.size
        if (itemCount > 0) {
            val loadingItem = items[itemCount - 1]
            return loadingItem?.itemContent?.isLoading ?: false
        }
        return false
    }

    /**
     * Overridden only to make ListAdapter's getItem public. It reads the submitted list.
     */
    public override fun getItem(position: Int): NativeAdWrapper<FeedUser> {
        return super.getItem(position)
    }

    /**
     * Ads, the loading row and the header take 2 spans and every other row takes 1. An
     * out-of-range position also returns 1 instead of reading the list.
     */
    fun getSpanSize(position: Int): Int {
        if (position >= 0 && itemCount > position) {
            return if (isNativeAdAt(position) || isLoadingAt(position) || isHeaderAt(position)) {
                2
            } else 1
        }
        return 1
    }

    /**
     * Removes only a trailing loading row, and resubmits only when something was removed.
     */
    fun removeLoadingItem() {
        if (!TwineUtils.isNullOrEmpty(items)) {
            val loadingItem = items[items.size - 1]
            val isLoading = loadingItem?.itemContent?.isLoading ?: false
            if (isLoading) {
                items.removeAt(items.size - 1)
                submitItems()
            }
        }
    }

    /**
     * Removes ad wrappers from the pending list without submitting it.
     */
    fun removeNativeAds() {
        val iterator = items.listIterator()
        while (iterator.hasNext()) {
            val nativeAd = iterator.next()
            nativeAd?.nativeAd?.let {
                iterator.remove()
            }
        }
    }


    class FeedDiffCallback : DiffUtil.ItemCallback<NativeAdWrapper<FeedUser>>() {

        override fun areItemsTheSame(
            oldItem: NativeAdWrapper<FeedUser>,
            newItem: NativeAdWrapper<FeedUser>
        ): Boolean {
            // Two content rows match on the same id, on both being headers, or on both being
            // loading rows. Ads match only when they are the same instance. A content row never
            // matches an ad.
            if (oldItem.itemContent != null && newItem.itemContent != null) {
                return oldItem.itemContent?.id == newItem.itemContent?.id ||
                        oldItem.itemContent?.isHeader == true && newItem.itemContent?.isHeader == true ||
                        oldItem.itemContent?.isLoading == true && newItem.itemContent?.isLoading == true
            } else {
                val oldItemAd = oldItem.nativeAd
                val newItemAd = newItem.nativeAd
                oldItemAd?.let {
                    newItemAd?.let {
                        return oldItemAd === newItemAd
                    }
                }
                return false
            }
        }

        override fun areContentsTheSame(
            oldItem: NativeAdWrapper<FeedUser>,
            newItem: NativeAdWrapper<FeedUser>
        ): Boolean {
            val oldProfile = oldItem.itemContent
            val newProfile = newItem.itemContent
            // Content is compared with isSimilarTo, and header or loading pairs always count as
            // unchanged. Ads are compared with TwineUtils.isSameAd.
            if (oldProfile != null && newProfile != null) {
                return oldProfile.isSimilarTo(newProfile) ||
                        oldProfile.isHeader && newProfile.isHeader ||
                        oldProfile.isLoading && newProfile.isLoading
            } else {
                val oldItemAd = oldItem.nativeAd
                val newItemAd = newItem.nativeAd
                if (oldItemAd != null && newItemAd != null) {
                    return TwineUtils.isSameAd(oldItemAd, newItemAd)
                }
                return false
            }
        }
    }


    interface OnFeedInteractionListener {
        fun onProfileClick(item: FeedUser?)
        fun onLikeClick(item: FeedUser?)
        fun onPhotoClick(item: FeedUser?, viewHolder: RecyclerView.ViewHolder)
        fun onMessageClick(item: FeedUser?, viewHolder: RecyclerView.ViewHolder)
        fun onVideoClick(item: FeedUser?, viewHolder: RecyclerView.ViewHolder)
        fun onAdClick(item: FeedUser?, viewHolder: RecyclerView.ViewHolder)
    }
}
