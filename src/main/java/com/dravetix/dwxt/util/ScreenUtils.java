/*
 * Turns dp into pixels by screen density, rounding: 10 dp at 2.75 gives 28.
 */
package com.dravetix.dwxt.util;

import android.content.Context;

public class ScreenUtils {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
