package com.garvavia.yoursale.interfaces;

/**
 * Adding and removing use separate methods, so the handler never has to work out the current
 * state.
 */
public interface OnFavouriteClicked {
    void onFavouriteClicked(int id);

    void onFavouriteRemove(int id);
}
