/*
 * Shows a grid or list of media picked for upload, where each LocalMedia entry is drawn as an
 * image or as a video thumbnail with a play badge. A duration of zero marks an image, which loads
 * from the network when its path starts with "http" and from a local file otherwise. Tapping a
 * row's remove icon passes the position to the OnItemClicked callback; the adapter does not change
 * its list itself.
 */
package com.garvavia.yoursale.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.IntentsForActions;
import com.garvavia.yoursale.layers.PicassoClass;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * Adapter class allows user to upload multiple Images / Videos.
 */
public class UploadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<LocalMedia> list;
    LayoutInflater layoutInflater;
    OnItemClicked onItemClicked;

    public UploadsAdapter(Context context, List<LocalMedia> list, OnItemClicked onItemClicked) {
        this.context = context;
        this.list = list;
        this.onItemClicked = onItemClicked;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.row_uploads, viewGroup, false);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof HolderView) {
            final HolderView holderView = (HolderView) viewHolder;
            final String path = list.get(position).getPath();
            // The duration is cast to int and only tested against zero: zero means an image, and
            // any other value means a video.
            final int duration = (int) list.get(position).getDuration();
            AppLogger.log("duration", "-->" + duration);
            if (duration == 0) {
                // Any path starting with "http", including "https", is treated as a remote image.
                boolean isNetwork = path.startsWith("http");
                if (isNetwork) {
                    PicassoClass.setImage(path, holderView.ivImage);
                } else {
                    PicassoClass.setImageFromFile(path, holderView.ivImage);
                }
            } else {
                // For videos a frame is taken from the file at the path and shown directly as a
                // bitmap.
                Bitmap bitmap = IntentsForActions.thumbVedio(path);
                holderView.ivImage.setImageBitmap(bitmap);
            }

            // The same zero-duration rule decides the play badge, which is set on both branches so
            // recycled rows are not left with a stale badge.
            if (list.get(position).getDuration() != 0) {
                holderView.ivVideo.setVisibility(View.VISIBLE);
            } else {
                holderView.ivVideo.setVisibility(View.GONE);
            }
        // Only the position is reported; the host must remove the entry from the list and notify
        // the adapter so the rows update.
        holderView.ivRemove.setOnClickListener(view -> {
            onItemClicked.onItemClicked(position);
                });

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the preview image, the remove icon and the play badge of one upload row.
     */
    class HolderView extends RecyclerView.ViewHolder {
        ImageView ivImage, ivRemove, ivVideo;

        public HolderView(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            ivRemove = itemView.findViewById(R.id.ivRemove);
            ivVideo = itemView.findViewById(R.id.ivVideo);

        }
    }
}
