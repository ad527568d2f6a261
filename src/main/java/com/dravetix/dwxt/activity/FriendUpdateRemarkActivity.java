/*
 * Screen for editing the remark shown for a followed user. It reads the user name, the current
 * remark and a map point from the intent, centres a Baidu map on that point, and sends the new
 * remark through FriendApi. The result comes back over EventBus as ApiUpdateFriendRemarkResponse,
 * so the screen registers in initData and unregisters in onDestroy. If that same user stops
 * sharing location, a dialog closes the screen with RESULT_OK.
 */
package com.dravetix.dwxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.activity.api.FriendApi;
import com.dravetix.dwxt.bean.SetSharingLocationMsg;
import com.dravetix.dwxt.dialog.ConfirmDialog;
import com.dravetix.dwxt.net.net.ApiUpdateFriendRemarkResponse;
import com.dravetix.dwxt.net.net.common.dto.UpdateFriendRemarkDto;
import com.dravetix.dwxt.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 修改好友名称备注界面
 */
public class FriendUpdateRemarkActivity extends BaseActivity {

    private TextView phoneView;
    private AppCompatEditText nameEdit;
    private String phone;

    private LatLng latLng;//地图坐标

    private ConfirmDialog sharingDialog;

    /**
     * Started for result with LocationActivity.requestCode, so the RESULT_OK set in
     * sharingLocationEvent also lets a LocationActivity caller finish. The extra keys must match
     * the ones read in initData.
     */
    public static void start(Activity activity, String userName, String remark, LatLng latLng) {
        Intent starter = new Intent(activity, FriendUpdateRemarkActivity.class);
        starter.putExtra("phone", userName);
        starter.putExtra("name", remark);
        starter.putExtra("latLng", latLng);
        activity.startActivityForResult(starter, LocationActivity.requestCode);
    }

    private void initMap() {
        MapView mMapView = findViewById(R.id.bmapView);
        BaiduMap mBaiduMap = mMapView.getMap();
        MapStatus.Builder builder = new MapStatus.Builder();
        // Zoom 17.8 is passed straight into the map status, and the move is animated rather than
        // jumped.
        builder.target(latLng).zoom(17.8f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        hideMapControls(mMapView);
    }

    /**
     * 隐藏地图的第二个子控件和缩放控件
     */
    private void hideMapControls(MapView mMapView) {
        View child = mMapView.getChildAt(1);
        // Only the child at index 1 is hidden, and only when it is an ImageView or ZoomControls.
        // INVISIBLE keeps its layout space.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mMapView.showZoomControls(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_setting;
    }

    @Override
    protected void initData() {
        // Registered before anything else, so a response to a later updateName call is received.
        // onDestroy unregisters before calling super.
        EventBus.getDefault().register(this);
        setTitle("修改备注");
        // This only sets the label. Submitting is wired to tvConfirm below, not to the right-text
        // view.
        setRightText("提交");

        phone = getIntent().getStringExtra("phone");
        String name = getIntent().getStringExtra("name");
        latLng = getIntent().getParcelableExtra("latLng");

        phoneView = findViewById(R.id.tvPhone);
        nameEdit = findViewById(R.id.etName);

        phoneView.setText("关注的人：" + phone);
        nameEdit.setText(name);

        // Both clicks go to onClick. This replaces the back listener set by BaseActivity, so back
        // here calls finish directly.
        findViewById(R.id.ivReturn).setOnClickListener(this);
        findViewById(R.id.tvConfirm).setOnClickListener(this);

        if (!TextUtils.isEmpty(phone)) {
            nameEdit.requestFocus();
        }
        initMap();
    }

    /**
     * 更新备注名
     */
    private void updateName() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showLong(this, "请输入姓名备注");
            return;
        }
        // Length counts Java chars after trimming, so a remark of five characters is rejected and
        // one of four is accepted.
        if (name.length() > 4) {
            ToastUtils.showLong(this, "姓名备注在四字以内");
            return;
        }
        // The outcome arrives in updateRemark through EventBus.
        FriendApi.updateFriendRemark(new UpdateFriendRemarkDto().setFriendRemark(name).setOtherUserName(phone));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivReturn:
                finish();
                break;
            case R.id.tvConfirm://修改
                updateName();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sharingLocationEvent(SetSharingLocationMsg event) {
        // Events for other users are ignored. The isShowing check stops repeated events from
        // stacking up dialogs.
        if (event.getUserName().equals(phone)) {
            //停止共享位置
            if (sharingDialog == null || !sharingDialog.getDialog().isShowing()) {
                ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity, "共享位置提示", event.getUserName() + "关闭了共享位置，您不能再查看该好友的位置信息。", "我知道了");
                builder.applyLocationStyle();
                builder.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onPositiveClick() {
                        // RESULT_OK tells the caller to close too;
                        // LocationActivity.onActivityResult finishes when it receives it.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                });
                sharingDialog = builder.show(false);
            }
        }
    }

    /**
     * 更新备注消息
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void updateRemark(ApiUpdateFriendRemarkResponse event) {
        // On failure the response message is shown and the screen stays open so the user can try
        // again.
        if (event.success()) {
            ToastUtils.showShort(activity, "修改成功");
            finish();
        } else {
            ToastUtils.showShort(activity, event.getMessage());
        }
    }
}
