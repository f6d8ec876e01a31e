/*
 * Shows SheetAdvModel entries as tiles with a name, a price and a thumbnail. A video takes
 * priority over images: when a video is set, its thumbnail and a play icon are shown, and
 * otherwise the first image is shown. Tapping a tile reports its adapter position through
 * OnItemClicked, so the receiver must look the item up in the same list.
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
import com.garvavia.yoursale.models.SheetAdvModel;

import java.text.MessageFormat;
import java.util.List;

public class LatestWithNameAdapter extends RecyclerView.Adapter<LatestWithNameAdapter.HolderView> {


    LayoutInflater layoutInflater;
    Context context;
    List<SheetAdvModel> list;
    OnItemClicked callback;

    public LatestWithNameAdapter(Context context, List<SheetAdvModel> list, OnItemClicked callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        layoutInflater= LayoutInflater.from(context);

    }

    @NonNull
    @Override
    public HolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_latest_home_name, parent, false);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderView holder, int position) {
        SheetAdvModel model = list.get(position);
        // The title and name views both get the model's name.
        holder.tvTitle.setText(model.getName());
        holder.tvName.setText(model.getName());
        // Joins price and currency with a space. For example, price 250 and currency "USD" give
        // "250 USD".
        holder.tvPrice.setText(MessageFormat.format("{0} {1}", model.getPrice(), model.getCountryCurrency()));

        // The position captured at bind time is reported, so it can be stale if items move without
        // a rebind.
        holder.itemView.setOnClickListener(v ->{
            callback.onItemClicked(position);
        });

        // An empty video value means an image tile. getVideo must not return null, because isEmpty
        // is called on it.
        if(model.getVideo().isEmpty()){

            holder.ivVideo.setVisibility(View.GONE);
            // With no images, a fixed string is passed to the loader instead of an image.
            // getImages must not return null here, unlike in ManagingAdsAdapter.
            if(model.getImages().size()==0){
                PicassoClass.setImage("www.google.com",holder.ivImage);
            }
            else {
                PicassoClass.setImage(model.getImages().get(0),holder.ivImage);
            }
        }else {
            holder.ivVideo.setVisibility(View.VISIBLE);
            PicassoClass.setImage(model.getVideo_thumb(),holder.ivImage);
        }


    }



    @Override
    public int getItemCount() {
        return list.size();
    }


    public class HolderView extends RecyclerView.ViewHolder {
        TextView tvTitle,tvName,tvPrice;
        ImageView ivImage,ivVideo;
        public HolderView(@NonNull View itemView) {
            super(itemView);

            tvTitle=itemView.findViewById(R.id.tvTitle);
            tvName=itemView.findViewById(R.id.tvName);
            tvPrice=itemView.findViewById(R.id.tvPrice);
            ivImage=itemView.findViewById(R.id.ivImage);
            ivVideo=itemView.findViewById(R.id.ivVideo);

        }
    }


}
