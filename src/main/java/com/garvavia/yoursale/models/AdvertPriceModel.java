/*
 * Gson-bound view of an advert pricing response: currency, advert count and balance as plain
 * values, plus one PriceModel for each of the normal, featured and installed advert types. Each
 * field binds only to the exact JSON key named in its @SerializedName, and integer fields read as
 * 0 when their key is absent.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdvertPriceModel {

    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("adv_count")
    @Expose
    private int advCount;
    @SerializedName("balance")
    @Expose
    private int balance;
    @SerializedName("normal_ad")
    @Expose
    private PriceModel normalAd;
    /**
     * This key starts with a capital F, unlike its siblings, and key matching is case-sensitive,
     * so it must stay exactly "Feature_ad".
     */
    @SerializedName("Feature_ad")
    @Expose
    private PriceModel featureAd;
    @SerializedName("installed_ad")
    @Expose
    private PriceModel installedAd;


    public PriceModel getNormalAd() {
        return normalAd;
    }

    public void setNormalAd(PriceModel normalAd) {
        this.normalAd = normalAd;
    }

    public PriceModel getFeatureAd() {
        return featureAd;
    }

    public void setFeatureAd(PriceModel featureAd) {
        this.featureAd = featureAd;
    }

    public PriceModel getInstalledAd() {
        return installedAd;
    }

    public void setInstalledAd(PriceModel installedAd) {
        this.installedAd = installedAd;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getAdvCount() {
        return advCount;
    }

    public void setAdvCount(int advCount) {
        this.advCount = advCount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
