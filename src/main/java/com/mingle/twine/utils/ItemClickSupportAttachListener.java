/*
 * Places the support instance's view-level click and long-click listeners on each RecyclerView
 * child as it attaches, but only for the kinds of item callback that are set.
 */
package com.mingle.twine.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ItemClickSupportAttachListener implements RecyclerView.OnChildAttachStateChangeListener {
    ItemClickSupport support;

    /**
     * Nothing is undone here, so the listeners stay on a detached view.
     */
    @Override
    public void onChildViewDetachedFromWindow(View view) {

    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        if (ItemClickSupport.getItemClickListener(support) != null) {
            view.setOnClickListener(ItemClickSupport.getClickListener(support));
        }
        if (ItemClickSupport.getItemLongClickListener(support) != null) {
            view.setOnLongClickListener(ItemClickSupport.getLongClickListener(support));
        }
    }
}
