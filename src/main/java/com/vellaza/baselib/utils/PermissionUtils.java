package com.vellaza.baselib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.vellaza.baselib.util.AnalyticsUtils;

/**
 * Location helpers, on the app's context.
 */
public class PermissionUtils {

    public PermissionUtils(Activity activity) {
    }

    public static boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) AnalyticsUtils.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return LocationManagerCompat.isLocationEnabled(manager);
    }

    /** Opens the location settings so the user can turn location on; position comes back as the request code. */
    public static void enableLocation(Activity activity, int position) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), position);
    }

    /** The newest last known location of any provider, or null without a location or the permission. */
    public static Location getLastLocation() {
        Context ctx = AnalyticsUtils.getAppContext();
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
