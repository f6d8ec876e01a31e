package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One page of the advert slider: an image, or a video with its thumbnail as image. video is ""
 * for an image page.
 */
public class SliderModel {

    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("video")
    @Expose
    private String video;

    public SliderModel(String image) {
        this.image = image;
        this.video = "";
    }

    public SliderModel(String image, String video) {
        this.image = image;
        this.video = video;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
