/*
 * Holds the state used to route clicks on RecyclerView children to item-level callbacks: the
 * RecyclerView, the item click and long-click callbacks, and the view-level listeners placed on
 * each child. The static accessors let the package's attach, click and long-click listener classes
 * read these fields from a given instance.
 */
package com.mingle.twine.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemClickSupport {
    private RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    static View.OnClickListener getClickListener(ItemClickSupport support) {
        return support.clickListener;
    }

    static OnItemClickListener getItemClickListener(ItemClickSupport support) {
        return support.itemClickListener;
    }

    static OnItemLongClickListener getItemLongClickListener(ItemClickSupport support) {
        return support.itemLongClickListener;
    }

    static View.OnLongClickListener getLongClickListener(ItemClickSupport support) {
        return support.longClickListener;
    }

    static RecyclerView getRecyclerView(ItemClickSupport support) {
        return support.recyclerView;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        /**
         * The returned flag is passed back by the long-click listener as whether the press was
         * consumed.
         */
        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }

}
