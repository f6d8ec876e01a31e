/*
 * Lists home categories with a name and an image, highlights the row the user last tapped and
 * reports that tap's position to the OnItemClicked callback. The selected index lives in the
 * adapter, and each tap stores it, calls back, then redraws every row so that only one row is
 * highlighted.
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

/**
 * Adapter class for selecting Home Categories.
 */
public class SelectCategoryAdapter extends RecyclerView.Adapter<SelectCategoryAdapter.HolderView> {
    Context context;
    List<CategoryModel> list;
    LayoutInflater layoutInflater;
    /**
     * -1 matches no position, so before the first tap every row is drawn gray.
     */
    private int selectedPosition = -1;
    OnItemClicked onItemClicked;

    public SelectCategoryAdapter(Context context, List<CategoryModel> list, OnItemClicked onItemClicked) {
        this.context = context;
        this.list = list;
        this.onItemClicked = onItemClicked;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public HolderView onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.row_categories_home, viewGroup, false);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderView holder, int position) {


        // The colour is set on both branches because a recycled holder may still be red from an
        // earlier bind.
        if (selectedPosition == position)
            holder.tvName.setTextColor(context.getResources().getColor(R.color.textRedLight));
        else
            holder.tvName.setTextColor(context.getResources().getColor(R.color.textGray));

        holder.tvName.setText(list.get(position).getName());

        // The listener captures the position at bind time; tapping stores it as the selection
        // before notifying the host.
        holder.itemView.setOnClickListener(view -> {
            selectedPosition = position;
            onItemClicked.onItemClicked(position);
            // A full rebind redraws the row selected earlier as gray; without it the old and new
            // rows would both stay red.
            notifyDataSetChanged();
        });

        // The category's image is loaded through PicassoClass into the row's ImageView.
        PicassoClass.setImage(list.get(position).getImage(), holder.ivImage);


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class HolderView extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivImage;

        public HolderView(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            ivImage = itemView.findViewById(R.id.ivImage);
        }
    }
}
