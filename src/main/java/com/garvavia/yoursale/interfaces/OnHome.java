/*
 * Callback contract for home-screen taps on subcategories, a category's see-all link, or an
 * advert.
 */
package com.garvavia.yoursale.interfaces;

import com.garvavia.yoursale.models.ObjAdvModel;

public interface OnHome {

    void onSubCategoryClicked(int categoryId, int subCategoryID, boolean hasChild);

    void onSeeAllCategoryClicked(int categoryId);

    void onAdsClicked(ObjAdvModel objAdvModel);
}
