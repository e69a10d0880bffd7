/*
 * Turns touch events into swipe and double-tap callbacks on a GestureCallback. handleTouch feeds
 * each event to a GestureDetector built with this listener and then, depending on mode, rewrites
 * the event's action in place.
 */
package com.vellaza.baselib.ui;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    private GestureDetector detector;
    private GestureCallback callback;
    private Activity activity;

    /**
     * Thresholds are in pixels and pixels per second. A fling counts only if it moves more than
     * 100 along one axis at over 100 px/s, and neither axis moves more than 350.
     */
    private int minSwipeDistance = 100;
    private int maxSwipeDistance = 350;
    private int minSwipeVelocity = 100;

    private int mode = 2;

    private boolean enabled = true;
    private boolean singleTapped = false;

    public SwipeGestureListener(Activity activity, GestureCallback callback) {
        this.activity = activity;
        this.detector = new GestureDetector(activity, this);
        this.callback = callback;
    }

    /**
     * Mode 1 cancels every event. Mode 2 cancels events that the detector consumed, such as flings
     * and double taps, and after a single tap up it turns the next unconsumed event into
     * ACTION_DOWN.
     */
    public void handleTouch(MotionEvent event) {
        if (!enabled) return;

        boolean result = detector.onTouchEvent(event);

        if (mode == 1) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        } else if (mode == 2) {
            // -13 marks the event re-dispatched from onSingleTapConfirmed
            if (event.getAction() == -13) {
                event.setAction(MotionEvent.ACTION_UP);
            } else if (result) {
                event.setAction(MotionEvent.ACTION_CANCEL);
            } else if (singleTapped) {
                event.setAction(MotionEvent.ACTION_DOWN);
                singleTapped = false;
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float swipeHDistance = Math.abs(e1.getX() - e2.getX());
        float swipeVDistance = Math.abs(e1.getY() - e2.getY());

        if (swipeHDistance > maxSwipeDistance || swipeVDistance > maxSwipeDistance) {
            return false;
        }

        boolean result = true;
        float swipeHVelocity = Math.abs(velocityX);
        float swipeVVelocity = Math.abs(velocityY);

        // Horizontal is tested first, so a diagonal that passes both tests reports left or right.
        // For example, x going from 400 to 250 at 500 px/s covers 150 px, so onSwipe(3) reports
        // left.
        if (swipeHVelocity > minSwipeVelocity && swipeHDistance > minSwipeDistance) {
            if (e1.getX() > e2.getX())
                this.callback.onSwipe(3);
            else
                this.callback.onSwipe(4);


        } else if (swipeVVelocity > minSwipeVelocity && swipeVDistance > minSwipeDistance) {
            if (e1.getY() > e2.getY())
                this.callback.onSwipe(1);
            else
                this.callback.onSwipe(2);


        } else {
            result = false;
        }

        return result;
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        singleTapped = true;
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        this.callback.onDoubleTap();
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (mode == 2) {
            // Stamps the marker action and sends the tap back through the activity; handleTouch
            // turns it into ACTION_UP only if the activity routes it there again.
            e.setAction(-13);
            activity.dispatchTouchEvent(e);
        }

        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Returning true marks every event inside a double tap as consumed, so handleTouch cancels
        // them in mode 2.
        return true;
    }
}
