package com.garvavia.yoursale.interfaces;

public interface OnSubCatClicked {
    /**
     * Only the position of the clicked subcategory is passed.
     */
    void onSubCatClicked(int position);
}
