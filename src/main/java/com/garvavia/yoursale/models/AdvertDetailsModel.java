/*
 * Gson fills each field from the JSON key named in its @SerializedName, so the key strings, not
 * the field names, must match the server; every field also carries @Expose, which keeps it when
 * Gson is built to skip unexposed fields. The getters and setters only read and write the fields.
 * The featured and installed promotions reuse AdvModel's nested PromotionModel, so both models
 * read end_date the same way.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One advert with its owner, as the details screen shows it. follow, mylike and myfav are 1 when the
 * current user follows the owner, likes or keeps the advert, else 0 (always 0 for a visitor).
 * video is "" when there is none.
 */
public class AdvertDetailsModel {

    @SerializedName("adv_id")
    @Expose
    private int advId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("view")
    @Expose
    private int view;
    /**
     * Held as an int in countryCurrency; Gson rejects a fractional price such as 9.5 for this
     * field.
     */
    @SerializedName("price")
    @Expose
    private int price;
    @SerializedName("country_currency")
    @Expose
    private String countryCurrency;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * The owner's id, not the viewer's; follow tells whether the viewer follows this user.
     */
    @SerializedName("user_id")
    @Expose
    private int userId;
    @SerializedName("owner_name")
    @Expose
    private String ownerName;
    @SerializedName("owner_image")
    @Expose
    private String ownerImage;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * Kept as an int 0 or 1 rather than a boolean, matching the JSON; a missing key also leaves 0.
     */
    @SerializedName("follow")
    @Expose
    private int follow;
    @SerializedName("mylike")
    @Expose
    private int mylike;
    @SerializedName("myfav")
    @Expose
    private int myfav;
    /**
     * An empty string means no video, so test for emptiness, not only for null.
     */
    @SerializedName("video")
    @Expose
    private String video;
    @SerializedName("video_thumb")
    @Expose
    private String videoThumb;
    /**
     * The null initialiser stays when the JSON has no images key, so callers may get null rather
     * than an empty list.
     */
    @SerializedName("images")
    @Expose
    private List<String> images = null;
    /**
     * Like images, this stays null when the key is absent.
     */
    @SerializedName("option")
    @Expose
    private List<OptionsModel> option = null;
    /**
     * The endDate inside is null when this promotion is not active.
     */
    @SerializedName("featured")
    @Expose
    private AdvModel.PromotionModel featured;
    @SerializedName("installed")
    @Expose
    private AdvModel.PromotionModel installed;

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

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerImage() {
        return ownerImage;
    }

    public void setOwnerImage(String ownerImage) {
        this.ownerImage = ownerImage;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public int getMylike() {
        return mylike;
    }

    public void setMylike(int mylike) {
        this.mylike = mylike;
    }

    public int getMyfav() {
        return myfav;
    }

    public void setMyfav(int myfav) {
        this.myfav = myfav;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    /**
     * The getter and setter names differ from the field; Gson reads fields, so renaming these
     * methods does not change parsing.
     */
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

    public List<OptionsModel> getOption() {
        return option;
    }

    public void setOption(List<OptionsModel> option) {
        this.option = option;
    }

    public AdvModel.PromotionModel getFeatured() {
        return featured;
    }

    public void setFeatured(AdvModel.PromotionModel featured) {
        this.featured = featured;
    }

    public AdvModel.PromotionModel getInstalled() {
        return installed;
    }

    public void setInstalled(AdvModel.PromotionModel installed) {
        this.installed = installed;
    }
}
