/*
 * Turns a long press on a RecyclerView child into an item long-click and returns the callback's
 * result as whether the press was consumed.
 */
package com.mingle.twine.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ItemClickSupportLongClickListener implements View.OnLongClickListener {
    ItemClickSupport support;

    @Override
    public boolean onLongClick(View v) {
        if (ItemClickSupport.getItemLongClickListener(support) != null) {
            RecyclerView.ViewHolder holder = ItemClickSupport.getRecyclerView(support).getChildViewHolder(v);
                return ItemClickSupport.getItemLongClickListener(support).onItemLongClick(ItemClickSupport.getRecyclerView(support), holder.getAdapterPosition(), v);
        }
        // With no item callback set, the press is left unconsumed, so the view's default
        // long-press handling goes on.
        return false;
    }
}
