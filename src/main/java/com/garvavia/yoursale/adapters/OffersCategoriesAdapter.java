/*
 * Shows offer categories as tiles led by one "see all" tile. The constructor puts a null at index
 * 0 of the list it is given. getItemViewType maps that null to the see-all layout, and
 * onBindViewHolder makes that tile report -1. Every other tile reports its own banner category id.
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
import com.garvavia.yoursale.interfaces.OnOffersCategoriesClicked;
import com.garvavia.yoursale.layers.PicassoClass;
import com.garvavia.yoursale.models.OffersCategoryModel;
import com.garvavia.yoursale.viewHolders.SeeAllHolderView;

import java.util.List;

public class OffersCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    LayoutInflater layoutInflater;
    Context context;
    List<OffersCategoryModel> list;
    OnOffersCategoriesClicked callback;

    public OffersCategoriesAdapter(Context context, List<OffersCategoryModel> list,OnOffersCategoriesClicked callback) {
        this.context = context;
        this.list = list;
        layoutInflater= LayoutInflater.from(context);
        this.callback = callback;
        // The caller's list is changed in place, so after construction it holds one more entry and
        // its real categories start at index 1.
        list.add(0,null);
    }

    /**
     * VIEW_SEEALL marks the leading null and VIEW_ITEMS marks the real categories. Both values are
     * shared by getItemViewType and onCreateViewHolder.
     */
    private static final int VIEW_ITEMS = 1;
    private static final int VIEW_SEEALL = 0;

    @Override
    public int getItemViewType(int position) {

        // Only the null inserted by the constructor should match here. For example, [null, c1, c2]
        // gives the types 0, 1 and 1.
        if(list.get(position)==null){
            return VIEW_SEEALL;
        }else {
            return VIEW_ITEMS;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;

        // The see-all tile has its own layout and uses SeeAllHolderView, which onBindViewHolder
        // tells apart by not being a HolderView.
        if(viewType==VIEW_ITEMS){
            View view = layoutInflater.inflate(R.layout.row_offers_categories, parent, false);
            vh =new OffersCategoriesAdapter.HolderView(view);
        }else {
            View view = layoutInflater.inflate(R.layout.row_offer_all, parent, false);
            vh =new SeeAllHolderView(view);
        }

        return vh;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HolderView){
            final OffersCategoryModel model = list.get(position);
            HolderView holderView = (HolderView) holder;
            holderView.tvName.setText(model.getName());

            PicassoClass.setImage(model.getImage(),holderView.ivImage);
            // Each category tile reports its banner category id, not its position, so the leading
            // see-all entry does not shift the ids.
            holder.itemView.setOnClickListener(v -> {
                callback.onOfferCategoiesClicked(model.getBannerCategoryId());
            });

        }else {
            // The see-all tile reports -1, the one value the receiver can use to tell it from a
            // real category.
            holder.itemView.setOnClickListener(v -> {
                callback.onOfferCategoiesClicked(-1);
            });

        }

    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    class HolderView extends RecyclerView.ViewHolder {

        TextView tvName;
        ImageView ivImage;
        public HolderView(@NonNull View itemView) {
            super(itemView);
            tvName=itemView.findViewById(R.id.tvName);
            ivImage=itemView.findViewById(R.id.ivImage);

        }

    }


}
