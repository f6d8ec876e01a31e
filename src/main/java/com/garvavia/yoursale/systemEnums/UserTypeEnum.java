/*
 * Lists the three account kinds, user, agent and business, as lowercase constants.
 */
package com.garvavia.yoursale.systemEnums;

public enum UserTypeEnum {
    user,
    agent,
    business
}
