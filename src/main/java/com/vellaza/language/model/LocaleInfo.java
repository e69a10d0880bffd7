package com.vellaza.language.model;

import com.vellaza.baselib.R;

/**
 * The languages the app offers, in the order of the language list: the locale code that the API
 * paths carry ({currentlocale}) and the name shown for it.
 */
public enum LocaleInfo {
    /**
     * The order here is the language list's order. Codes are matched exactly against the stored
     * pick, so changing one forgets it.
     */
    ENGLISH("en", R.string.language_english),
    HINDI("hi", R.string.language_hindi);

    private final String locale;
    private final int resource;

    LocaleInfo(String locale, int resource) {
        this.locale = locale;
        this.resource = resource;
    }

    public String getLocale() {
        return locale;
    }

    /** The string resource with the language's name. */
    public int getResource() {
        return resource;
    }
}
