/*
 * Builds slider pages from a list of image URLs, with an optional video placed as the first slide.
 * When a video URL is given, the constructor puts its thumbnail at index 0, so page 0 becomes a
 * playable slide that opens VideoPlayerActivity and all other pages are plain images with no tap
 * action.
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
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.PicassoClass;
import com.garvavia.yoursale.views.VideoPlayerActivity;

import java.util.List;

/**
 * This viewpager adapter assigns images for the images slider.
 */
public class SlidingStringsAdapter extends PagerAdapter {
    Context context;
    LayoutInflater layoutInflater;
    List<String> list;
    /**
     * The URL of the video to play; an empty string means the slider has no video slide.
     */
    private final String video;

    public SlidingStringsAdapter(Context context, List<String> list, String video, String videoThumb) {
        this.context = context;
        this.list = list;
        this.video = video;
        layoutInflater = LayoutInflater.from(context);
        // The thumbnail is inserted into the caller's list in place, shifting every image up by
        // one: with images [a, b] and a video, the list becomes [thumb, a, b] and getCount returns
        // 3.
        if (!video.isEmpty())
            list.add(0, videoThumb);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = layoutInflater.inflate(R.layout.row_slider, container, false);
        ImageView ivImage = view.findViewById(R.id.ivImage);
        ImageView ivVideo = view.findViewById(R.id.ivVideo);

        PicassoClass.setImage(list.get(position), ivImage);

        // Only page 0 can be the video slide, because that is where the constructor put the
        // thumbnail.
        if (position == 0) {
            if (video.isEmpty()) {
                ivVideo.setVisibility(View.GONE);
            } else {
                ivVideo.setVisibility(View.VISIBLE);
                // Only the video slide gets a tap listener, which sends the stored video URL to
                // VideoPlayerActivity under "url".
                ivImage.setOnClickListener(v -> {
                    AppLogger.log("Play", "Now Playing Video");
                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                    intent.putExtra("url", video);
                    context.startActivity(intent);
                });
            }

        } else {
            ivVideo.setVisibility(View.GONE);
        }
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // The count includes the thumbnail when a video was given, since it sits in the same list.
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
