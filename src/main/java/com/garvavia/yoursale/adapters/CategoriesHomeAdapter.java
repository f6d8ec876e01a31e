/*
 * Shows categories on the home screen, followed by one extra "see all" tile, so the adapter
 * reports one more item than the list holds. A category tap gives OnCategoryOrAllClicked the
 * category id and whether the category has children; the see-all tap gives its own position. When
 * resize is set, each category tile is a quarter of the given size wide.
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
import com.garvavia.yoursale.interfaces.OnCategoryOrAllClicked;
import com.garvavia.yoursale.layers.PicassoClass;
import com.garvavia.yoursale.models.CategoryModel;
import com.garvavia.yoursale.viewHolders.SeeAllHolderView;

import java.util.List;

public class CategoriesHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<CategoryModel> list;
    LayoutInflater layoutInflater;
    private static final int VIEW_ITEMS = 1;
    private static final int VIEW_SEEALL = 0;
    OnCategoryOrAllClicked callBack;
    private final boolean isResize;
    /**
     * Width supplied by the caller. It is used only when isResize is true, divided by four per
     * tile.
     */
    private final int screenSize;

    public CategoriesHomeAdapter(Context context, List<CategoryModel> list, int size, boolean resize, OnCategoryOrAllClicked callBack) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        this.callBack = callBack;
        this.isResize = resize;
        this.screenSize = size;
    }

    public int getItemViewType(int position) {

        // The see-all tile sits at index list.size(), one past the last category. With an empty
        // list it is the only item, at 0.
        if (position == list.size()) {
            return VIEW_SEEALL;
        } else {
            return VIEW_ITEMS;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;

        if (i == VIEW_ITEMS) {
            View itemView = layoutInflater.inflate(R.layout.row_categories_home, viewGroup, false);
            // Integer division: a size of 1080 gives 270 per tile, and so does 1081.
            if (isResize) itemView.getLayoutParams().width = screenSize / 4;
            viewHolder = new HolderView(itemView);
        } else {
            View itemView = layoutInflater.inflate(R.layout.row_seeall_home, viewGroup, false);
            viewHolder = new SeeAllHolderView(itemView);


        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof HolderView) {
            CategoryModel model = list.get(i);
            viewHolder.itemView.setOnClickListener(view -> {
                // Null and empty children both count as a leaf and give false; any child gives
                // true.
                if (model.getChildren() != null && model.getChildren().size() != 0) {
                    callBack.onCategoryClicked(model.getCategoryId(), true);

                } else {
                    callBack.onCategoryClicked(model.getCategoryId(), false);
                }
            });
            ((HolderView) viewHolder).tvName.setText(model.getName());
            PicassoClass.setImage(model.getImage(), ((HolderView) viewHolder).ivImage);
        } else {
            viewHolder.itemView.setOnClickListener(view -> {
                // The see-all tile always passes list.size() as its position.
                callBack.onAllClicked(i);
            });
        }

    }


    @Override
    public int getItemCount() {
        return list.size() + 1;
    }

    class HolderView extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivImage;

        public HolderView(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            ivImage = itemView.findViewById(R.id.ivImage);
        }
    }
}
