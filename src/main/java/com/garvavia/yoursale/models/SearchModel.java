/*
 * Gson-bound search result holding matching companies, adverts as AdvModel and banner entries as
 * ObjAdvModel. Each list is null when its key is missing.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchModel {


    @SerializedName("company")
    @Expose
    private List<ComapnyModel> comapny = null;
    /**
     * Here the "adv" key binds to AdvModel, a different element type from the home models'
     * adverts.
     */
    @SerializedName("adv")
    @Expose
    List<AdvModel> advModels;
    @SerializedName("banners")
    @Expose
    List<ObjAdvModel> banners;

    public List<AdvModel> getAdvModels() {
        return advModels;
    }

    public void setAdvModels(List<AdvModel> advModels) {
        this.advModels = advModels;
    }

    public List<ObjAdvModel>     getBanners() { return banners; }

    public void setBanners(List<ObjAdvModel>     banners) {
        this.banners = banners;
    }

    public List<ComapnyModel> getComapny() {
        return comapny;
    }

    public void setComapny(List<ComapnyModel> comapny) {
        this.comapny = comapny;
    }



}
