/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package com.dravetix.dwxt.util;

import com.dravetix.dwxt.MyApplication;

public class ShortToast {

    public static void show(String msg) {
        ToastUtils.showShort(MyApplication.appContext, msg);
    }
}
