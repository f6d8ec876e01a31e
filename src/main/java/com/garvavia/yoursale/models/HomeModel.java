/*
 * Gson-bound home screen payload with slider and advert lists of ObjAdvModel, a category list and
 * a company list. Every list starts null and stays null when its key is missing from the JSON.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeModel {

    @SerializedName("slider")
    @Expose
    private List<ObjAdvModel> slider = null;
    @SerializedName("category")
    @Expose
    private List<CategoryModel> category = null;
    @SerializedName("adv")
    @Expose
    private List<ObjAdvModel> adv = null;
    /**
     * The JSON key is spelled "comapny" here, so this field fills only from a key with that exact
     * spelling; HomeOldModel reads its company list from "company".
     */
    @SerializedName("comapny")
    @Expose
    private List<ComapnyModel> comapny = null;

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

    public List<ObjAdvModel> getAdv() {
        return adv;
    }

    public void setAdv(List<ObjAdvModel> adv) {
        this.adv = adv;
    }

    public List<ComapnyModel> getComapny() {
        return comapny;
    }

    public void setComapny(List<ComapnyModel> comapny) {
        this.comapny = comapny;
    }

}
