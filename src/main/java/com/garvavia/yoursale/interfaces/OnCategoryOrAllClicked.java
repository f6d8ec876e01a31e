package com.garvavia.yoursale.interfaces;

public interface OnCategoryOrAllClicked {

    /**
     * The fromAll flag lets one handler tell the two routes into a category apart.
     */
    void onCategoryClicked(int categoryId ,boolean fromAll);
    void onAllClicked(int CategoryId);
}
