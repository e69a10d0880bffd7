package com.vellaza.language.util;

import android.graphics.Color;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.vellaza.baselib.R;

/**
 * The common toolbar's look: the primary colour with white title and navigation icon.
 */
public class ToolbarUtils {

    public static void styleToolbar(Toolbar toolbar) {
        // The colour is resolved from the toolbar's own context, so any theme on that context
        // applies.
        toolbar.setBackgroundColor(ContextCompat.getColor(toolbar.getContext(), R.color.primary_color_one));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
    }
}
