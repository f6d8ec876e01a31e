/*
 * Builds the pages of the home slider from ObjAdvModel entries, each showing the advert's main
 * image and a play badge when the object is not an image. Taps are not handled here; they pass the
 * slide position to the OnItemClicked callback. Page views are added, matched and removed
 * following the PagerAdapter contract.
 */
package com.garvavia.yoursale.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.layers.PicassoClass;
import com.garvavia.yoursale.models.ObjAdvModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This viewpager adapter assigns images for the home images slider.
 */
public class SlidingAdapterForHome extends PagerAdapter {
    Context context;
    LayoutInflater layoutInflater;
    List<ObjAdvModel> list;
    private ArrayList<String> IMAGES = new ArrayList<>();
    OnItemClicked callback;

    public SlidingAdapterForHome(Context context, List<ObjAdvModel> list, OnItemClicked callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        layoutInflater = LayoutInflater.from(context);
        IMAGES.clear();

        for (ObjAdvModel model : list) {
            IMAGES.add(model.getMainImage());
        }
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.row_slider, container, false);

        ImageView ivImage = view.findViewById(R.id.ivImage);
        ImageView ivVideo = view.findViewById(R.id.ivVideo);

        // Guards both a null and an empty list; in either case a fixed URL string is loaded into
        // the image.
        if (list != null && list.size() != 0) {
            // Only an object type equal to "image", in any letter case, hides the badge; every
            // other type value shows it.
            if (list.get(position).getObjectType().equalsIgnoreCase("image")) {
                ivVideo.setVisibility(View.GONE);
                PicassoClass.setImage(list.get(position).getMainImage(), ivImage);
            } else {
                ivVideo.setVisibility(View.VISIBLE);
                PicassoClass.setImage(list.get(position).getMainImage(),ivImage);
            }
        } else {
            PicassoClass.setImage("www.google.com",ivImage);
        }



        // The adapter opens nothing itself; the host receives the position and decides what the
        // tap does.
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onItemClicked(position);
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // A null list reports zero pages, so the pager shows nothing and never calls
        // instantiateItem.
        if (list != null)
            return list.size();
        else
            return 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view added in instantiateItem, which is also the key tested in
        // isViewFromObject.
        container.removeView((View) object);
    }
}
