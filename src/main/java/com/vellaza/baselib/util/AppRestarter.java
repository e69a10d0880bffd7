package com.vellaza.baselib.util;

import android.content.Context;
import android.content.Intent;

/**
 * Restarts the app from its launcher screen: the task is cleared, so every open screen goes and
 * the launcher decides again where the user belongs (sign-in, or home with the stored session and
 * language).
 */
public class AppRestarter {

    public static void restart() {
        Context context = AnalyticsUtils.getAppContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(launch);
    }
}
