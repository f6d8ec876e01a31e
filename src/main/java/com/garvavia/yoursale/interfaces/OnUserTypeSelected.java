/*
 * Callback contract that reports the chosen user type as an enum value.
 */
package com.garvavia.yoursale.interfaces;

import com.garvavia.yoursale.systemEnums.UserTypeEnum;

public interface OnUserTypeSelected {

    void onUserType(UserTypeEnum userTypeEnum);
}
