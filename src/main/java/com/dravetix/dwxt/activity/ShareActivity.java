/*
 * Shows a fixed sentence built from the app name and, on tap, sends that same text as plain text
 * through the system chooser.
 */
package com.dravetix.dwxt.activity;

import android.content.Intent;
import android.widget.TextView;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.util.ViewUtils;

/**
 * Offers the app to friends through the system's share sheet.
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void initData() {
        setTitle("分享应用");
        String text = ViewUtils.getAppName() + "：添加好友，经对方同意后查看彼此的位置和轨迹，守护家人朋友的安全。";
        ((TextView) findViewById(R.id.tvShareText)).setText(text);
        findViewById(R.id.btnShare).setOnClickListener(v -> {
            // Wrapping the intent in a chooser lets the user pick among apps that accept plain
            // text each time, instead of going straight to a default app.
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intent, "分享应用"));
        });
    }
}
