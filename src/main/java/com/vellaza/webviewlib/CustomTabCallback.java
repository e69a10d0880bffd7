package com.vellaza.webviewlib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * What WebViewLauncher does when no browser offers Custom Tabs: hand the link to any app that
 * views it.
 */
public class CustomTabCallback {

    /**
     * If no app views the link, startActivity throws ActivityNotFoundException; title is not
     * shown.
     */
    public void openUri(Activity activity, Uri uri, String title) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
