/*
 * Holds a RecyclerView row whose view is exposed unchanged as emptyView, with no binding behavior.
 */
package com.mingle.twine.views.adapters.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public final View emptyView;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        emptyView = itemView;
    }
}
