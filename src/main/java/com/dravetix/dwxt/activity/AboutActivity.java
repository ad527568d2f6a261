/*
 * Fills the about screen from the installed package info: the launcher icon comes from its
 * application info and the version label from its versionName, while the app name comes from
 * ViewUtils.
 */
package com.dravetix.dwxt.activity;

import android.content.pm.PackageInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.util.ViewUtils;

/**
 * The app's icon, name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData() {
        setTitle("关于我们");
        // One PackageInfo lookup serves both the icon and the version line.
        PackageInfo info = ViewUtils.getPackageInfo();
        ((ImageView) findViewById(R.id.ivIcon)).setImageResource(info.applicationInfo.icon);
        ((TextView) findViewById(R.id.tvAppName)).setText(ViewUtils.getAppName());
        ((TextView) findViewById(R.id.tvVersion)).setText("版本 " + info.versionName);
    }
}
