/*
 * Gson-bound response pairing an advert count with the list of available packages; the count reads
 * 0 and the list stays null when their keys are absent.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PackagesResponse {

    @SerializedName("adv_count")
    @Expose
    private int advCount;

    @SerializedName("packages")
    @Expose
    private List<PackagesModel> packages = null;

    public int getAdvCount() {
        return advCount;
    }

    public void setAdvCount(int advCount) {
        this.advCount = advCount;
    }

    public List<PackagesModel> getPackages() {
        return packages;
    }

    public void setPackages(List<PackagesModel> packages) {
        this.packages = packages;
    }
}
