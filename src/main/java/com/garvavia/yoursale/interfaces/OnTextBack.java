/*
 * Callback contract that returns an entered code or reports dismissal.
 */
package com.garvavia.yoursale.interfaces;

public interface OnTextBack {

    void onCode(String code);

    void onDismiss();
}
