/*
 * Sets up the process: attachBaseContext installs MultiDex and, on one device maker, stops the
 * finalizer watchdog through reflection; onCreate then prepares shared preferences, the data cache
 * and a StrictMode VM policy before initThirdParty starts the HTTP client, Bugly crash reporting,
 * JPush with MainActivity as its target, and the Baidu map SDK. A static list of activities is
 * shared app-wide so that finishAllActivities can close every registered screen, as
 * MainActivity.logout does.
 */
package com.dravetix.dwxt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.gta.utils.thirdParty.jPush.JPushHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.dravetix.dwxt.net.net.CacheUtils;
import com.dravetix.dwxt.net.net.HttpUtils;
import com.dravetix.dwxt.util.SharePreferenceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Set in onCreate; null before that.
     */
    public static Context appContext;
    private static List<Activity> activityList = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static void finishAllActivities() {
        // Goes from last to first, so the newest activity finishes first and earlier indices stay
        // valid if entries at or after the current one are removed meanwhile. Entries are not
        // removed here.
        for (int i = activityList.size() - 1; i >= 0; i--) {
            activityList.get(i).finish();
        }
    }

    /**
     * 第三方服务所需初始化
     */
    public static void initThirdParty(Context context) {
        // A failure creating the HTTP client is only printed, so crash reporting, push and the map
        // still initialize.
        try {
            HttpUtils.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
        JPushHelper.getInstance().init(context.getApplicationContext(), MainActivity.class);
        JPushHelper.getInstance().setEnabled(true);

        initMap(context);
    }

    private static void initMap(Context context) {
        try {
            SDKInitializer.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
            // One retry; a second failure propagates out of initMap.
            SDKInitializer.initialize(context);
        }
        // The map SDK is set to GCJ02 coordinates.
        SDKInitializer.setCoordType(CoordType.GCJ02);
    }

    public static void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done in attachBaseContext, before onCreate, so secondary dex classes are loadable when
        // later code needs them.
        MultiDex.install(this);
        fixOppoFinalizerWatchdog();
    }

    public void fixOppoFinalizerWatchdog() {
        // Upper-casing makes the manufacturer check case-insensitive; other devices return at
        // once.
        if (!"OPPO".equals(Build.MANUFACTURER.toUpperCase())) {
            return;
        }
        // 通过反射停止 FinalizerWatchdogDaemon
        try {
            Class clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            // stop is declared on the daemon's superclass, and INSTANCE holds the running watchdog
            // object it is invoked on.
            Method method = clazz.getSuperclass().getDeclaredMethod("stop");
            method.setAccessible(true);

            Field field = clazz.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            Object watchdog = field.get(null);

            method.invoke(watchdog);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        SharePreferenceUtils.initSharePreference(this);
        //初始化程序数据缓存
        CacheUtils.init(this);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
        initThirdParty(this);
    }
}
