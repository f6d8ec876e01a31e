package com.garvavia.yoursale.interfaces;

/**
 * Selecting and editing use separate methods, and both are keyed only by the row's position.
 */
public interface OnManageAds {

    void onSelectAds(int position);
    void onEditAds(int position);
}
