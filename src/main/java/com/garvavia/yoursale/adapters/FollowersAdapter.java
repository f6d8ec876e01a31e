/*
 * Lists followers with a picture and username. Tapping a row calls onDetails, and tapping the
 * delete icon calls onDelete, both with the position the row was bound at. The picture is loaded
 * through PicassoClass.setImage. The adapter never changes its list itself, so removing a follower
 * and notifying the change are left to the listener.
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
import com.garvavia.yoursale.layers.PicassoClass;
import com.garvavia.yoursale.models.FollowersModel;

import java.util.List;

public class FollowersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<FollowersModel> list;
    LayoutInflater layoutInflater;
    OnFollowerClicked callback;

    public FollowersAdapter(Context context, List<FollowersModel> list, OnFollowerClicked listener) {
        this.context = context;
        this.list = list;
        this.callback = listener;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_follower, parent, false);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        // onCreateViewHolder always returns a HolderView, so this branch always runs; the check
        // only guards the cast.
        if (h instanceof HolderView) {
            FollowersModel m = list.get(position);
            String picture = m.getUserImg();
            HolderView holder = (HolderView) h;
            PicassoClass.setImage(picture, holder.ivImage);
            holder.tvName.setText(m.getUsername());
            // Positions are captured at bind time, so after a deletion the caller must notify this
            // adapter for the remaining rows to be bound again with their new indexes.
            holder.itemView.setOnClickListener(v -> callback.onDetails(position));
            holder.ivDelete.setOnClickListener(v -> callback.onDelete(position));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class HolderView extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvName;
        ImageView ivDelete;

        public HolderView(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvName = itemView.findViewById(R.id.tvName);
            ivDelete = itemView.findViewById(R.id.ivDelete);
        }
    }

    /**
     * Receives taps on a row or its delete icon, as positions into the adapter's list.
     */
    public interface OnFollowerClicked {
        void onDetails(int position);

        void onDelete(int position);
    }
}
