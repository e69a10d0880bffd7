package com.vellaza.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The signed-in user's session and the app's settings, kept in SharedPreferences.
 */
public class AppSettings {

    private static final String PREFS_NAME = "app_settings";
    private static final String KEY_MOBILE_NUMBER = "mobileNumber";
    private static final String KEY_NAME = "name";
    private static final String KEY_AUTH_TOKEN = "authToken";
    private static final String KEY_IS_OWNER = "isOwner";
    private static final String KEY_FIRST_TIME = "isFirstTime";
    private static final String KEY_LOGGED_IN = "isLoggedIn";
    private static final String KEY_LANGUAGE_SELECTED = "isLanguageSelected";
    private static final String KEY_LANGUAGE_POSITION = "languagePosition";
    private static final String KEY_EMPTY_STATE_HIDDEN = "isEmptyStateHidden";

    private final SharedPreferences preferences;

    public AppSettings(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setMobileNumber(String mobileNumber) {
        preferences.edit().putString(KEY_MOBILE_NUMBER, mobileNumber).apply();
    }

    public String getMobileNumber() {
        return preferences.getString(KEY_MOBILE_NUMBER, null);
    }

    public void setName(String name) {
        preferences.edit().putString(KEY_NAME, name).apply();
    }

    public String getAuthToken() {
        return preferences.getString(KEY_AUTH_TOKEN, null);
    }

    public void setIsOwner(boolean isOwner) {
        preferences.edit().putBoolean(KEY_IS_OWNER, isOwner).apply();
    }

    public boolean isOwner() {
        return preferences.getBoolean(KEY_IS_OWNER, false);
    }

    public void setFirstTime(boolean firstTime) {
        preferences.edit().putBoolean(KEY_FIRST_TIME, firstTime).apply();
    }

    public boolean isFirstTime() {
        return preferences.getBoolean(KEY_FIRST_TIME, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        preferences.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean(KEY_LOGGED_IN, false);
    }

    /** The name and mobile number shown in the drawer's header. */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> details = new HashMap<>();
        details.put(KEY_NAME, preferences.getString(KEY_NAME, ""));
        details.put(KEY_MOBILE_NUMBER, preferences.getString(KEY_MOBILE_NUMBER, ""));
        return details;
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Whether the one-time guide of a screen ("broadcast_list", "info_center_grid") is still to be shown. */
    public boolean shouldShowGuide(String guide) {
        return !preferences.getBoolean("guide_shown_" + guide, false);
    }

    public void setGuideShown(String guide) {
        preferences.edit().putBoolean("guide_shown_" + guide, true).apply();
    }

    public boolean isEmptyStateHidden() {
        return preferences.getBoolean(KEY_EMPTY_STATE_HIDDEN, false);
    }

    /** The position of the picked language in the language list, or null before one is picked. */
    public String getLanguagePosition() {
        return preferences.getString(KEY_LANGUAGE_POSITION, null);
    }

    public void saveLanguagePosition(boolean isLanguageSelected, String position) {
        preferences.edit().putBoolean(KEY_LANGUAGE_SELECTED, isLanguageSelected)
                .putString(KEY_LANGUAGE_POSITION, position).apply();
    }

    /** Forgets the signed-in user; the app's other settings stay. */
    public void clearSession() {
        preferences.edit()
                .remove(KEY_MOBILE_NUMBER).remove(KEY_NAME).remove(KEY_AUTH_TOKEN)
                .remove(KEY_IS_OWNER).remove(KEY_FIRST_TIME).remove(KEY_LOGGED_IN)
                .apply();
    }
}
