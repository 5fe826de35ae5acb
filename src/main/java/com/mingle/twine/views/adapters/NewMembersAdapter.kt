/*
 * Shows a grid or list of FeedUser entries as center-cropped avatar images loaded through
 * GlideUtil, and reports taps to an optional listener. updateItems replaces the whole backing list
 * and redraws every row. Each ViewHolder sets its click handler once, when it is created, and
 * reads the adapter's list only at click time, using the row it is bound to at that moment.
 */
package com.mingle.twine.views.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mingle.DutchCupid.R
import com.mingle.global.utils.GlideUtil
import com.mingle.twine.databinding.LayoutNewfaceItemBinding
import com.mingle.twine.models.FeedUser

class NewMembersAdapter : RecyclerView.Adapter<NewMembersAdapter.ViewHolder>() {
    private var listener: OnItemClickListener? = null
    /**
     * Backing list for every row; only updateItems changes its contents.
     */
    private val items: ArrayList<FeedUser> = ArrayList()

    interface OnItemClickListener {
        fun onItemClick(v: View, feed: FeedUser)
    }

    fun getOnItemClickListener(): OnItemClickListener? {
        return listener
    }

    /**
     * There is no bounds check, so a pos outside 0 until getItemCount() throws.
     */
    fun getItem(pos: Int): FeedUser {
        return items[pos]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A null list is ignored and the current rows stay; an empty list clears them.
     */
    fun updateItems(data: List<FeedUser>?) {
        if (data != null) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_newface_item, parent, false)
        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding: LayoutNewfaceItemBinding = LayoutNewfaceItemBinding.bind(itemView)
        fun bind(feed: FeedUser) {
            // The placeholder shows until the image at primaryMediaUrl has loaded, and stays if it
            // fails.
            GlideUtil.withRequestManager(binding.avatarImage.context) { action ->
                action.load(feed.primaryMediaUrl).centerCrop()
                        .placeholder(R.drawable.tw_inbox_source_avatar_placeholder)
                        .into(binding.avatarImage)
            }
        }

        /**
         * The handler is attached once per holder. Holders are reused across rows, so the position
         * is looked up when the click happens. NO_POSITION means the row is being removed or
         * awaits layout, and the click is dropped.
         */
        init {
            itemView.setOnClickListener { v ->
                if (bindingAdapterPosition != RecyclerView.NO_POSITION && getOnItemClickListener() != null) {
                    getOnItemClickListener()!!.onItemClick(v, items[bindingAdapterPosition])
                }
            }
        }
    }

    /**
     * Passing null removes the listener, after which clicks are ignored.
     */
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }
}
