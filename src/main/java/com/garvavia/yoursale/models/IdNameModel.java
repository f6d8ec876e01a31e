/*
 * Holds an id and its name, filled either by Gson from the keys id and name or directly through
 * the two-argument constructor.
 */
package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An id with its name, used for the category chain of an advert.
 */
public class IdNameModel {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;

    /**
     * No-argument constructor for Gson, which builds the object first and then sets its fields
     * from JSON.
     */
    public IdNameModel() {
    }

    public IdNameModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
