/*
 * Callback contract for acting on an agent's number by WhatsApp or call.
 */
package com.garvavia.yoursale.interfaces;

public interface OnAgentClicked {
    void onWhatsApp(String number);
    void onCall(String number);
}
