/*
 * Lists favourite ads (AdvModel) with image, name, date, price and image count, and can show a
 * trailing loading row while more items load. A null element in the list stands for that loading
 * row: getItemViewType maps it to the progress type, which reuses HomeAdapter.ProgressViewHolder.
 * addLoadingFooter appends the null and removeLoadingFooter drops the last element, so the two
 * calls must be paired. Taps on a row or on its remove icon report the bound position to
 * OnFavouriteClicked.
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
import com.garvavia.yoursale.interfaces.OnFavouriteClicked;
import com.garvavia.yoursale.layers.PicassoClass;
import com.garvavia.yoursale.models.AdvModel;

import java.text.MessageFormat;
import java.util.List;

public class FavouriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<AdvModel> list;
    LayoutInflater layoutInflater;
    OnFavouriteClicked callBack;

    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    public FavouriteAdapter(Context context, List<AdvModel> list, OnFavouriteClicked listener) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        this.callBack = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading footer; any other entry is a normal ad row.
        return list.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View view = layoutInflater.inflate(R.layout.row_favourite, parent, false);
            vh = new HolderView(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            vh = new HomeAdapter.ProgressViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        if (h instanceof HolderView) {
            // Both click handlers capture the position at bind time, so they match list indexes
            // only until the list changes and the rows are bound again.
            h.itemView.setOnClickListener(v -> callBack.onFavouriteClicked(position));
            HolderView vh = (HolderView) h;
            vh.ivRemove.setOnClickListener(v -> callBack.onFavouriteRemove(position));
            AdvModel model = list.get(position);
            vh.tvName.setText(model.getName());
            vh.tvDate.setText(model.getCreatedAt());
            // Joins price and currency with a space; for example, a price of 150 with currency USD
            // shows as "150 USD".
            vh.tvPrice.setText(MessageFormat.format("{0} {1}", model.getPrice(), model.getCountryCurrency()));
            // With a null or empty image list, the row loads a fixed placeholder URL and shows a
            // count of 0. Otherwise it shows the first image and the number of images.
            if (model.getImages() != null && model.getImages().size() != 0) {
                PicassoClass.setImage(model.getImages().get(0), vh.ivImage);
                vh.tvCount.setText(String.valueOf(model.getImages().size()));
            } else {
                PicassoClass.setImage("www.google.com", vh.ivImage);
                vh.tvCount.setText(String.valueOf(0));
            }
        } else {
            ((HomeAdapter.ProgressViewHolder) h).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private AdvModel getItem(int position) {
        return list.get(position);
    }

    public void addLoadingFooter() {
        // The null entry is what getItemViewType turns into the progress row.
        list.add(null);
        notifyItemInserted(list.size() - 1);
    }

    public void removeLoadingFooter() {
        // Removes the last element whatever it is, so the list must not be empty, or the index -1
        // throws. After the removal, list.size() equals the old last index; for example, five
        // entries with the footer give position 4, and after removal the size is 4, so item 4 is
        // reported as removed.
        int position = list.size() - 1;
        getItem(position);
        list.remove(position);
        notifyItemRemoved(list.size());
    }

    class HolderView extends RecyclerView.ViewHolder {
        ImageView ivRemove;
        ImageView ivImage;
        TextView tvDate,
                tvCount,
                tvName,
                tvPrice;

        public HolderView(View itemView) {
            super(itemView);
            ivRemove = itemView.findViewById(R.id.ivRemove);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvCount = itemView.findViewById(R.id.tvCount);
            tvName = itemView.findViewById(R.id.tvName);
            tvPrice = itemView.findViewById(R.id.tvPrice);
        }
    }
}
