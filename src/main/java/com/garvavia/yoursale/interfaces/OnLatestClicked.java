/*
 * Callback contract that hands back the tapped latest advert's model.
 */
package com.garvavia.yoursale.interfaces;

import com.garvavia.yoursale.models.ObjAdvModel;

public interface OnLatestClicked {

     void latestClicked(ObjAdvModel objAdvModel);
}
