/*
 * Gson-bound home payload shaped like HomeModel but with adverts as SheetAdvModel and an extra
 * banners list. Every list stays null when its key is absent.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeOldModel {

    @SerializedName("slider")
    @Expose
    private List<ObjAdvModel> slider = null;
    @SerializedName("category")
    @Expose
    private List<CategoryModel> category = null;
    /**
     * Same "adv" key as HomeModel, but the elements are bound to SheetAdvModel instead of
     * ObjAdvModel.
     */
    @SerializedName("adv")
    @Expose
    private List<SheetAdvModel> adv = null;
    /**
     * The field keeps the "comapny" spelling but binds to the JSON key "company", unlike
     * HomeModel.
     */
    @SerializedName("company")
    @Expose
    private List<ComapnyModel> comapny = null;
    @SerializedName("banners")
    @Expose
    private List<ObjAdvModel> banners = null;

    public List<ObjAdvModel> getSlider() {
        return slider;
    }

    public void setSlider(List<ObjAdvModel> slider) {
        this.slider = slider;
    }

    public List<CategoryModel> getCategory() {
        return category;
    }

    public void setCategory(List<CategoryModel> category) {
        this.category = category;
    }

    public List<SheetAdvModel> getAdv() {
        return adv;
    }

    public void setAdv(List<SheetAdvModel> adv) {
        this.adv = adv;
    }

    public List<ComapnyModel> getComapny() {
        return comapny;
    }

    public void setComapny(List<ComapnyModel> comapny) {
        this.comapny = comapny;
    }

    public List<ObjAdvModel> getBanners() {
        return banners;
    }

    public void setBanners(List<ObjAdvModel> banners) {
        this.banners = banners;
    }
}
