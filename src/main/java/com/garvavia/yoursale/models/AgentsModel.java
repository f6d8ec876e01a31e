/*
 * Plain Gson model: each field is filled from the JSON key in its @SerializedName, and the getters
 * and setters only read and write those fields. Renaming a field is harmless, but changing a key
 * string stops that value from being parsed.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An agent as the agents list shows it. cost is the agent's price in costCurrency.
 */
public class AgentsModel {

    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("user_img")
    @Expose
    private String userImg;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * Held as an int: Gson rejects a fractional value such as 12.5 for it.
     */
    @SerializedName("cost")
    @Expose
    private int cost;
    @SerializedName("cost_currency")
    @Expose
    private String costCurrency;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getCostCurrency() {
        return costCurrency;
    }

    public void setCostCurrency(String costCurrency) {
        this.costCurrency = costCurrency;
    }
}
