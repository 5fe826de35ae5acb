package com.mingle.twine.views.adapters;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class BottomEndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
  /**
   * Load more fires once the first visible position is within this many items of the top.
   */
  private int visibleThreshold = 2;
  // The current offset index of data you have loaded
  private int currentPage = 0;
  // The total number of items in the dataset after the last load
  private int previousTotalItemCount = 0;
  // True if we are still waiting for the last set of data to load.
  private boolean loading = true;
  private boolean userScrolled;
  private int previousVisibleCount;

  RecyclerView.LayoutManager layoutManager;

  public BottomEndlessRecyclerViewScrollListener(LinearLayoutManager lm) {
    layoutManager = lm;
  }

  /**
   * Returns the smallest entry; an empty array gives 0.
   */
  public int findMin(int[] data) {
    int result = 0;
    for (int c = 0; c < data.length; c++) {
      if (c == 0) {
        result = data[c];
      } else {
        if (data[c] < result) result = data[c];
      }
    }
    return result;
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);
    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
      userScrolled = true;
    }
  }

  @Override
  public void onScrolled(RecyclerView view, int dx, int dy) {
    int totalItemCount = layoutManager.getItemCount();

    int firstVisibleItemPosition = 0;

    if (layoutManager instanceof StaggeredGridLayoutManager) {
      int[] firstVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
      firstVisibleItemPosition = findMin(firstVisibleItemPositions);
    } else if (layoutManager instanceof LinearLayoutManager) {
      firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
    }

    // If it isn't currently loading, we check to see if we have breached
    // the visibleThreshold and need to reload more data.
    // If we do need to reload some more data, we execute onLoadMore to fetch the data.

    if (totalItemCount < previousTotalItemCount) {
      currentPage = 0;
      previousTotalItemCount = totalItemCount;
      if (totalItemCount == 0) this.loading = true;
    }

    // Growth past the last recorded count means the pending load finished.
    if (loading && totalItemCount > previousTotalItemCount) {
      loading = false;
      previousTotalItemCount = totalItemCount;
    }

    // For example, with threshold 2, first visible position 1 gives -1, so the next page is
    // requested.
    if (!loading && (firstVisibleItemPosition - visibleThreshold) <= 0) {
      currentPage++;
      loading = true;
      onLoadMore(currentPage, totalItemCount);
    }

    previousVisibleCount = previousVisibleCount;
  }

  public abstract void onLoadMore(int page, int totalItemsCount);
}
