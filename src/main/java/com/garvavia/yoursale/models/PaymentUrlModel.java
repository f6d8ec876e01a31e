/*
 * Carries the single paymentURL string from a server response; the key match is case-sensitive,
 * and the field stays null if the key is absent.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentUrlModel {

    @SerializedName("paymentURL")
    @Expose
    private String paymentURL;

    public String getPaymentURL() {
        return paymentURL;
    }

    public void setPaymentURL(String paymentURL) {
        this.paymentURL = paymentURL;
    }

}
