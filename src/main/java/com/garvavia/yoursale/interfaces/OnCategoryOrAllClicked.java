package com.garvavia.yoursale.interfaces;

public interface OnCategoryOrAllClicked {

    /**
     * The hasChildren flag lets one handler tell a category with subcategories from a leaf.
     */
    void onCategoryClicked(int categoryId, boolean hasChildren);
    void onAllClicked(int position);
}
