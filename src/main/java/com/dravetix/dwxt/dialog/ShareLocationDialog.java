/*
 * Shows the location text in a dialog and, on share, opens the system chooser with a plain-text
 * ACTION_SEND Intent carrying that same text.
 */
package com.dravetix.dwxt.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.baidu.mapapi.model.LatLng;

/**
 * Shares an address and its point as text through the system's share sheet.
 */
public class ShareLocationDialog {
    private final Context context;
    private final String text;

    public ShareLocationDialog(Context context, String address, LatLng latLng) {
        this.context = context;
        // Built once here, so latLng must be non-null; the address goes in as given, and the
        // coordinates print as Java doubles.
        this.text = "位置：" + address + "（纬度 " + latLng.latitude + "，经度 " + latLng.longitude + "）";
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("分享位置")
                .setMessage(text)
                .setNegativeButton("取消", null)
                .setPositiveButton("分享", (d, which) -> {
                    Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
                    context.startActivity(Intent.createChooser(intent, "分享位置"));
                })
                .show();
    }
}
