/*
 * Hosts HistoryFragment for one friend, passing on the phone, remark and type read from the
 * intent. It listens on EventBus for that friend stopping location sharing, and then offers an
 * exit that returns RESULT_OK to the caller.
 */
package com.dravetix.dwxt.activity;

import android.app.Activity;
import android.content.Intent;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.bean.SetSharingLocationMsg;
import com.dravetix.dwxt.dialog.ConfirmDialog;
import com.dravetix.dwxt.fragment.HistoryFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class HistoryActivity extends BaseActivity {

    private ConfirmDialog sharingDialog;

    private int type;
    private String phone;
    private String name;

    /**
     * Started for result with LocationActivity.requestCode, so a LocationActivity caller also
     * finishes when this screen returns RESULT_OK. Its extra keys differ from the ones
     * LocationActivity uses.
     */
    public static void start(Activity activity, String friendPhone, String friendRemark, int type) {
        Intent intent = new Intent(activity, HistoryActivity.class);
        intent.putExtra("phoneNumber", friendPhone);
        intent.putExtra("name", friendRemark);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, LocationActivity.requestCode);
    }

    @Override
    public void initData() {
        setTitle("");
        // Without an intent, the fragment gets a null phone and name and type 0.
        if (getIntent() != null) {
            phone = getIntent().getStringExtra("phoneNumber");
            name = getIntent().getStringExtra("name");
            type = getIntent().getIntExtra("type", 0);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, HistoryFragment.newInstance(phone, name, type)).commitAllowingStateLoss();
        // Registered after the fragment transaction and matched by the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sharingLocationEvent(SetSharingLocationMsg event) {
        // Same guard as the other location screens: only this friend's events count, and no new
        // dialog opens while one is already showing.
        if (event.getUserName().equals(phone)) {
            //停止共享位置
            if (sharingDialog == null || !sharingDialog.getDialog().isShowing()) {
                ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity, "共享位置提示", event.getUserName() + " 关闭了共享位置，您不能再查看该好友的位置信息。", "立即退出");
                builder.applyLocationStyle();
                builder.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onPositiveClick() {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                });
                sharingDialog = builder.show(false);
            }
        }
    }
}
