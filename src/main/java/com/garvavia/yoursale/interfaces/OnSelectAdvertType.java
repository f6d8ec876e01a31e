/*
 * Callback contract for choosing a business or a user advert.
 */
package com.garvavia.yoursale.interfaces;

public interface OnSelectAdvertType {
    void onSelectCreateAdvertForBusiness();

    void onSelectCreateAdvertForUser();

}
