/*
 * Holds the single active_code number Gson reads from a server response; a missing key leaves it
 * 0.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActiveCodeModel {

    @SerializedName("active_code")
    @Expose
    private int activeCode;

    public int getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(int activeCode) {
        this.activeCode = activeCode;
    }

}
