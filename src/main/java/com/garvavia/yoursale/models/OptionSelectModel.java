/*
 * Holds one selectable value of an option group: its id and display name, read by Gson.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One value of an option group.
 */
public class OptionSelectModel {

    /**
     * Read from option_id; it stays 0 if the key is missing.
     */
    @SerializedName("option_id")
    @Expose
    private int optionId;
    @SerializedName("name")
    @Expose
    private String name;

    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
