/*
 * Binds a cursor of albums to a list where each row shows the album's name, media count and cover,
 * plus a check mark on the one selected row. Each row is turned into an Album when it is bound.
 * Clicks update the shared selectedPosition, rebind the old and new rows so the check mark moves,
 * and then pass the album and its position to the callback given to the constructor.
 */
package com.mingle.twine.gallery.ui.adapter

import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.mingle.DutchCupid.R
import com.mingle.global.utils.GlideUtil
import com.mingle.twine.gallery.entity.Album

class AlbumsAdapter(private val albumClickListener: (album: Album, position: Int) -> Unit) :
    RecyclerViewCursorAdapter<AlbumsAdapter.AlbumViewHolder>(null){

    /**
     * Starts at 0, so the first row shows the check mark before any click. Only onItemClick
     * changes it.
     */
    private var selectedPosition: Int = 0

    override fun getItemViewType(position: Int, cursor: Cursor): Int {
        return 0
    }

    override fun bindViewHolder(holder: AlbumViewHolder, cursor: Cursor) {
        val album = Album.valueOf(cursor)
        val adapter = this


        // The click listener is set on every bind, so it always holds this row's album and holder,
        // even when the view is reused.
        holder.itemView.setOnClickListener { v -> onItemClick(adapter, holder, album, v) }
        holder.nameView.text = album.getDisplayName(holder.itemView.context)
        holder.countView.text = album.getCount().toString()

        GlideUtil.withRequestManager(holder.itemView.context) { requestManager ->
            loadCover(album, holder, requestManager)
        }
        // The check mark is shown only where this holder's adapter position equals
        // selectedPosition. Calling notifyItemChanged reruns this line.
        holder.checkIcon.visibility = if (selectedPosition == holder.bindingAdapterPosition) View.VISIBLE else View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.album_list_item, parent, false)
        return AlbumViewHolder(v)
    }

    class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var coverView: ImageView = itemView.findViewById<ImageView>(R.id.album_cover)!!
            private set
        var nameView: TextView = itemView.findViewById<TextView>(R.id.album_name)!!
            private set
        var countView: TextView = itemView.findViewById<TextView>(R.id.album_media_count)!!
            private set
        var checkIcon: View = itemView.findViewById<View>(R.id.iconCheck)!!
            private set
    }

    private fun onItemClick(
        adapter: AlbumsAdapter,
        holder: AlbumViewHolder,
        album: Album,
        v: View
    ) {
        // Both the old and the new position are notified, so the old row hides its check and the
        // new row shows it. Clicking the row that is already selected notifies the same position
        // twice.
        val prevSelected = adapter.selectedPosition
        adapter.selectedPosition = holder.bindingAdapterPosition
        adapter.notifyItemChanged(prevSelected)
        adapter.notifyItemChanged(adapter.selectedPosition)

        // The callback runs after the state changes, so it gets the new selected position.
        adapter.albumClickListener(album, adapter.selectedPosition)
    }

    private fun loadCover(
        album: Album,
        holder: AlbumViewHolder,
        requestManager: RequestManager
    ) {
        // The cover loads as a bitmap and is centre-cropped. The gallery icon shows while it
        // loads.
        requestManager.asBitmap().load(album.getCover())
            .apply(RequestOptions().placeholder(R.drawable.ic_gallery).centerCrop())
            .into(holder.coverView)
    }
}
