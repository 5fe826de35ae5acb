/*
 * Pages GIF results into a RecyclerView and tells Glide's ListPreloader what to fetch ahead of
 * scrolling. Each bind sizes the image view to the GIF's aspect ratio, shows the spinner and
 * starts a Glide load whose listener hides it on success or failure. Preloading and binding both
 * use the display image URL. Taps are resolved to the current item at click time and passed to
 * giphyItemClick.
 */
package com.mingle.sticker.adapters

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.mingle.global.utils.GlideUtil
import com.mingle.sticker.R
import com.mingle.sticker.models.GiphyData
import com.mingle.sticker.models.GiphyImage
import java.util.Collections

class GiphyAdapter(
    private val preloadSizeProvider: ViewPreloadSizeProvider<GiphyData?>,
    private val requestBuilder: RequestBuilder<*>,
    private val giphyItemClick: (GiphyData) -> Unit
) :
    PagedListAdapter<GiphyData, GiphyViewHolder>(GiphyItemCallback()),
    ListPreloader.PreloadModelProvider<GiphyData?> {

    /**
     * This position may hold a placeholder that is not loaded yet, so the single-entry list can
     * contain null.
     */
    override fun getPreloadItems(position: Int): MutableList<GiphyData?> {
        return Collections.singletonList(getItem(position))
    }

    /**
     * A missing images or display image object gives a null URL, which is passed to the shared
     * builder as is.
     */
    override fun getPreloadRequestBuilder(item: GiphyData): RequestBuilder<*> {
        val preloadUrl = item.images?.displayImage?.url
        return requestBuilder.load(preloadUrl)
    }

    override fun onBindViewHolder(holder: GiphyViewHolder, position: Int) {
        // Width is scaled from the view's fixed height: a 200-pixel height with a 300x150 GIF
        // gives 200*300/150 = 400. Rows whose item or display image is null are left unbound.
        getItem(position)?.images?.displayImage?.let {
            val layoutParams = holder.imageView.layoutParams
            layoutParams.width =
                (holder.imageView.layoutParams.height * it.width) / it.height
            holder.imageView.layoutParams = layoutParams

            holder.progressBar.visibility = View.VISIBLE

            // The action lambda hands whatever RequestManager it receives to loadImage for this
            // holder.
            GlideUtil.withRequestManager(
                holder.imageView.context,
                action = { requestManager ->
                    loadImage(
                        it,
                        holder,
                        requestManager
                    )
                }
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiphyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_giphy, parent, false)
        return GiphyViewHolder(view).apply {
            // The listener is set once per holder and reads the position only when tapped, so
            // recycled holders need no new listener.
            imageView.setOnClickListener { onItemClick(this@apply, this@GiphyAdapter, it) }

            // From API 29 the compat blend-mode filter is used, and older versions take the
            // PorterDuff overload; both tint the spinner with giphy_progress.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                progressBar.indeterminateDrawable.setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(parent.context, com.mingle.global.R.color.giphy_progress), BlendModeCompat.SRC_IN)
                )
            } else {
                progressBar.indeterminateDrawable.setColorFilter(ContextCompat.getColor(parent.context, com.mingle.global.R.color.giphy_progress), PorterDuff.Mode.SRC_IN)
            }
        }
    }

    private companion object {
        fun loadImage(image: GiphyImage, holder: GiphyViewHolder, action: RequestManager) {
            // Disk caching is off for these loads, and on failure the giphy_error drawable is
            // shown; clearOnDetach clears the request when the view detaches and restarts it on
            // reattach.
            action
                .load(image.url)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .error(
                    Glide
                        .with(holder.imageView.context)
                        .load(R.drawable.giphy_error)
                )
                .listener(object : RequestListener<Drawable> {
                    // Hides the loading indicator once the image request finishes
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.progressBar.visibility = View.GONE
                        // Returning false lets Glide still put the error drawable or the resource
                        // into the target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.progressBar.visibility = View.GONE
                        return false
                    }
                })
                .into(holder.imageView)
                .clearOnDetach()
        }

        fun onItemClick(holder: GiphyViewHolder, adapter: GiphyAdapter, view: View?) {
            // NO_POSITION means the holder has no adapter position, as during removal; placeholder
            // items come back null and are ignored.
            if (holder.bindingAdapterPosition != RecyclerView.NO_POSITION) {
                adapter.getItem(holder.bindingAdapterPosition)?.let {
                    adapter.giphyItemClick(it)
                }
            }
        }
    }
}
