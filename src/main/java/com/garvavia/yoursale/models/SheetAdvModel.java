/*
 * Holds one advert of a category row as Gson reads it: id, name, whole-number price with its
 * currency label, optional video and thumbnail, and image URLs. Read video first to choose between
 * the thumbnail and the images.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An advert in the latest adverts row of a category. video is "" when there is none.
 */
public class SheetAdvModel {

    @SerializedName("adv_id")
    @Expose
    private int advId;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Only whole amounts fit; countryCurrency is the label shown with it.
     */
    @SerializedName("price")
    @Expose
    private int price;
    @SerializedName("country_currency")
    @Expose
    private String countryCurrency;
    @SerializedName("video")
    @Expose
    private String video;
    /**
     * Read from video_thumb; its accessors are getVideo_thumb and setVideo_thumb, not named after
     * the field.
     */
    @SerializedName("video_thumb")
    @Expose
    private String videoThumb;
    /**
     * Stays null, not an empty list, when the JSON has no images key.
     */
    @SerializedName("images")
    @Expose
    private List<String> images = null;

    public int getAdvId() {
        return advId;
    }

    public void setAdvId(int advId) {
        this.advId = advId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCountryCurrency() {
        return countryCurrency;
    }

    public void setCountryCurrency(String countryCurrency) {
        this.countryCurrency = countryCurrency;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideo_thumb() {
        return videoThumb;
    }

    public void setVideo_thumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
