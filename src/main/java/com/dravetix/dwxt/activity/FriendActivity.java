/*
 * Hosts FriendFragment under the followed-people title, placing it in the fragment_container of
 * the activity_setting layout.
 */
package com.dravetix.dwxt.activity;

import android.view.View;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.fragment.FriendFragment;

public class FriendActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initData() {
        setTitle("我关注的人");

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FriendFragment()).commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

}
