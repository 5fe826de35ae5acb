/*
 * Wraps the feed header view and has no bind logic.
 */
package com.mingle.twine.views.adapters.viewholder.feed

import androidx.recyclerview.widget.RecyclerView
import com.mingle.twine.databinding.ViewFeedHeaderBinding

class FeedHeaderViewHolder(binding: ViewFeedHeaderBinding) :
    RecyclerView.ViewHolder(binding.root)
