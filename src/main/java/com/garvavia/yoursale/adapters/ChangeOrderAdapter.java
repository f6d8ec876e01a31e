/*
 * Shows picked media thumbnails in a RecyclerView that the user reorders by dragging, through the
 * ItemTouchHelperAdapter hooks. A move rewrites the stored list in place, so getList returns the
 * same list object in its new order. Swipe-dismiss is refused, so no item is ever removed here.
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
import com.garvavia.yoursale.interfaces.ItemTouchHelperAdapter;
import com.garvavia.yoursale.layers.PicassoClass;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.Collections;
import java.util.List;

public class ChangeOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    Context context;
    List<LocalMedia> list;
    LayoutInflater layoutInflater;

    public ChangeOrderAdapter(Context context, List<LocalMedia> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.row_change_order, viewGroup, false);
        return new HolderView(view);
    }

    public List<LocalMedia> getList() {
        return list;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof HolderView) {
            // A non-zero duration marks a video; the row's view is tagged "V" for video and "I"
            // otherwise.
            if (list.get(i).getDuration() != 0) viewHolder.itemView.setTag("V");
            else viewHolder.itemView.setTag("I");
            String img = list.get(i).getPath();
            // Paths starting with "http" load as URLs; anything else loads as a local file.
            if (img.startsWith("http")) {
                PicassoClass.setImage(img, ((HolderView) viewHolder).ivImage);
            } else {
                PicassoClass.setImageFromFile(img, ((HolderView) viewHolder).ivImage);
            }
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swapping neighbours one step at a time moves the item and keeps the others in order.
        // Moving 0 to 3 swaps (0,1), (1,2) and (2,3), so the old items 1 to 3 shift up to 0 to 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public boolean onItemDismiss(int position) {
        return false;
    }

    class HolderView extends RecyclerView.ViewHolder {

        ImageView ivImage;

        public HolderView(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
        }
    }
}
