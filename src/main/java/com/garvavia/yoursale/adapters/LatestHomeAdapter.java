/*
 * Shows ads as a horizontal strip of image tiles, one per ObjAdvModel. A play icon is added to
 * every tile whose object type is not "image". Tapping a tile passes its model to OnLatestClicked.
 * HomeAdapter builds one of these for each ads row.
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
import com.garvavia.yoursale.interfaces.OnLatestClicked;
import com.garvavia.yoursale.layers.PicassoClass;
import com.garvavia.yoursale.models.ObjAdvModel;

import java.util.List;

public class LatestHomeAdapter extends RecyclerView.Adapter<LatestHomeAdapter.HolderView> {


    LayoutInflater layoutInflater;
    Context context;
    List<ObjAdvModel> list;
    OnLatestClicked callBack;

    public LatestHomeAdapter(Context context, List<ObjAdvModel> list,OnLatestClicked callBack) {
        this.context = context;
        this.list = list;
        layoutInflater= LayoutInflater.from(context);
        this.callBack = callBack;

    }

    @NonNull
    @Override
    public HolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_latest_home, parent, false);
        return new LatestHomeAdapter.HolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderView holder, int position) {
        ObjAdvModel model = list.get(position);

        // The title is always cleared to a single space, so a recycled holder never shows text
        // from an earlier tile.
        holder.tvTitle.setText(" ");

        // The comparison ignores case, so "Image" and "IMAGE" also count as images. Both branches
        // load the same main image and differ only in whether the video icon shows. getObjectType
        // must not return null here.
        if(model.getObjectType().equalsIgnoreCase("image")){

            holder.ivVideo.setVisibility(View.GONE);
            PicassoClass.setImage(model.getMainImage(),holder.ivImage);
        }else {
            holder.ivVideo.setVisibility(View.VISIBLE);
            PicassoClass.setImage(model.getMainImage(),holder.ivImage);
        }
        // The model captured at bind time is passed to the callback, not the position, so the
        // receiver gets the ad itself.
        holder.itemView.setOnClickListener(v ->{
            callBack.latestClicked(model);
        });

    }








    @Override
    public int getItemCount() {
        return list.size();
    }


    public class HolderView extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView ivImage,ivVideo;
        public HolderView(@NonNull View itemView) {
            super(itemView);

            tvTitle=itemView.findViewById(R.id.tvTitle);
            ivImage=itemView.findViewById(R.id.ivImage);
            ivVideo=itemView.findViewById(R.id.ivVideo);

        }
    }


}
