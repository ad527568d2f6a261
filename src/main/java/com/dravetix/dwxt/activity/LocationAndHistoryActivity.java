/*
 * Shows one friend's live location or location history as two fragments sharing one container, and
 * switches between them when a LocationAndHistorySwitchEvent arrives on the event bus. initData
 * reads the user name, display name and type from the intent, sets the title, and wires the
 * header's right text to a manage dialog for editing the remark or deleting the friend. Results of
 * delete and remark-update requests come back as bus events: a successful delete finishes the
 * screen, and a successful update retitles it. The bus registration made in initData is paired
 * with the unregister in onDestroy.
 */
package com.dravetix.dwxt.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.activity.api.FriendApi;
import com.dravetix.dwxt.bean.SetSharingLocationMsg;
import com.dravetix.dwxt.bean.eventbus.LocationAndHistorySwitchEvent;
import com.dravetix.dwxt.dialog.ConfirmDialog;
import com.dravetix.dwxt.dialog.RemarkDialog;
import com.dravetix.dwxt.fragment.HistoryFragment;
import com.dravetix.dwxt.fragment.LocationFragment;
import com.dravetix.dwxt.net.net.ApiFriendDeleteResponse;
import com.dravetix.dwxt.net.net.ApiUpdateFriendRemarkResponse;
import com.dravetix.dwxt.net.net.common.dto.DeleteFriendDto;
import com.dravetix.dwxt.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 位置监测历史位置查看
 *
 */

public class LocationAndHistoryActivity extends BaseActivity {

    private int type;// 类型
    private String userName;
    private String displayName;
    private ConfirmDialog dialog;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private LocationFragment locationFragment;
    private HistoryFragment historyFragment;

    /**
     * -1 means no page has been chosen yet; onResume maps it to 0, the location page, and later
     * resumes restore whichever page was last selected.
     */
    private int currentPage = -1;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_location_and_history;
    }

    @Override
    public void initData() {
        if (getIntent() != null) {
            userName = getIntent().getStringExtra("extra_bean");
            displayName = getIntent().getStringExtra("extra_name");
            // Type 0 is the only value that gets the manage label below; any missing extra falls
            // back to 0.
            type = getIntent().getIntExtra("extra_type", 0);
        }

        // The placeholder name is checked again in showManageDialog so it never reaches the remark
        // editor as real text.
        if (displayName == null) {
            displayName = "还未命名";
        }

        setTitle(displayName + "  -  " + userName);

        if (0 == type) {
            setRightText("管理");
        }
        // The listener is attached for every type, but only type 0 gives the right text a label.
        findViewById(R.id.rightText).setOnClickListener(view -> showManageDialog(view));

        fragmentManager = getSupportFragmentManager();

        // Registered here and unregistered in onDestroy, so every subscriber method below lives
        // exactly as long as the activity.
        EventBus.getDefault().register(this);
    }

    /**
     * Each fragment is created and added on its first request and only shown after that, so its
     * state survives switching back and forth.
     */
    private void showFragment(int index) {
        fragmentTransaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有Fragment，防止有多个Fragment显示在界面上的情况
        hideFragments(fragmentTransaction);
        // An index other than 0 or 1 only hides both fragments and leaves the container empty.
        if (index == 0) {
            if (locationFragment == null) {
                locationFragment = LocationFragment.newInstance(userName, this.displayName, type);
                // LocationFragment的添加
                fragmentTransaction.add(R.id.fragment_container, locationFragment);
            } else {
                // 如果LocationFragment不为空，则直接将它显示出来
                fragmentTransaction.show(locationFragment);
            }
        } else if (index == 1) {
            if (historyFragment == null) {
                historyFragment = HistoryFragment.newInstance(userName, displayName, type);
                // HistoryFragment的添加
                fragmentTransaction.add(R.id.fragment_container, historyFragment);
            } else {
                // 如果HistoryFragment不为空，则直接将它显示出来
                fragmentTransaction.show(historyFragment);
            }
        }

        //这里没用commit()，因为它不能在onSaveInstanceState调用之后，报错：IllegalStateException
        fragmentTransaction.commitAllowingStateLoss();
        hideKeyboard();
    }

    /**
     * 隐藏掉所有的Fragment,以便于切换页面时，错乱
     */
    private void hideFragments(FragmentTransaction transaction) {
        // 如果不为空，就先隐藏起来
        if (null != locationFragment)
            transaction.hide(locationFragment);
        if (null != historyFragment)
            transaction.hide(historyFragment);
    }

    private void showManageDialog(View v) {
        // Passes an empty remark when the title still holds the placeholder, so the editor starts
        // blank.
        RemarkDialog dialog = new RemarkDialog(activity, userName, displayName != null && !displayName.equals("还未命名") ? displayName : "");
        dialog.setListener(new RemarkDialog.RemarkDialogListener() {
            @Override
            public void onEditRemark() {
                FriendUpdateRemarkActivity.start(activity, userName, displayName, locationFragment.latLng);
            }

            @Override
            public void onDelete() {
                ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity, "提示", "是否删除该朋友？\n删除后将无法监测他的数据！", "是");
                builder.setNegativeText("否");
                builder.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The outcome is not handled here; it arrives later as an
                        // ApiFriendDeleteResponse in deleteFriend.
                        FriendApi.deleteFriend(new DeleteFriendDto().setOtherUserName(userName));
                    }
                });
                builder.show(false);
            }

        });
        dialog.show();
    }

    /**
     * 切换显示的fragment并记录当前页
     */
    private void selectPage(int index) {
        showFragment(index);
        // Recorded after the switch so that onResume can reopen the same page, for example the
        // history page after returning from another screen.
        currentPage = index;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deleteFriend(ApiFriendDeleteResponse response) {
        if (response.success()) {
            ToastUtils.show(activity, "删除成功");
            finish();
        } else {
            ToastUtils.show(activity, response.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void locationAndHistorySwitch(LocationAndHistorySwitchEvent locationAndHistorySwitchEvent) {
        // Any type other than 0 selects the history page.
        if (locationAndHistorySwitchEvent.getType() == 0) {
            selectPage(0);
        } else {
            selectPage(1);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the fragment references so that a recreated activity builds fresh fragments
        // instead of showing stale ones.
        locationFragment = null;
        historyFragment = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        selectPage(currentPage == -1 ? 0 : currentPage);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sharingLocationEvent(SetSharingLocationMsg setSharingLocationMsg) {
        // Messages about other users are ignored.
        if (setSharingLocationMsg.getUserName().equals(userName)) {
            // The dialog field prevents stacking: a new prompt is built only when none has been
            // shown yet or the previous one is no longer showing.
            if (dialog == null || !dialog.getDialog().isShowing()) {
                ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity, "共享位置提示", setSharingLocationMsg.getUserName() + " 关闭了共享位置，您不能再查看该好友的位置信息。", "立即退出");
                builder.hideNegativeButton();
                builder.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        LocationAndHistoryActivity.this.finish();
                    }
                });
                dialog = builder.show(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void updateRemark(ApiUpdateFriendRemarkResponse response) {
        if (response.success()) {
            // Storing the new remark also changes what a later manage dialog prefills.
            displayName = response.getRemark();
            setTitle(displayName + "  -  " + userName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result from LocationActivity's request closes this screen as well.
        if (requestCode == LocationActivity.requestCode && resultCode == RESULT_OK) {
            finish();
        }
    }
}
