/*
 * Builds the pages of an image slider from SliderModel entries, showing a play badge on slides
 * that carry a video. Tapping a video slide opens VideoPlayerActivity with its URL, and tapping an
 * image slide opens FullscreenActivity with the whole list as JSON and the tapped index. Pages
 * follow the PagerAdapter contract: each page view is added to the container, returned as its own
 * key and removed again on destroy.
 */
package com.garvavia.yoursale.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.layers.PicassoClass;
import com.garvavia.yoursale.models.SliderModel;
import com.garvavia.yoursale.views.FullscreenActivity;
import com.garvavia.yoursale.views.VideoPlayerActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * This viewpager adapter assigns images for the images slider.
 */
public class SlidingAdapter extends PagerAdapter {
    Context context;
    LayoutInflater layoutInflater;
    List<SliderModel> list;
    private ArrayList<String> IMAGES = new ArrayList<>();

    public SlidingAdapter(Context context, List<SliderModel> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        IMAGES.clear();
        for (SliderModel model : list) {
            IMAGES.add(model.getImage());
        }
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.row_slider, container, false);
        context.getResources().getConfiguration().getLayoutDirection();


        ImageView ivImage = view.findViewById(R.id.ivImage);
        ImageView ivVideo = view.findViewById(R.id.ivVideo);
        // With no list, a fixed URL string is loaded into the image instead.
        if (list != null) {
            // An empty video string marks an image slide, so the play badge is hidden; video
            // slides show the badge and use the image as their preview.
            if (list.get(position).getVideo().isEmpty()) {
                ivVideo.setVisibility(View.GONE);
                PicassoClass.setImage(list.get(position).getImage(), ivImage);
            } else {
                ivVideo.setVisibility(View.VISIBLE);
                PicassoClass.setImage(list.get(position).getImage(),ivImage);
            }
        } else {
            PicassoClass.setImage("www.google.com",ivImage);
        }



        // The same empty-video test chooses the tap action: non-empty plays the video, empty opens
        // the fullscreen viewer.
        if (!list.get(position).getVideo().isEmpty()) {
            ivImage.setOnClickListener(v -> {
                Intent intent = new Intent(context,VideoPlayerActivity.class);
                intent.putExtra("url",list.get(position).getVideo());
                context.startActivity(intent);
            });
        } else {

            ivImage.setOnClickListener(v -> {
                Intent intent = new Intent(context, FullscreenActivity.class);
                // The whole list is sent as JSON so the fullscreen screen can page through every
                // slide, starting at the tapped one through "startPosition".
                intent.putExtra("model", new Gson().toJson(list));
                intent.putExtra("detailsText", "");
                intent.putExtra("startPosition", position);
                context.startActivity(intent);
            });

        }

        // The pager expects instantiateItem to add the view itself and return the object that
        // isViewFromObject later matches.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // A null list reports five pages.
        if (list != null)
            return list.size();
        else
            return 5;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page view is its own key, so a page matches only the view returned for it.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added, so pages scrolled away leave the
        // container.
        container.removeView((View) object);
    }
}
