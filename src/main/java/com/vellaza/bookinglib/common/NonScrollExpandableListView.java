/*
 * An ExpandableListView that grows to the full height of its content instead of scrolling, so it
 * can sit inside another scrolling container.
 */
package com.vellaza.bookinglib.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public final class NonScrollExpandableListView extends ExpandableListView {

    public NonScrollExpandableListView(Context context) {
        super(context);
    }

    public NonScrollExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest possible height so all items are laid out and the list itself never scrolls
        int heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // The shift by two keeps the size within the bits a MeasureSpec has left after its mode
        // bits. With AT_MOST, the list takes only the height its items need.
        super.onMeasure(widthMeasureSpec, heightSpec);

        getLayoutParams().height = getMeasuredHeight();
    }
}
