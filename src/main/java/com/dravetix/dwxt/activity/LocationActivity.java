/*
 * Shows one friend's location through LocationFragment. It closes itself on a successful friend
 * delete, on that friend stopping location sharing, or on RESULT_OK from a screen started with
 * requestCode. A successful remark update only refreshes the stored name.
 */
package com.dravetix.dwxt.activity;

import android.content.Context;
import android.content.Intent;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.bean.SetSharingLocationMsg;
import com.dravetix.dwxt.dialog.ConfirmDialog;
import com.dravetix.dwxt.fragment.LocationFragment;
import com.dravetix.dwxt.net.net.ApiFriendDeleteResponse;
import com.dravetix.dwxt.net.net.ApiUpdateFriendRemarkResponse;
import com.dravetix.dwxt.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class LocationActivity extends BaseActivity {

    /**
     * Public and shared. HistoryActivity and FriendUpdateRemarkActivity start their screens for
     * result with it, and onActivityResult matches on it.
     */
    public static int requestCode = 1002;

    private ConfirmDialog sharingDialog;

    private String phone;
    private String name;
    private int type;

    /**
     * Uses startActivity rather than starting for result, so any Context works. initData reads the
     * extras back under the same keys.
     */
    public static void start(Context context, String phone, String name, int type) {
        Intent starter = new Intent(context, LocationActivity.class);
        starter.putExtra("extra_bean", phone);
        starter.putExtra("extra_name", name);
        starter.putExtra("extra_type", type);
        context.startActivity(starter);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deleteFriend(ApiFriendDeleteResponse event) {
        // On success the screen closes; on failure the response message is shown and the screen
        // stays open.
        if (event.success()) {
            ToastUtils.showShort(activity, "删除成功");
            finish();
        } else {
            ToastUtils.showShort(activity, event.getMessage());
        }
    }

    @Override
    public void initData() {
        if (getIntent() != null) {
            phone = getIntent().getStringExtra("extra_bean");
            name = getIntent().getStringExtra("extra_name");
            type = getIntent().getIntExtra("extra_type", 0);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, LocationFragment.newInstance(phone, name, type)).commitAllowingStateLoss();
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In the child screens shown, RESULT_OK is only set when the friend stops sharing, so this
        // screen closes as well. All other results are ignored.
        if (requestCode == LocationActivity.requestCode && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sharingLocationEvent(SetSharingLocationMsg event) {
        // Unlike the child screens, this one only finishes and sets no result.
        if (event.getUserName().equals(phone)) {
            //停止共享位置
            if (sharingDialog == null || !sharingDialog.getDialog().isShowing()) {
                ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity, "共享位置提示", event.getUserName() + " 关闭了共享位置，您不能再查看该好友的位置信息。", "立即退出");
                builder.applyLocationStyle();
                builder.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onPositiveClick() {
                        finish();
                    }
                });
                sharingDialog = builder.show(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void updateRemark(ApiUpdateFriendRemarkResponse event) {
        if (event.success()) {
            // Keeps the field current, but the fragment created in initData still holds the value
            // it was given then.
            name = event.getRemark();
        }
    }
}
