package com.garvavia.yoursale.customViews;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once each time the last visible item comes within visibleThreshold items of the
 * end of the list. The screen loads page 1 itself, so the page handed over counts up from 1: the
 * first call hands page 2, the next page 3, and so on. After a call (and at the start, while page 1
 * loads) no further call is made until the item count grows past the count taken right after the
 * call, which already holds the one-row loading footer the screen adds.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below the current scroll position before loading more.
    private int visibleThreshold = 5;
    // The index of the last page asked for
    private int currentPage = 1;
    // The total number of items in the list after the last load began: page 1's loading footer
    private int previousTotalItemCount = 1;
    // True while waiting for the last set of data to load.
    private boolean loading = true;
    // True after a page failed, until the user scrolls.
    private boolean failed;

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

        // A smaller count means rows were removed; the pages already loaded stay counted. While a
        // page loads, it means that page failed and its loading footer went: the user's next
        // scroll asks for it again.
        if (totalItemCount < previousTotalItemCount) {
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            } else if (loading) {
                currentPage--;
                loading = false;
                failed = true;
            }
        }

        // A grown count means the last load has arrived.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        if (!loading && !(failed && dx == 0 && dy == 0) && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            failed = false;
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
            // The footer the screen adds for the new page is not the page arriving.
            previousTotalItemCount = mLayoutManager.getItemCount();
        }
    }

    /**
     * Loads the next page of data. page is 2 on the first call.
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
