package com.vellaza.baselib.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Backgrounds and colour lists made from the app's configurable colours.
 */
public class DrawableUtils {

    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] SELECTED = {android.R.attr.state_selected};
    private static final int[] NORMAL = {};

    /** The colour 20% darker, for the pressed state. */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** The colour mixed with white (share 0..1 of white). */
    private static int mixWithWhite(int color, float white) {
        return Color.rgb(
                Math.round(Color.red(color) + (255 - Color.red(color)) * white),
                Math.round(Color.green(color) + (255 - Color.green(color)) * white),
                Math.round(Color.blue(color) + (255 - Color.blue(color)) * white));
    }

    /** A light tint of the colour, for panels behind lists of links and files. */
    public static int getLighterColor(int color) {
        return mixWithWhite(color, 0.85f);
    }

    /** A faint tint of the colour, for the background of an unread row. */
    public static int getBackgroundShade(int color) {
        return mixWithWhite(color, 0.9f);
    }

    /** The colour of a drawer item's ripple background: the colour at 20% opacity. */
    public static int getRippleColor(int color) {
        return Color.argb(0x33, Color.red(color), Color.green(color), Color.blue(color));
    }

    /** The background colour of the selected drawer item. */
    public static int selectedItemStyle(int color) {
        return mixWithWhite(color, 0.8f);
    }

    private static GradientDrawable shape(int shape, int fillColor, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(fillColor);
        if (shape == GradientDrawable.RECTANGLE) {
            drawable.setCornerRadius(AnalyticsUtils.dpToPx(4));
        }
        if (strokeColor != Color.TRANSPARENT) {
            drawable.setStroke(AnalyticsUtils.dpToPx(1), strokeColor);
        }
        return drawable;
    }

    private static StateListDrawable selector(Drawable pressed, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED, pressed);
        drawable.addState(SELECTED, pressed);
        drawable.addState(NORMAL, normal);
        return drawable;
    }

    /** A background in the given colour that turns darker while pressed. */
    public static StateListDrawable createStateListDrawable(int color) {
        return selector(new ColorDrawable(darkenColor(color)), new ColorDrawable(color));
    }

    /** A background in the normal colour, in the pressed colour while pressed or selected. */
    public static StateListDrawable createSelectorDrawable(int pressedColor, int normalColor) {
        return selector(new ColorDrawable(pressedColor), new ColorDrawable(normalColor));
    }

    /** A rounded button with a border: the normal fill, the pressed fill while pressed. */
    public static StateListDrawable createSelectorWithColors(int borderColor, int pressedColor, int normalColor) {
        return selector(shape(GradientDrawable.RECTANGLE, pressedColor, borderColor),
                shape(GradientDrawable.RECTANGLE, normalColor, borderColor));
    }

    /** A rounded, bordered box in the fill colour, darker while pressed or selected. */
    public static StateListDrawable createBorderedSelector(int fillColor, int borderColor) {
        return selector(shape(GradientDrawable.RECTANGLE, darkenColor(fillColor), borderColor),
                shape(GradientDrawable.RECTANGLE, fillColor, borderColor));
    }

    /** A rounded button filled with the colour, darker while pressed. */
    public static StateListDrawable createFilledSelector(int color) {
        return selector(shape(GradientDrawable.RECTANGLE, darkenColor(color), Color.TRANSPARENT),
                shape(GradientDrawable.RECTANGLE, color, Color.TRANSPARENT));
    }

    /** A circle in the colour, darker while pressed. */
    public static StateListDrawable createCircleDrawable(int color) {
        return selector(shape(GradientDrawable.OVAL, darkenColor(color), Color.TRANSPARENT),
                shape(GradientDrawable.OVAL, color, Color.TRANSPARENT));
    }

    /** A circle in the colour, ringed with the second colour while pressed or selected. */
    public static StateListDrawable createCircleDrawable(int color, int selectedBorderColor) {
        return selector(shape(GradientDrawable.OVAL, color, selectedBorderColor),
                shape(GradientDrawable.OVAL, color, Color.TRANSPARENT));
    }

    /** Text colours: the given colour, darker while pressed. */
    public static ColorStateList createColorStateList(int color) {
        return new ColorStateList(
                new int[][]{PRESSED, NORMAL},
                new int[]{darkenColor(color), color});
    }
}
