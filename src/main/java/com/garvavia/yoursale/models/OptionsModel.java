/*
 * Holds one option group read by Gson: its name, a type string and the values the user may pick.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An option group of a category. type "checkbox" allows several values, any other type one.
 */
public class OptionsModel {

    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Compared as a plain string; any value other than "checkbox" means a single choice.
     */
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * The group's values; null, not empty, when the JSON has no children key.
     */
    @SerializedName("children")
    @Expose
    private List<OptionSelectModel> children = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<OptionSelectModel> getChildren() {
        return children;
    }

    public void setChildren(List<OptionSelectModel> children) {
        this.children = children;
    }
}
