/*
 * Callback contract that reports a tapped offers category by its id.
 */
package com.garvavia.yoursale.interfaces;

public interface OnOffersCategoriesClicked {

    void onOfferCategoiesClicked(int id);
}
