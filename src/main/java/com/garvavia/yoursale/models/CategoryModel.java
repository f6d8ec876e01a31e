package com.garvavia.yoursale.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A category with its children (an empty list, not null, for a leaf) and the option groups its
 * adverts can have. An entry built with categoryId -1 is a home row of adverts instead of a category;
 * sheetAdvModels never comes from JSON.
 */
public class CategoryModel {

    @SerializedName("category_id")
    @Expose
    private int categoryId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * 1 when the category has children, else 0.
     */
    @SerializedName("have_children")
    @Expose
    private int haveChildren;
    @SerializedName("children")
    @Expose
    private List<CategoryModel> children = null;
    @SerializedName("options")
    @Expose
    private List<OptionsModel> options = null;
    private transient List<ObjAdvModel> sheetAdvModels;

    public CategoryModel() {
    }

    /**
     * A home row of adverts: categoryId is -1 and the row shows the given adverts.
     */
    public CategoryModel(int categoryId, List<ObjAdvModel> sheetAdvModels) {
        this.categoryId = categoryId;
        this.sheetAdvModels = sheetAdvModels;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getHaveChildren() {
        return haveChildren;
    }

    public void setHaveChildren(int haveChildren) {
        this.haveChildren = haveChildren;
    }

    public List<CategoryModel> getChildren() {
        return children;
    }

    public void setChildren(List<CategoryModel> children) {
        this.children = children;
    }

    public List<OptionsModel> getOptions() {
        return options;
    }

    public void setOptions(List<OptionsModel> options) {
        this.options = options;
    }

    public List<ObjAdvModel> getSheetAdvModels() {
        return sheetAdvModels;
    }

    public void setSheetAdvModels(List<ObjAdvModel> sheetAdvModels) {
        this.sheetAdvModels = sheetAdvModels;
    }
}
