/*
 * Holds the details of one offer as Gson reads them: picture URLs, like and view counts, three
 * contact strings and an optional country. The accessors only get and set, so callers handle nulls
 * themselves.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One offer with its contacts. image holds the offer's picture URLs; country may be null.
 */
public class OffersDetailsModel {

    /**
     * Stays null, not an empty list, when the JSON has no image key, so check it before iterating.
     */
    @SerializedName("image")
    @Expose
    private List<String> image = null;
    @SerializedName("likes")
    @Expose
    private int likes;
    @SerializedName("view")
    @Expose
    private int view;
    /**
     * phone, website and whatsapp are stored exactly as sent; no format is checked here.
     */
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("website")
    @Expose
    private String website;
    @SerializedName("whatsapp")
    @Expose
    private String whatsapp;
    /**
     * A nested object parsed with CountryModel's own keys; it is null when the key is absent or
     * its value is JSON null.
     */
    @SerializedName("country")
    @Expose
    private CountryModel country;

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    public CountryModel getCountry() {
        return country;
    }

    public void setCountry(CountryModel country) {
        this.country = country;
    }
}
