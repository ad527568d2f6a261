/*
 * Every method ends in showWithDuration, so a change to how the toast is built there applies to
 * all of them. Among the two-argument methods, showLong uses LENGTH_LONG and the other five use
 * LENGTH_SHORT.
 */
package com.dravetix.dwxt.util;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast body under the names the screens call it by.
 */
public class ToastUtils {

    /**
     * Toast.makeText needs a thread with a Looper, so call this from the main thread; duration is
     * Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showWithDuration(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    /**
     * This shares its name with the two-argument show, and the int argument selects this overload.
     */
    public static void show(Context context, String msg, int duration) {
        showWithDuration(context, msg, duration);
    }

    public static void showToastWithDuration(Context context, String msg, int duration) {
        showWithDuration(context, msg, duration);
    }

    public static void show(Context context, String msg) {
        showWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String msg) {
        showWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, String msg) {
        showWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg) {
        showWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showTip(Context context, String msg) {
        showWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String msg) {
        showWithDuration(context, msg, Toast.LENGTH_LONG);
    }
}
