package com.vellaza.webviewlib;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;

/**
 * Opens web links in a Custom Tab of a browser that offers them, else through the fallback.
 * A screen that shows links binds to the browser's Custom Tabs service while it is started
 * (bindCustomTabsService in onStart, unbindCustomTabsService in onStop) so tabs open faster.
 */
public class WebViewLauncher {

    private CustomTabsServiceConnection connection;

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                                     String title, CustomTabCallback fallback) {
        // With a null list this picks the user's default browser if it offers Custom Tabs, else
        // another that does, else null.
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri, title);
            }
            return;
        }
        // Pins the tab to the browser just checked, so one without Custom Tabs cannot take the
        // intent.
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.launchUrl(activity, uri);
    }

    public void bindCustomTabsService(Activity activity) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        // A second bind while bound is skipped, so one unbind always matches one bind.
        if (connection != null || packageName == null) {
            return;
        }
        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(@NonNull ComponentName name, @NonNull CustomTabsClient client) {
                // Flags 0: asks the browser to start up now so the first tab opens faster.
                client.warmup(0);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // A failed bind leaves connection null, so unbindCustomTabsService never unbinds a
        // connection that was never bound.
        if (!CustomTabsClient.bindCustomTabsService(activity, packageName, connection)) {
            connection = null;
        }
    }

    public void unbindCustomTabsService(Activity activity) {
        if (connection != null) {
            activity.unbindService(connection);
            // Cleared so the next onStart can bind again.
            connection = null;
        }
    }
}
