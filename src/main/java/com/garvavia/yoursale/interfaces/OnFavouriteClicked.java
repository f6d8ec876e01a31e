package com.garvavia.yoursale.interfaces;

/**
 * Opening and removing use separate methods, so the handler never has to work out which was
 * tapped. Both get the row's position.
 */
public interface OnFavouriteClicked {
    void onFavouriteClicked(int position);

    void onFavouriteRemove(int position);
}
