package com.vellaza.language.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.vellaza.language.fonts.FontUtils;

/**
 * Text view whose font weight can be set by type.
 */
public class ApplicationTextView extends AppCompatTextView {

    public ApplicationTextView(Context context) {
        super(context);
    }

    public ApplicationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApplicationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the font weight type (see {@link FontUtils#getFontName(int)}). */
    public void setType(int type) {
        // Replaces the whole typeface on each call, so a bold or italic style set earlier is
        // dropped.
        setTypeface(FontUtils.getTypeface(getContext(), FontUtils.getFontName(type)));
    }
}
