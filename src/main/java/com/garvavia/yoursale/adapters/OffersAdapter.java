/*
 * Shows offer banners as image rows, with a null entry standing for a loading spinner at the end.
 * getItemViewType tells the two apart by null, onCreateViewHolder builds either a banner holder or
 * HomeAdapter's ProgressViewHolder, and onBindViewHolder loads the image and sets the click.
 * Tapping a banner reports its banner id, not its position.
 */
package com.garvavia.yoursale.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.layers.PicassoClass;
import com.garvavia.yoursale.models.OffersModel;

import java.util.List;

public class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    LayoutInflater layoutInflater;
    Context context;
    List<OffersModel> list;
    OnItemClicked callback;

    public OffersAdapter(Context context, List<OffersModel> list, OnItemClicked callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        layoutInflater= LayoutInflater.from(context);

    }

    /**
     * Type 0 is the null footer and type 1 is a banner. getItemViewType and onCreateViewHolder
     * both depend on these values.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    @Override
    public int getItemViewType(int position) {
        // A list [b1, b2, null] gives the types 1, 1 and 0.
        return(list.get(position) != null) ? VIEW_ITEM:VIEW_PROG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;

        // Any type other than VIEW_ITEM gets the shared loading layout.
        if (viewType == VIEW_ITEM) {
            //inflate your layout and pass it to view holder
            View view = layoutInflater.inflate(R.layout.row_offers, parent, false);
            vh = new HolderView(view);
        }
        else {
            //inflate your layout and pass it to view holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            vh = new HomeAdapter.ProgressViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HolderView) {


            OffersModel model = list.get(position);
            PicassoClass.setImage(model.getImage(), ((HolderView) holder).ivImage);

            // The model's banner id is sent through onItemClicked, so the receiver gets an id
            // rather than a list index.
            holder.itemView.setOnClickListener(v -> {

                callback.onItemClicked(model.getBannerId());
            });
        }else {
            ((HomeAdapter.ProgressViewHolder) holder).progressBar.setIndeterminate(true);

        }

    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    private OffersModel getItem(int position) {
        return list.get(position);
    }

    /**
     * Adds the null that getItemViewType turns into the spinner row, then announces its index,
     * which is the new size minus 1.
     */
    public void addLoadingFooter() {
        list.add(null);
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Takes out the last entry, so call it only after addLoadingFooter. An empty list throws at
     * index -1.
     */
    public void removeLoadingFooter() {
        int position = list.size() - 1;
        getItem(position);

        list.remove(position);
        notifyItemRemoved(list.size());
    }

    class HolderView extends RecyclerView.ViewHolder {

        ImageView ivImage;
        public HolderView(@NonNull View itemView) {
            super(itemView);

            ivImage=itemView.findViewById(R.id.ivImage);

        }
    }


}
