/*
 * Builds a new two-button AlertDialog on each show and calls the listener's onLogout when the
 * positive button is tapped; the listener must be set before that tap, and the dialog closes
 * itself after either button.
 */
package com.dravetix.dwxt.dialog;

import android.app.Activity;
import android.app.AlertDialog;

public class LogoutDialog {
    private final Activity activity;
    private OnLogoutListener listener;

    public interface OnLogoutListener {
        void onLogout();
    }

    public LogoutDialog(Activity activity) {
        this.activity = activity;
    }

    public void setOnLogoutListener(OnLogoutListener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage("是否退出登录？")
                .setNegativeButton("否", null)
                .setPositiveButton("是", (d, which) -> listener.onLogout())
                .show();
    }
}
