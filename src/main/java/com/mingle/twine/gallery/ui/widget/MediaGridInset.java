/*
 * Adds spacing between the cells of a grid with spanCount columns, working out each cell's column
 * from its adapter position. With includeEdge, the outer left, right, top and bottom edges also
 * get the full spacing. Without it, only the gaps between cells get spacing. Left and right insets
 * are split so every column ends up the same width.
 */
package com.mingle.twine.gallery.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item decoration that spaces grid items evenly, optionally including the outer edges.
 */
public class MediaGridInset extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public MediaGridInset(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        if (includeEdge) {
            // Example with 3 columns and spacing 12: column 0 gets left 12 and right 4, column 1
            // gets 8 and 8, column 2 gets 4 and 12, so each gap between cells totals 12.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // Only the first row gets a top inset here; every row gets a bottom inset, so rows end
            // up spacing apart.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // With 3 columns and spacing 12, the left and right insets are 0 and 8, then 4 and 4,
            // then 8 and 0, so the outer edges get nothing and each inner gap totals 12.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Every row except the first gets a top inset, which puts space between rows but none
            // above the grid.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
