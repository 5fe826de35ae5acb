package com.mingle.twine.views.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
  private int lastVisiblePosition;
  private boolean userScrolled;

  /**
   * Load more fires once the last visible position plus this margin exceeds the item count.
   */
  private int visibleThreshold = 2;

  // The current offset index of data you have loaded
  private int currentPage = 0;

  // The total number of items in the dataset after the last load
  private int previousTotalItemCount = 0;

  // True if we are still waiting for the last set of data to load.
  private boolean loading = true;

  RecyclerView.LayoutManager layoutManager;

  public EndlessRecyclerViewScrollListener(LinearLayoutManager lm) {
    layoutManager = lm;
  }

  public EndlessRecyclerViewScrollListener(GridLayoutManager lm) {
    layoutManager = lm;
    // Grid layouts scale the margin by the span count.
    visibleThreshold = visibleThreshold * lm.getSpanCount();
  }

  /**
   * Returns the largest entry; an empty array gives 0.
   */
  public int findMax(int[] data) {
    int result = 0;
    for (int c = 0; c < data.length; c++) {
      if (c == 0) result = data[c];
      else if (data[c] > result) result = data[c];
    }
    return result;
  }

  /**
   * Unlike the initial state, loading starts false here, so the next qualifying scroll can request
   * page 1.
   */
  public void reset() {
    currentPage = 0;
    previousTotalItemCount = 0;
    loading = false;
    userScrolled = false;
  }

  public void setLoading(boolean loading) {
    this.loading = loading;
  }

  @Override
  public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);
    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
      userScrolled = true;
    }
  }

  @Override
  public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
    int totalItemCount = layoutManager.getItemCount();

    int lastVisibleItemPosition = 0;

    if (layoutManager instanceof StaggeredGridLayoutManager) {
      int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
      // get maximum element within the list
      lastVisibleItemPosition = findMax(lastVisibleItemPositions);
    } else if (layoutManager instanceof LinearLayoutManager) {
      lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
    }

    // If it isn't currently loading, we check to see if we have breached
    // the visibleThreshold and need to reload more data.
    // If we do need to reload some more data, we execute onLoadMore to fetch the data.

    if (totalItemCount < previousTotalItemCount) {
      currentPage = 0;
      previousTotalItemCount = totalItemCount;
      if (totalItemCount == 0) this.loading = true;
    }

    if (loading && totalItemCount > previousTotalItemCount) {
      loading = false;
      previousTotalItemCount = totalItemCount;
    }

    // For example, 20 items, last visible 18 and threshold 2 gives 20, which is not greater than
    // 20; last visible 19 triggers.
    boolean endHasBeenReached = lastVisibleItemPosition + visibleThreshold > totalItemCount;
    // Requires at least one drag, so layout passes alone never request a page.
    if (!loading && endHasBeenReached && userScrolled) {
      currentPage++;
      loading = true;
      onLoadMore(currentPage, totalItemCount);
    }

    lastVisiblePosition = lastVisibleItemPosition;
  }

  public abstract void onLoadMore(int page, int totalItemsCount);
}
