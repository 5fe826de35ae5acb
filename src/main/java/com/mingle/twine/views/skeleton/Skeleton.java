package com.mingle.twine.views.skeleton;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Entry point for skeleton placeholders shown while a list loads.
 */
public final class Skeleton {

    private Skeleton() {
    }

    /**
     * Starts a skeleton for the recycler view whose rows are inflated from the given layout.
     */
    public static RecyclerViewSkeletonScreen.Builder bind(RecyclerView recyclerView, @LayoutRes int itemLayout) {
        return new RecyclerViewSkeletonScreen.Builder(recyclerView, itemLayout);
    }
}
