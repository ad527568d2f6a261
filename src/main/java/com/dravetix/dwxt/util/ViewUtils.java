/*
 * Static helpers that read app facts from MyApplication.appContext (label, manifest meta-data,
 * package info) and style or format text. The two package lookups return null instead of throwing
 * when the package name is not found. getDefaultTitle returns the app label, and both text-style
 * setters apply the same bold typeface.
 */
package com.dravetix.dwxt.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.widget.TextView;

import com.dravetix.dwxt.MyApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class ViewUtils {

    public static String getDefaultTitle() {
        return getAppName();
    }

    public static void setTitleStyle(TextView textView) {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static void setTextStyle(TextView textView) {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static String getAppName() {
        // The application label from the manifest, resolved through the package manager on each
        // call.
        return MyApplication.appContext.getApplicationInfo().loadLabel(MyApplication.appContext.getPackageManager()).toString();
    }

    /**
     * A meta-data value of the application in the manifest as text (a number such as the QQ is
     * kept as an Integer), or null.
     */
    public static String getMetaData(String key) {
        try {
            ApplicationInfo info = MyApplication.appContext.getPackageManager()
                    .getApplicationInfo(MyApplication.appContext.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static PackageInfo getPackageInfo() {
        try {
            // Flags 0 fetches only the basic package info, such as version name and version code,
            // without activities or permissions.
            return MyApplication.appContext.getPackageManager().getPackageInfo(MyApplication.appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static double round(Double value, int places) {
        // BigDecimal.valueOf works from the Double's shortest decimal text, so round(2.675, 2)
        // gives 2.68; HALF_UP rounds ties away from zero, so -1.005 gives -1.01.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Degrees without sign, six decimals; the caller gives the hemisphere.
     */
    public static String formatCoordinate(double value) {
        // Locale.US keeps a dot as the decimal separator on every device, so -122.4194 gives
        // "122.419400°".
        return String.format(Locale.US, "%.6f°", Math.abs(value));
    }
}
