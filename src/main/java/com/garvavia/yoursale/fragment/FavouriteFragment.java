/*
 * Shows a screen holding a favourites RecyclerView: onCreateView inflates the layout, bind looks
 * up the list, and init sets no adapter or data, so the list shows nothing.
 */
package com.garvavia.yoursale.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavia.yoursale.R;

public class FavouriteFragment extends Fragment {
    private View rootView;
    RecyclerView rvFavourite;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favourite, container, false);
        // bind runs first so that init can reach rvFavourite.
        bind();
        init();
        return rootView;
    }

    private void bind() {
        rvFavourite = rootView.findViewById(R.id.rvFavourite);
    }

    private void init() {

    }

}
