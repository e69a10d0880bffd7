package com.vellaza.language.fonts;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's fonts by weight type: 1 light, 2 regular, 3 medium, 4 bold. The platform's sans-serif
 * families serve every language.
 */
public class FontUtils {

    /**
     * Type 2 and any unrecognised type fall back to regular sans-serif.
     */
    public static String getFontName(int type) {
        switch (type) {
            case 1:
                return "sans-serif-light";
            case 3:
                return "sans-serif-medium";
            case 4:
                return "sans-serif-black";
            default:
                return "sans-serif";
        }
    }

    public static Typeface getTypeface(Context context, String fontName) {
        // The weight comes only from the family name; the style is always NORMAL.
        return Typeface.create(fontName, Typeface.NORMAL);
    }
}
