/*
 * Lists the user's own ads, each with name, creation date, price, a thumbnail, a media count and
 * an overlay shown when the ad is no longer listed. Tapping a row reports onSelectAds and tapping
 * the edit icon reports onEditAds, both with the adapter position. onCreateViewHolder always
 * builds HolderView, so only the first branch of onBindViewHolder runs for rows it creates.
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
import com.garvavia.yoursale.interfaces.OnManageAds;
import com.garvavia.yoursale.layers.PicassoClass;
import com.garvavia.yoursale.models.AdvModel;

import java.text.MessageFormat;
import java.util.List;

public class ManagingAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    LayoutInflater layoutInflater;
    Context context;
    List<AdvModel> list;
    OnManageAds callBack;

    public ManagingAdsAdapter(Context context, List<AdvModel> list, OnManageAds callBack) {
        this.context = context;
        this.list = list;
        layoutInflater= LayoutInflater.from(context);
        this.callBack = callBack;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_manage, parent, false);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof HolderView){
            // The row and the edit icon report different callbacks with the same position, so the
            // receiver can tell a selection from an edit.
            holder.itemView.setOnClickListener(v->{
                callBack.onSelectAds(position);
            });
            HolderView holderView = (HolderView) holder;

            holderView.ivEdit.setOnClickListener(v -> {
                callBack.onEditAds(position);
            });

            AdvModel model = list.get(position);
            holderView.tvName.setText(model.getName());
            holderView.tvDate.setText(model.getCreatedAt());
            // Formats as "price currency". For example, 99 and "EUR" give "99 EUR".
            holderView.tvPrice.setText(MessageFormat.format("{0} {1}", model.getPrice(), model.getCountryCurrency()));


            // getVideo must not be null. An empty value means an image ad, and anything else is
            // treated as a video.
            if(model.getVideo().isEmpty()){

                holderView.ivVideo.setVisibility(View.GONE);
                // A null or empty image list shows a fixed string in place of an image and a count
                // of 0.
                if(model.getImages()==null||model.getImages().size()==0){
                    PicassoClass.setImage("www.google.com",holderView.ivImage);
                    holderView.tvCount.setText(String.valueOf(0));

                }
                else {
                    PicassoClass.setImage(model.getImages().get(0),holderView.ivImage);
                    // With images and no video, the count is just the number of images. For
                    // example, 3 images show "3".
                    holderView.tvCount.setText(String.valueOf(model.getImages().size()));

                }
            }else {
                holderView.ivVideo.setVisibility(View.VISIBLE);
                PicassoClass.setImage(model.getVideo_thumb(),holderView.ivImage);
                // The video counts as one extra item. For example, 3 images and a video show "4",
                // and a null image list with a video shows "1".
                holderView.tvCount.setText(String.valueOf((model.getImages()==null ? 0 : model.getImages().size())+1));

            }

            // Only the value 1 hides the finished overlay. 0, or any other value, shows it.
            if(model.getStillShown()==1){
                holderView.viewIsFinished.setVisibility(View.GONE);

            }
            else {
                holderView.viewIsFinished.setVisibility(View.VISIBLE);

            }

        }else {
            ((HomeAdapter.ProgressViewHolder) holder).progressBar.setIndeterminate(true);

        }

    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    class HolderView extends RecyclerView.ViewHolder {

        ImageView ivVideo,ivEdit,ivImage;
        TextView tvDate,tvCount,tvPrice,tvName;
        View viewIsFinished;
        public HolderView(@NonNull View itemView) {
            super(itemView);

            ivVideo=itemView.findViewById(R.id.ivVideo);
            ivEdit=itemView.findViewById(R.id.ivEdit);
            ivImage=itemView.findViewById(R.id.ivImage);
            tvDate=itemView.findViewById(R.id.tvDate);
            tvCount=itemView.findViewById(R.id.tvCount);
            tvPrice=itemView.findViewById(R.id.tvPrice);
            tvName=itemView.findViewById(R.id.tvName);
            viewIsFinished=itemView.findViewById(R.id.viewIsFinished);

        }
    }


}
