/*
 * Tells DiffUtil that GIFs match by id, while contents never count as equal, so every matched item
 * is reported as changed.
 */
package com.mingle.sticker.adapters

import androidx.recyclerview.widget.DiffUtil
import com.mingle.sticker.models.GiphyData

class GiphyItemCallback : DiffUtil.ItemCallback<GiphyData>() {
    override fun areItemsTheSame(oldItem: GiphyData, newItem: GiphyData): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: GiphyData, newItem: GiphyData): Boolean {
        return false
    }
}
