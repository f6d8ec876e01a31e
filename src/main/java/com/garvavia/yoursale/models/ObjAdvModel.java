package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An object advert (slider, home and banner ads). objectType is "image" or "video"; mainImage is
 * the picture shown (the thumbnail for a video), video the video URL ("" for an image).
 */
public class ObjAdvModel {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("object_type")
    @Expose
    private String objectType;
    @SerializedName("main_image")
    @Expose
    private String mainImage;
    @SerializedName("video")
    @Expose
    private String video;
    @SerializedName("likes")
    @Expose
    private int likes;
    @SerializedName("view")
    @Expose
    private int view;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }
}
