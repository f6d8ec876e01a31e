// Stand-in for the MultiLevelRecyclerView library (com.multilevelview), which no Maven registry serves:
// only the members this app calls.
package com.multilevelview;

import android.view.View;

import com.multilevelview.models.RecyclerViewItem;

/** Told when a row of a multi-level list is clicked. */
public interface OnRecyclerItemClickListener {
    void onItemClick(View view, RecyclerViewItem item, int position);
}
