/*
 * Shows categories in a RecyclerView with paged loading. Real entries become rows with a name and
 * an image; a null entry becomes a loading footer that reuses HomeAdapter's progress holder. The
 * host appends the footer with addLoadingFooter while fetching, and must drop it with
 * removeLoadingFooter before more entries are appended, because removal always takes the last
 * entry. Taps report the row position to OnItemClicked.
 */
package com.garvavia.yoursale.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.layers.PicassoClass;
import com.garvavia.yoursale.models.CategoryModel;

import java.util.List;

public class CategoriesAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<CategoryModel> list;
    Context context;
    LayoutInflater layoutInflater;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    OnItemClicked callBack;

    public CategoriesAllAdapter(Context context, List<CategoryModel> list, OnItemClicked callBack) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        this.callBack = callBack;
    }

    /**
     * A null entry is the loading footer; any other entry is a category row.
     */
    public int getItemViewType(int position) {

        return (list.get(position) != null ? VIEW_ITEM : VIEW_PROG);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;

        if (i == VIEW_ITEM) {
            View itemView = layoutInflater.inflate(R.layout.row_categories_all, viewGroup, false);
            viewHolder = new HolderView(itemView);
        } else {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            viewHolder = new HomeAdapter.ProgressViewHolder(itemView);
        }

        return viewHolder;    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof HolderView) {
            // The callback receives the position captured at this bind.
            viewHolder.itemView.setOnClickListener(view -> callBack.onItemClicked(i));
            CategoryModel model = list.get(i);
            ((HolderView) viewHolder).tvName.setText(model.getName());
            PicassoClass.setImage(model.getImage(), ((HolderView) viewHolder).ivImage);
        } else {
            ((HomeAdapter.ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    class HolderView extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivImage;

        public HolderView(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }

    private CategoryModel getItem(int position) {
        return list.get(position);
    }

    /**
     * After the add, the footer's index is size - 1: with 4 categories it lands at index 4.
     */
    public void addLoadingFooter() {
        list.add(null);
        notifyItemInserted(list.size() - 1);
    }

    /**
     * The footer must be the last entry and the list non-empty. After removal, list.size() equals
     * the removed index: 5 entries become 4 and index 4 is notified.
     */
    public void removeLoadingFooter() {
        int position = list.size() - 1;
        getItem(position);
        list.remove(position);
        notifyItemRemoved(list.size());
    }
}
