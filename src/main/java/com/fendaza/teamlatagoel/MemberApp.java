package com.fendaza.teamlatagoel;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.vellaza.baselib.util.AnalyticsUtils;

/**
 * Sets up what the screens expect before the first one starts: the app context behind
 * {@link AnalyticsUtils#getAppContext()} and WorkManager, which the screens reach through
 * {@code WorkManager.getInstance()} (no manifest merger adds WorkManager's own initializer).
 */
public class MemberApp extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the WorkManager call and before any screen starts, because screens read the
        // context through AnalyticsUtils.getAppContext().
        AnalyticsUtils.setAppContext(this);
        // Initializes WorkManager here with the configuration below, so later getInstance() calls
        // find it ready.
        WorkManager.getInstance(this);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
