/*
 * Hosts a SettingFragment in fragment_container. commitAllowingStateLoss lets the replace go
 * through even after the activity state has been saved.
 */
package com.dravetix.dwxt.activity;

import android.view.View;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.fragment.SettingFragment;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new SettingFragment()).commitAllowingStateLoss();
    }
}
