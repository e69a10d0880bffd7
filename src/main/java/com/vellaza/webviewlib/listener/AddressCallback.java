package com.vellaza.webviewlib.listener;

/**
 * Receives the address looked up for the location answer at a position.
 */
public interface AddressCallback {
    /**
     * position is the index of the answer the address belongs to, so the receiver can update that
     * row.
     */
    void setAddress(String address, int position);
}
