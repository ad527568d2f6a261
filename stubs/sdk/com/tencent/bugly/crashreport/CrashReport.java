// Stand-in for Tencent Bugly's CrashReport (a crash reporting service): keeps what it is given.
package com.tencent.bugly.crashreport;

import android.content.Context;

public final class CrashReport {
    private static Context context;
    private static String appId;
    private static boolean debug;

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean debug) {
        CrashReport.context = context;
        CrashReport.appId = appId;
        CrashReport.debug = debug;
    }

    public static Context getContext() {
        return context;
    }
}
