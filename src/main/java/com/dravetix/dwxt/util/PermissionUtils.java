/*
 * Checks runtime permissions and, when any of them is missing, requests them through a fragment
 * that has no view and is added to the activity. The fragment makes the request in its onCreate,
 * turns the answer into a single onGranted or onDenied call, and then removes itself. The callback
 * and the permissions reach the fragment through its fields, which are set before the add, so they
 * are already in place when onCreate runs.
 */
package com.dravetix.dwxt.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Reports at once when every permission is held; otherwise asks through a headless fragment
     * and reports the answer.
     */
    public static void requestPermissions(FragmentActivity activity, PermissionCallback callback, String reason, String... permissions) {
        // With an empty permissions array hasPermissions is true, so the callback runs at once and
        // synchronously.
        if (hasPermissions(activity, permissions)) {
            callback.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = permissions;
        // The reason string becomes the fragment's tag, and commitAllowingStateLoss lets the add
        // go through even after the activity has saved its state.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, reason).commitAllowingStateLoss();
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // An empty result, which the platform delivers when a request is cancelled, counts as
        // denied: {} gives false, {GRANTED, DENIED} false, {GRANTED, GRANTED} true.
        return grantResults.length > 0;
    }

    public static class RequestFragment extends Fragment {
        private PermissionCallback callback;
        private String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This call resolves to Fragment.requestPermissions and not to the outer static
            // method, because the inherited member hides the enclosing one; request code 1 is not
            // checked on return.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (isAllGranted(grantResults)) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
