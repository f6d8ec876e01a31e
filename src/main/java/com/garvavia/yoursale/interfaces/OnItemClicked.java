/*
 * Callback contract that reports a tapped item by its id.
 */
package com.garvavia.yoursale.interfaces;

public interface OnItemClicked {
    void onItemClicked(int id);
}
