/*
 * Holds one row's GIF image view and loading spinner, both looked up once at construction; the !!
 * throws if either id is missing from the layout.
 */
package com.mingle.sticker.adapters

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.mingle.sticker.R

class GiphyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById<ImageView>(R.id.iv_giphy)!!
    val progressBar: ProgressBar = itemView.findViewById<ProgressBar>(R.id.progress_giphy)!!
}
