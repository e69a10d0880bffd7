/*
 * Declares only the constructor that layout inflation calls, so this button is created from XML
 * and not from code with a context alone.
 */
package com.vellaza.language.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button of the app.
 */
public class ApplicationButton extends AppCompatButton {

    public ApplicationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
