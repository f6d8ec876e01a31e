/*
 * Callback contract for moving a list item between positions or dismissing one.
 */
package com.garvavia.yoursale.interfaces;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    boolean onItemDismiss(int position);
}
