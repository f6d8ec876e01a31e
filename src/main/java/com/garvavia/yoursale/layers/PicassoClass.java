/*
 * Static helpers that load images into an ImageView with Picasso, showing a placeholder and
 * fitting the image to the view. The URL and file loaders first try with the offline network
 * policy and, on error, load again with the default policy. The storage loader makes one
 * center-cropped attempt and only logs the outcome.
 */
package com.garvavia.yoursale.layers;

import android.widget.ImageView;

import com.garvavia.yoursale.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PicassoClass {

    public static void setImage(String imageURL, ImageView imageView)
    {
        // Picasso rejects an empty path, so an empty URL is replaced with a bare scheme, which
        // fails to load and leaves the placeholder. A null URL throws here.
        if (imageURL.isEmpty())
            imageURL = "https://";

        final String finalUrl = imageURL;

        // The OFFLINE policy skips the network, so a cached image shows without a request. A cache
        // miss reaches onError, which retries normally.
        Picasso.get().load(imageURL)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .fit().centerInside()
                .placeholder(R.drawable.ic_placeholders)
                .into(imageView, new Callback()
                {

                    @Override
                    public void onSuccess()
                    {

                    }

                    @Override
                    public void onError(Exception e) {

                        Picasso.get()
                                .load(finalUrl)
                                .placeholder(R.drawable.ic_placeholders)
                                .fit().centerInside()
                                .into(imageView);
                    }
                });


    }
    public static void setImageFromFile(String path, ImageView imageView)
    {
        // Uses the same offline-first, then retry, sequence as setImage, but the image comes from
        // a local file.
        Picasso.get().load(new File(path))
                .networkPolicy(NetworkPolicy.OFFLINE)
                .fit().centerInside()
                .placeholder(R.drawable.ic_placeholders)
                .into(imageView, new Callback()
                {

                    @Override
                    public void onSuccess()
                    {

                    }

                    @Override
                    public void onError(Exception e) {
                        AppLogger.log("Picasso","onError " +e.getMessage());
                        Picasso.get()
                                .load(new File(path))
                                .fit().centerInside()
                                .placeholder(R.drawable.ic_placeholders)
                                .into(imageView);
                    }
                });


    }


    public static void setImageForStorge(String imageURL, ImageView imageView)
    {
        // centerCrop fills the whole view and crops any overflow, unlike centerInside in the other
        // loaders.
        Picasso.get().load(imageURL)
                .placeholder(R.drawable.ic_placeholders)
                .fit()
                .centerCrop()
                .into(imageView, new Callback()
                {

                    @Override
                    public void onSuccess()
                    {
                        AppLogger.log("Picasso","onSuccess");
                    }

                    @Override
                    public void onError(Exception e) {
                        AppLogger.log("Exception",e.getMessage());
                    }
                });

    }
}
