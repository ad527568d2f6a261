/*
 * Asks for confirmation and, on the positive button, starts a geo: view Intent for the target
 * point, showing a toast when no installed app can handle it. setTarget must be called before that
 * tap.
 */
package com.dravetix.dwxt.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;
import com.dravetix.dwxt.util.ToastUtils;

/**
 * Offers navigation to a point through whatever map app takes a geo: Intent.
 */
public class NavigationDialog {
    private final Context context;
    private LatLng target;

    public NavigationDialog(Context context) {
        this.context = context;
    }

    public void setTarget(LatLng target) {
        this.target = target;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("导航")
                .setMessage("是否导航到好友的位置？")
                .setNegativeButton("取消", null)
                .setPositiveButton("导航", (d, which) -> navigate())
                .show();
    }

    private void navigate() {
        // Latitude first, so 39.9 and 116.4 give "geo:39.9,116.4?q=39.9,116.4", which puts the
        // point both as the map centre and as the query.
        String point = target.latitude + "," + target.longitude;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, "未找到可用的地图导航应用");
        }
    }
}
