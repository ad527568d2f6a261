/*
 * Starts a call straight away with ACTION_CALL, and reports whether the GPS provider in particular
 * is enabled, ignoring network location.
 */
package com.dravetix.dwxt.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

public class PhoneCaller {

    public static void call(Activity activity, String number) {
        // ACTION_CALL dials without a confirmation step and needs the CALL_PHONE permission;
        // without it startActivity throws SecurityException.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
