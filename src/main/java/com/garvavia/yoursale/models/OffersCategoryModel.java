/*
 * Holds one offers category read by Gson, with its id, display name and image.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A category of offers.
 */
public class OffersCategoryModel {

    /**
     * Read from banner_category_id, so the JSON key, not the field name, must match the server.
     */
    @SerializedName("banner_category_id")
    @Expose
    private int bannerCategoryId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("image")
    @Expose
    private String image;

    public int getBannerCategoryId() {
        return bannerCategoryId;
    }

    public void setBannerCategoryId(int bannerCategoryId) {
        this.bannerCategoryId = bannerCategoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
