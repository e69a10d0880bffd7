package com.vellaza.baselib.adapter;

/**
 * Told which item of a list was tapped.
 */
public interface ItemClickListener {

    /**
     * Receives the tapped item itself, not its position; the receiver casts it to the list's type.
     */
    void onItemClick(Object selectedItem);
}
