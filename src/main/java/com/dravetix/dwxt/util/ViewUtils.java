package com.dravetix.dwxt.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.widget.TextView;

import com.dravetix.dwxt.MyApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;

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
        return MyApplication.appContext.getApplicationInfo().loadLabel(MyApplication.appContext.getPackageManager()).toString();
    }

    /**
     * A meta-data value of the application in the manifest, or null.
     */
    public static String getMetaData(String key) {
        try {
            ApplicationInfo info = MyApplication.appContext.getPackageManager()
                    .getApplicationInfo(MyApplication.appContext.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static PackageInfo getPackageInfo() {
        try {
            return MyApplication.appContext.getPackageManager().getPackageInfo(MyApplication.appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static double round(Double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Degrees without sign, six decimals; the caller gives the hemisphere.
     */
    public static String formatCoordinate(double value) {
        return String.format(java.util.Locale.US, "%.6f°", Math.abs(value));
    }
}
