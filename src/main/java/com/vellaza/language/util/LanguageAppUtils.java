package com.vellaza.language.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.language.model.LocaleInfo;

import java.util.Locale;

/**
 * The language the user picked: stored in the app's preferences, applied to the screens'
 * resources, and read by the screens for the locale of their API paths.
 */
public class LanguageAppUtils {

    /**
     * Renaming the file or the key forgets every stored pick, and users fall back to English.
     */
    private static final String PREFS_NAME = "app_language";
    private static final String KEY_LOCALE = "selectedLocale";

    /** The picked language, English until one is picked. */
    public static LocaleInfo getSelectedLanguage() {
        // A missing or unknown code matches no entry, since equals with null is false.
        String stored = AnalyticsUtils.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_LOCALE, null);
        for (LocaleInfo info : LocaleInfo.values()) {
            if (info.getLocale().equals(stored)) {
                return info;
            }
        }
        return LocaleInfo.ENGLISH;
    }

    /** Stores the picked language and applies it to the app's resources. */
    public static void setLocale(LocaleInfo localeInfo, Context context) {
        // commit writes before returning, so the pick is on disk before the resources change.
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_LOCALE, localeInfo.getLocale()).commit();
        update(context.getApplicationContext().getResources(), localeInfo);
    }

    /** Applies the picked language to a screen's resources. */
    public static void applyLocale(Activity activity) {
        update(activity.getResources(), getSelectedLanguage());
    }

    @SuppressWarnings("deprecation")
    private static void update(Resources resources, LocaleInfo localeInfo) {
        Locale locale = new Locale(localeInfo.getLocale());
        // This also changes the process-wide default, which SimpleDateFormat uses when no locale
        // is given.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
