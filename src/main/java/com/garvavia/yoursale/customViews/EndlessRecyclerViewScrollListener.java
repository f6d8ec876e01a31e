package com.garvavia.yoursale.customViews;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once each time the last visible item comes within visibleThreshold items of the
 * end of the list. The page handed over counts up from startingPageIndex (0): the first call hands
 * page 1, the next page 2, and so on. After a call no further call is made until the item count
 * grows, and a shrinking item count starts the count again from startingPageIndex.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below the current scroll position before loading more.
    private int visibleThreshold = 5;
    // The index of the last page asked for
    private int currentPage = 0;
    // The total number of items in the list after the last load
    private int previousTotalItemCount = 0;
    // True while waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPageIndex = 0;

    private RecyclerView.LayoutManager mLayoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    /**
     * A grid shows spanCount items per row, so the threshold is counted in rows.
     */
    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();
        // GridLayoutManager extends LinearLayoutManager, so one cast serves both.
        int lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();

        // A smaller count means the list was cleared or replaced, so the paging starts over.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // A grown count means the last load has arrived.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }

    /**
     * Loads the next page of data. page is 1 on the first call.
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
