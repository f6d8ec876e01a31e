/*
 * Base RecyclerView adapter that holds a list of CategoryModel and leaves creating and binding
 * view holders to subclasses. It reports a single view type. The list is kept by reference, so the
 * item count always reflects the current list contents.
 */
package com.garvavia.yoursale.layers;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garvavia.yoursale.models.CategoryModel;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiLevelAdapterss extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<CategoryModel> recyclerViewItemList = new ArrayList<>();


    public MultiLevelAdapterss(List<?> itemList) {
        // The cast is unchecked, so callers must pass only CategoryModel elements, or a
        // ClassCastException appears later when an item is read.
        this.recyclerViewItemList = (List<CategoryModel>) itemList;
    }

    /**
     * Replaces the list but does not notify the adapter. The caller must trigger a notify call for
     * the RecyclerView to redraw.
     */
    void setRecyclerViewItemList(List<CategoryModel> recyclerViewItemList) {
        this.recyclerViewItemList = recyclerViewItemList;
    }

    @Override
    public int getItemCount() {
        return recyclerViewItemList.size();

    }

    List<CategoryModel> getRecyclerViewItemList() {
        return recyclerViewItemList;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports type 1, so subclasses always receive viewType 1 in onCreateViewHolder.
        return 1;
    }

    @Override
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(final RecyclerView.ViewHolder holder, int position);


}
