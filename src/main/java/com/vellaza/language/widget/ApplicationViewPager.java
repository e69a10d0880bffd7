/*
 * Declares only the constructor that layout inflation calls; all paging behaviour is ViewPager's
 * own.
 */
package com.vellaza.language.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * View pager of the app.
 */
public class ApplicationViewPager extends ViewPager {

    public ApplicationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
