package com.garvavia.yoursale.interfaces;

public interface OnSubCatClicked {
    /**
     * Only the id of the clicked subcategory is passed.
     */
    void onSubCatClicked(int id);
}
