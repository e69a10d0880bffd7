package com.vellaza.baselib.utils;

/**
 * Something whose state can be reset.
 */
public interface Refreshable {
    void onReset();
}
