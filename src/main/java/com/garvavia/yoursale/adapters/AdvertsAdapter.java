/*
 * Feeds a RecyclerView of adverts that mixes three row kinds, chosen per list entry: a normal
 * advert row, a row holding a horizontal list of banners, and a loading footer. A null entry marks
 * the footer and an advert with id -1 marks the banner row, so callers build the list with those
 * markers. Advert and banner taps go to the OnAdvertList callback. addLoadingFooter and
 * removeLoadingFooter append and drop the null entry for paged loading and must be called in
 * pairs, because removal takes the last entry whatever it is.
 */
package com.garvavia.yoursale.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.layers.PicassoClass;
import com.garvavia.yoursale.models.AdvModel;
import com.garvavia.yoursale.models.ObjAdvModel;

import java.text.MessageFormat;
import java.util.List;

public class AdvertsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder. Any code
     * other than item or banners falls through to the progress row.
     */
    public final int VIEW_ITEM = 1;
    public final int VIEW_BANNERS = 2;
    public final int VIEW_PROG = 0;
    List<AdvModel> list;
    Context context;
    LayoutInflater layoutInflater;
    OnAdvertList callBack;
    /**
     * Shared by every banner row's nested list, so those rows can reuse each other's item views
     * instead of each inner list keeping its own pool.
     */
    private RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();


    public AdvertsAdapter(Context context, List<AdvModel> list, OnAdvertList callBack) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        this.callBack = callBack;

    }

    /**
     * Null is checked first because the footer entry has no advert id to read.
     */
    public int getItemViewType(int position) {

        if (list.get(position) == null) {
            return VIEW_PROG;
        } else if (list.get(position).getAdvId() == -1) {
            return VIEW_BANNERS;
        } else {
            return VIEW_ITEM;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;

        if (i == VIEW_ITEM) {
            View itemView = layoutInflater.inflate(R.layout.row_advert, viewGroup, false);
            viewHolder = new HolderView(itemView);
        } else if (i == VIEW_BANNERS) {
            View itemView = layoutInflater.inflate(R.layout.row_home_lastest, viewGroup, false);
            viewHolder = new HolderViewLastest(itemView);
        } else {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            viewHolder = new HomeAdapter.ProgressViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof HolderView) {
            // The tap reports the position as it was at this bind.
            viewHolder.itemView.setOnClickListener(view -> callBack.onItemClicked(i));
            AdvModel model = list.get(i);
            ((HolderView) viewHolder).tvName.setText(model.getName());
            ((HolderView) viewHolder).tvDate.setText(model.getCreatedAt());
            ((HolderView) viewHolder).tvPrice.setText(MessageFormat.format("{0} {1}", model.getPrice(), model.getCountryCurrency()));
            // With no video, the tile shows the first image and the image count. With a video, it
            // shows the video thumbnail and counts the video as one more item, so 3 images plus a
            // video shows 4.
            if (model.getVideo().isEmpty()) {

                ((HolderView) viewHolder).ivVideo.setVisibility(View.GONE);
                if (model.getImages() != null && model.getImages().size() != 0) {
                    PicassoClass.setImage(model.getImages().get(0), ((HolderView) viewHolder).ivImage);
                    ((HolderView) viewHolder).tvCount.setText(String.valueOf(model.getImages().size()));
                } else {
                    PicassoClass.setImage("www.google.com", ((HolderView) viewHolder).ivImage);
                    ((HolderView) viewHolder).tvCount.setText(String.valueOf(0));
                }

            } else {
                ((HolderView) viewHolder).ivVideo.setVisibility(View.VISIBLE);
                PicassoClass.setImage(model.getVideo_thumb(), ((HolderView) viewHolder).ivImage);
                ((HolderView) viewHolder).tvCount.setText(String.valueOf((model.getImages() != null ? model.getImages().size() : 0) + 1));
            }
            // The featured badge wins: an advert with both a featured and an installed end date
            // shows only the featured badge. With neither, both badges are hidden.
            if (model.getFeatured().getEndDate() != null) {
                ((HolderView) viewHolder).ivFeatured.setVisibility(View.VISIBLE);
                ((HolderView) viewHolder).ivPinned.setVisibility(View.GONE);

            } else {
                if (model.getInstalled().getEndDate() != null) {
                    ((HolderView) viewHolder).ivFeatured.setVisibility(View.GONE);
                    ((HolderView) viewHolder).ivPinned.setVisibility(View.VISIBLE);
                } else {
                    ((HolderView) viewHolder).ivFeatured.setVisibility(View.GONE);
                    ((HolderView) viewHolder).ivPinned.setVisibility(View.GONE);
                }
            }
        } else if (viewHolder instanceof HolderViewLastest) {
            AdvModel model = list.get(i);
            // A new horizontal layout manager and adapter are set on every bind, so a recycled
            // banner row always shows this entry's banners.
            LinearLayoutManager layoutManager = new LinearLayoutManager(((HolderViewLastest) viewHolder).rvLatestHome.getContext(), LinearLayoutManager.HORIZONTAL, false);
            ((HolderViewLastest) viewHolder).rvLatestHome.setRecycledViewPool(viewPool);
            ((HolderViewLastest) viewHolder).rvLatestHome.setLayoutManager(layoutManager);
            ((HolderViewLastest) viewHolder).rvLatestHome.setAdapter(new LatestHomeAdapter(context, model.getBanners(), banner -> {
                callBack.onBannerClicked(banner);
            }));
        } else {
            ((HomeAdapter.ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    private AdvModel getItem(int position) {
        return list.get(position);
    }

    /**
     * getItemViewType turns the null entry into a progress row, and the notify call uses the
     * entry's new last index.
     */
    public void addLoadingFooter() {
        list.add(null);
        notifyItemInserted(list.size() - 1);
    }

    /**
     * The list must be non-empty with the footer last; an empty list gives index -1 and remove
     * throws. After removal, list.size() equals the removed index: 10 entries drop to 9 and index
     * 9 is notified.
     */
    public void removeLoadingFooter() {
        int position = list.size() - 1;
        getItem(position);
        list.remove(position);
        notifyItemRemoved(list.size());
    }

    /**
     * Implemented by the host screen. Advert taps give a list position; banner taps give the
     * banner object from the nested list.
     */
    public interface OnAdvertList {
        void onItemClicked(int position);

        void onBannerClicked(ObjAdvModel banner);

    }

    private class HolderView extends RecyclerView.ViewHolder {
        ImageView ivImage, ivFeatured, ivPinned, ivVideo;
        TextView tvDate, tvName, tvPrice, tvCount;

        public HolderView(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvCount = itemView.findViewById(R.id.tvCount);
            tvName = itemView.findViewById(R.id.tvName);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            ivPinned = itemView.findViewById(R.id.ivPinned);
            ivFeatured = itemView.findViewById(R.id.ivFeatured);
            ivVideo = itemView.findViewById(R.id.ivVideo);
        }
    }

    public class HolderViewLastest extends RecyclerView.ViewHolder {
        RecyclerView rvLatestHome;

        public HolderViewLastest(View itemView) {
            super(itemView);
            rvLatestHome = itemView.findViewById(R.id.rvLatestHome);
        }
    }
}
