package com.garvavia.yoursale.interfaces;

public interface OnCodePassedSuccess  {
    /**
     * The phone arrives together with its country id and the code typed in a single callback.
     */
    public void onCodeSuccess(String phone, int countryId, int activeCode);
}
