/*
 * Gson-bound pair of integer amounts, withPrice and withAdv, that AdvertPriceModel holds once per
 * advert type; an absent key reads as 0.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PriceModel {

    @SerializedName("withPrice")
    @Expose
    private int withPrice;
    @SerializedName("withAdv")
    @Expose
    private int withAdv;

    public int getWithPrice() {
        return withPrice;
    }

    public void setWithPrice(int withPrice) {
        this.withPrice = withPrice;
    }

    public int getWithAdv() {
        return withAdv;
    }

    public void setWithAdv(int withAdv) {
        this.withAdv = withAdv;
    }
}
