/*
 * Turns a click on a RecyclerView child into an item click by looking up the view's holder and
 * reporting its adapter position.
 */
package com.mingle.twine.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ItemClickSupportClickListener implements View.OnClickListener {
    ItemClickSupport support;

    @Override
    public void onClick(View v) {
        if (ItemClickSupport.getItemClickListener(support) != null) {
            RecyclerView.ViewHolder holder = ItemClickSupport.getRecyclerView(support).getChildViewHolder(v);
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the item has no
                // current adapter position, and that value is passed on unchanged.
                ItemClickSupport.getItemClickListener(support).onItemClick(ItemClickSupport.getRecyclerView(support), holder.getAdapterPosition(), v);
        }
    }
}
