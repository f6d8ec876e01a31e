/*
 * Holds one offer of the list, with its id and a single image, read by Gson.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One offer in the offers list.
 */
public class OffersModel {

    /**
     * Read from banner_id; it stays 0 if the key is missing.
     */
    @SerializedName("banner_id")
    @Expose
    private int bannerId;
    @SerializedName("image")
    @Expose
    private String image;

    public int getBannerId() {
        return bannerId;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
