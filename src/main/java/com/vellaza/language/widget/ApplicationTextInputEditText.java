/*
 * A Material TextInputEditText with only the two-argument constructor that layout inflation uses;
 * creating one in code needs an AttributeSet.
 */
package com.vellaza.language.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Text input of the app.
 */
public class ApplicationTextInputEditText extends TextInputEditText {

    public ApplicationTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
