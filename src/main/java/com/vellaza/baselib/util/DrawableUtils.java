package com.vellaza.baselib.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Backgrounds and colour lists made from the app's configurable colours.
 */
public class DrawableUtils {

    /** The colour 20% darker, for the pressed state. */
    public static int darker(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** A background in the given colour that turns darker while pressed. */
    public static StateListDrawable createSelectorDrawable(int color) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(darker(color)));
        drawable.addState(new int[]{}, new ColorDrawable(color));
        return drawable;
    }

    /** Text colours: the given colour, darker while pressed. */
    public static ColorStateList createColorStateList(int color) {
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{darker(color), color});
    }
}
