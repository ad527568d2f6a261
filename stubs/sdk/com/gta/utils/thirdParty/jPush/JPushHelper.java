// Stand-in for the JPush push client helper (a push service): keeps what it is given.
package com.gta.utils.thirdParty.jPush;

import android.content.Context;

public final class JPushHelper {
    private static final JPushHelper INSTANCE = new JPushHelper();

    private Context context;
    private Class<?> openActivity;
    private boolean enabled;

    private JPushHelper() {
    }

    public static JPushHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Class<?> openActivity) {
        this.context = context;
        this.openActivity = openActivity;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
