package com.vellaza.baselib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * App-wide helpers: the application context (set once by the Application class), the network
 * state and the screen events the screens report.
 */
public class AnalyticsUtils {

    private static final String logTag = LogUtil.makeLogTag(AnalyticsUtils.class);

    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Records that a screen was shown, with up to two ids of what it shows. No analytics service
     * is part of this app, so the event goes to the log.
     */
    public static void logEvent(Context context, String screenName, String firstId, String secondId) {
        Log.i(logTag, "screen " + screenName + (firstId == null ? "" : " " + firstId)
                + (secondId == null ? "" : " " + secondId));
    }
}
