/*
 * Holds one package of adverts as Gson reads it: id, title, how many adverts it gives, and its
 * price with a currency label.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A package of adverts. A price of 0 is a free package.
 */
public class PackagesModel {

    @SerializedName("package_id")
    @Expose
    private int packageId;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * The number of adverts the package grants; 0 if the key is missing.
     */
    @SerializedName("adv_count")
    @Expose
    private int advCount;
    /**
     * An int, so only whole amounts fit; currency is the separate label to show next to it.
     */
    @SerializedName("price")
    @Expose
    private int price;
    /**
     * Kept as sent; nothing here checks it against price.
     */
    @SerializedName("currency")
    @Expose
    private String currency;

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAdvCount() {
        return advCount;
    }

    public void setAdvCount(int advCount) {
        this.advCount = advCount;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
