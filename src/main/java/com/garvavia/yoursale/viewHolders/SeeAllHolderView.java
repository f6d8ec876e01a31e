/*
 * A minimal RecyclerView view holder that only passes its item view to the superclass constructor.
 */
package com.garvavia.yoursale.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SeeAllHolderView extends RecyclerView.ViewHolder {
    public SeeAllHolderView(View itemView) {
        super(itemView);
    }
}
