package com.vellaza.bookinglib.activity;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch so the slot selector is only moved programmatically.
final class TouchConsumer implements View.OnTouchListener {
    /**
     * Swallows all touches so the slot list moves only by code.
     */
    public static final TouchConsumer INSTANCE = new TouchConsumer();

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
