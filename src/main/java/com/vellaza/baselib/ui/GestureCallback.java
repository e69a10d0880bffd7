package com.vellaza.baselib.ui;

public interface GestureCallback {
    /**
     * direction: 1 up, 2 down, 3 left, 4 right
     */
    void onSwipe(int direction);

    void onDoubleTap();
}
