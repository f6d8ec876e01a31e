package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One advert in a list. An advert with no video has video "" (not null). The featured and installed
 * objects are always present; their end_date is null when that promotion is not active.
 * An entry built with advId -1 carries banners instead of an advert; banners never come from JSON.
 */
public class AdvModel {

    @SerializedName("adv_id")
    @Expose
    private int advId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("price")
    @Expose
    private int price;
    @SerializedName("country_currency")
    @Expose
    private String countryCurrency;
    @SerializedName("video")
    @Expose
    private String video;
    @SerializedName("video_thumb")
    @Expose
    private String videoThumb;
    @SerializedName("images")
    @Expose
    private List<String> images = null;
    @SerializedName("featured")
    @Expose
    private PromotionModel featured;
    @SerializedName("installed")
    @Expose
    private PromotionModel installed;
    /**
     * 1 while the advert is still shown, 0 once it has expired.
     */
    @SerializedName("still_shown")
    @Expose
    private int stillShown;
    private transient List<ObjAdvModel> banners;

    public AdvModel() {
    }

    /**
     * A banner row for the adverts lists: advId is -1 and the row shows the given banners.
     */
    public AdvModel(int advId, List<ObjAdvModel> banners) {
        this.advId = advId;
        this.banners = banners;
    }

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

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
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

    public PromotionModel getFeatured() {
        return featured;
    }

    public void setFeatured(PromotionModel featured) {
        this.featured = featured;
    }

    public PromotionModel getInstalled() {
        return installed;
    }

    public void setInstalled(PromotionModel installed) {
        this.installed = installed;
    }

    public int getStillShown() {
        return stillShown;
    }

    public void setStillShown(int stillShown) {
        this.stillShown = stillShown;
    }

    public List<ObjAdvModel> getBanners() {
        return banners;
    }

    public void setBanners(List<ObjAdvModel> banners) {
        this.banners = banners;
    }

    /**
     * A paid promotion of an advert (featured or pinned). endDate is "yyyy-MM-dd", or null when the
     * advert has no such promotion.
     */
    public static class PromotionModel {

        @SerializedName("end_date")
        @Expose
        private String endDate;

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }
    }
}
