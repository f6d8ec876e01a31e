package com.garvavia.yoursale.interfaces;

/**
 * Selecting and editing use separate methods, and both are keyed only by the ad id.
 */
public interface OnManageAds {

    void onSelectAds(int id);
    void onEditAds(int id );
}
