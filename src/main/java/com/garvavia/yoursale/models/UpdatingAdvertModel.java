/*
 * Holds one advert as Gson reads it for editing: text fields, whole-number price, optional video,
 * existing images and the category chain. The accessors only get and set, so callers check for
 * nulls themselves.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An advert of the user as the edit screen loads it. categories is the category chain from the
 * top level to the leaf; video is "" when there is none.
 */
public class UpdatingAdvertModel {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * An int, so decimal prices cannot be held.
     */
    @SerializedName("price")
    @Expose
    private int price;
    @SerializedName("video")
    @Expose
    private String video;
    /**
     * Each ImageModel keeps its server id with its URL, so a single image can be referred to
     * later; null when the key is absent.
     */
    @SerializedName("images")
    @Expose
    private List<ImageModel> images = null;
    /**
     * Kept in JSON order, the first entry the top level and the last the leaf; null when the key
     * is absent.
     */
    @SerializedName("categories")
    @Expose
    private List<IdNameModel> categories = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public List<ImageModel> getImages() {
        return images;
    }

    public void setImages(List<ImageModel> images) {
        this.images = images;
    }

    public List<IdNameModel> getCategories() {
        return categories;
    }

    public void setCategories(List<IdNameModel> categories) {
        this.categories = categories;
    }
}
