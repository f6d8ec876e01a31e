package com.garvavia.yoursale.interfaces;

public interface OnCodePassedSuccess  {
    /**
     * The errors text arrives together with the category and subcategory ids in a single callback.
     */
    public void onCodeSuccess(String errors, int category, int subCategory);
}
