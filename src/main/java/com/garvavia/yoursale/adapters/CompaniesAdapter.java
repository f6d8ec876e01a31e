/*
 * Lists companies in a RecyclerView, reusing the home category row layout to show each company's
 * image and company name. A tap reports only the row position to OnItemClicked, so the caller
 * looks up the company in its own list.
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
import com.garvavia.yoursale.models.ComapnyModel;

import java.util.List;

public class CompaniesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Stored, not copied; changes made by the caller need a notify call before they show.
     */
    List<ComapnyModel> list;
    LayoutInflater layoutInflater;

    OnItemClicked callback;

    public CompaniesAdapter(Context context, List<ComapnyModel> list, OnItemClicked callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        layoutInflater = LayoutInflater.from(context);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // row_categories_home is also used by CategoriesHomeAdapter. Its ivImage and tvName ids
        // must stay in that layout for this holder to work.
        View view = layoutInflater.inflate(R.layout.row_categories_home, viewGroup, false);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof HolderView) {
            ComapnyModel model = list.get(i);
            PicassoClass.setImage(model.getUserImg(), ((HolderView) viewHolder).ivImage);
            ((HolderView) viewHolder).tvName.setText(model.getUserInformation().getCompanyName());
            // The position captured at this bind is the one sent on tap.
            viewHolder.itemView.setOnClickListener(view -> callback.onItemClicked(i));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class HolderView extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvName;

        public HolderView(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
