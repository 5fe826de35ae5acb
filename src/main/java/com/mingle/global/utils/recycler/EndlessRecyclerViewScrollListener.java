/*
 * Fires paged loading as a RecyclerView scrolls down. On each downward scroll it finds the last
 * visible position from the layout manager and compares it to the item count. One page is
 * requested at a time: the loading flag stays set until the item count grows. If the count
 * shrinks, paging resets to the starting page. A separate hook, onScrolledToBottom, fires when
 * scrolling stops and the list cannot move further down.
 */
package com.mingle.global.utils.recycler;

import android.widget.AbsListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many trailing items can remain unseen before the next page is requested.
     */
    private int visibleThreshold = 5;
    private int currentPage;
    private int previousTotalItemCount;
    private boolean loading;
    private int startingPageIndex;
    private boolean isScrolling;

    /**
     * Must be assigned before the first downward scroll, since onScrolled reads it without a null
     * check.
     */
    RecyclerView.LayoutManager layoutManager;


    public int findMaxPosition(int[] lastPositions) {
        // Returns the largest entry, or 0 for an empty array.
        int maxSize = 0;
        for (int i = 0; i < lastPositions.length; i++) {
            if (i == 0) {
                maxSize = lastPositions[i];
            } else if (lastPositions[i] > maxSize) {
                maxSize = lastPositions[i];
            }
        }
        return maxSize;
    }

    protected void onScrolledToBottom() {

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // These AbsListView constants are compared as plain ints with RecyclerView's scroll
        // states.
        if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            isScrolling = true;
        }
        // canScrollVertically(1) is false once the list has reached its bottom edge.
        if (!recyclerView.canScrollVertically(1) && newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            onScrolledToBottom();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // Only downward scrolls (positive dy) can trigger a load.
        if (dy > 0) {
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItemPosition = 0;
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                // Staggered grids report one last position per span, so the largest one is used.
                int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
                // get maximum element within the list
                lastVisibleItemPosition = findMaxPosition(lastVisibleItemPositions);
            } else if (layoutManager instanceof LinearLayoutManager) {
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            // A smaller count means the data was reset, so the page goes back to its start. An
            // empty list is marked loading, which makes the next growth in count clear the flag.
            if (totalItemCount < previousTotalItemCount) {
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            }

            // The load finishes once the count grows past the last one recorded.
            if (loading && totalItemCount > previousTotalItemCount) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            }

            // With threshold 5 and 20 items, a last visible position of 16 gives 16+5 = 21 > 20,
            // so the next page is requested. The user must also have touch-scrolled at least once.
            if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount && isScrolling) {
                currentPage++;
                loading = true;
                onLoadMore(currentPage, totalItemCount);
            }
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
