/*
 * Shows the user's account page: name, app icon, VIP status, a location-sharing switch and entries
 * to other screens. The sharing state is fetched from the server on a background thread, and the
 * switch shows it once the result is back on the UI thread. Tapping the switch sends the opposite
 * state, asking first when sharing would be turned off, and flips the local flag only after the
 * server reports success. Logout clears the cached credentials, the stored location and two
 * preference keys, then opens the login screen. Account deletion chains two dialogs before a
 * server call that ends in logout. A successful PayResultEvent refreshes the VIP label.
 */
package com.dravetix.dwxt.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.MyApplication;
import com.dravetix.dwxt.activity.AboutActivity;
import com.dravetix.dwxt.activity.FeedbackActivity;
import com.dravetix.dwxt.activity.LoginActivity;
import com.dravetix.dwxt.activity.ProtocolActivity;
import com.dravetix.dwxt.activity.ShareActivity;
import com.dravetix.dwxt.bean.eventbus.PayResultEvent;
import com.dravetix.dwxt.dialog.ConfirmDialog;
import com.dravetix.dwxt.dialog.DeleteAccountDialog;
import com.dravetix.dwxt.help.VipHelper;
import com.dravetix.dwxt.store.LocalLocationStore;
import com.dravetix.dwxt.net.net.ApiResponse;
import com.dravetix.dwxt.net.net.CacheUtils;
import com.dravetix.dwxt.net.net.DataResponse;
import com.dravetix.dwxt.net.net.HttpUtils;
import com.dravetix.dwxt.net.net.common.CommonApiService;
import com.dravetix.dwxt.net.net.common.dto.DeleteUserBySelfDto;
import com.dravetix.dwxt.net.net.common.dto.IsUserLocationSharedDto;
import com.dravetix.dwxt.net.net.common.dto.SetSharingLocationDto;
import com.dravetix.dwxt.net.net.constants.FeatureEnum;
import com.dravetix.dwxt.util.SharePreferenceUtils;
import com.dravetix.dwxt.util.ViewUtils;
import com.dravetix.dwxt.util.ToastUtils;
import com.dravetix.dwxt.util.ShortToast;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 个人中心
 */
public class SettingFragment extends BaseFragment {

    private ImageView trackSwitchView;
    private TextView locationStatusView;
    private TextView feedbackView;
    private TextView safeSettingView;
    private TextView protocolView;
    private TextView privacyView;
    private TextView aboutView;
    private TextView shareAppView;
    private TextView logoutView;
    private TextView deleteAccountView;
    private TextView userStateView;
    /**
     * Local copy of the server's sharing flag; it decides the switch image, the status text and
     * whether a tap asks for confirmation.
     */
    private boolean sharingEnabled;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        initViews(view);
        // Starts an asynchronous fetch; the switch reflects the server value only after the reply
        // arrives.
        loadSharingStatus();
        registerEventBus();
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void initViews(View view) {
        ImageView iconView = view.findViewById(R.id.ivIcon);
        // Uses the app's own launcher icon, read from the package info.
        iconView.setImageResource(ViewUtils.getPackageInfo().applicationInfo.icon);

        // 用户名
        TextView userNameView = view.findViewById(R.id.tvUserName);
        userNameView.setText(CacheUtils.getLoginData().getUserName());
        ViewUtils.setTextStyle(userNameView);
        userStateView = view.findViewById(R.id.tvUserState);
        // userStateView must be assigned before this call, which writes to it.
        refreshUserState();

        trackSwitchView = view.findViewById(R.id.ivTrackSwitch);
        locationStatusView = view.findViewById(R.id.tvLocationStatus);
        feedbackView = view.findViewById(R.id.feedback);
        safeSettingView = view.findViewById(R.id.safeSetting);
        protocolView = view.findViewById(R.id.protocolRelative);
        privacyView = view.findViewById(R.id.privacyRelative);
        aboutView = view.findViewById(R.id.about);
        shareAppView = view.findViewById(R.id.shareApp);
        logoutView = view.findViewById(R.id.tvLogout);
        deleteAccountView = view.findViewById(R.id.tvDeleteAccount);

        trackSwitchView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        safeSettingView.setOnClickListener(this);
        protocolView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        shareAppView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        deleteAccountView.setOnClickListener(this);

    }

    private void refreshUserState() {
        // 判断VIP
        boolean vip = VipHelper.isVip() && CacheUtils.canUse(FeatureEnum.LOCATION);
        userStateView.setText(vip ? "VIP用户" : "普通用户");
        userStateView.setTextColor(Color.parseColor(vip ? "#F4C31F" : "#8F9190"));
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the ids below are dispatched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.feedback: // 反馈
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.protocolRelative: // 用户服务协议
                ProtocolActivity.start(context, 0);
                break;
            case R.id.privacyRelative: // 隐私协议
                ProtocolActivity.start(context, 1);
                break;
            case R.id.about: // 关于
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.shareApp:
                startActivity(new Intent(context, ShareActivity.class));
                break;
            case R.id.tvLogout:
                confirmLogout();
                break;
            case R.id.tvDeleteAccount:
                confirmDeleteAccount();
                break;
            case R.id.ivTrackSwitch:
                // Turning sharing off needs confirmation, while turning it on is sent at once.
                if (sharingEnabled) {
                    ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context, "温馨提示", "是否关闭位置数据？\n关闭后，你的好友将不能查看你的位置信息", "是");
                    builder.setNegativeText("否");
                    builder.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            setLocationSharing(false);
                        }
                    });
                    builder.show(true);
                } else {
                    setLocationSharing(true);
                }
                break;
            default:
                break;
        }
    }

    // 加载设置状态
    private void loadSharingStatus() {
        showLoading();
        // 从服务器获取
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonApiService userService = HttpUtils.getInstance().getService(CommonApiService.class);
                IsUserLocationSharedDto isUserLocationSharedDto = new IsUserLocationSharedDto(CacheUtils.getLoginData().getUserName());
                DataResponse<Boolean> response = userService.isUserLocationShared(isUserLocationSharedDto);
                runOnUiThread(() -> {
                    hideLoading();
                    // A null response is treated as a failed request, and sharingEnabled keeps its
                    // old value.
                    if (response == null) {
                        ShortToast.show("请求失败，请重试");
                        return;
                    }
                    if (!response.success()) {
                        ShortToast.show(response.getMessage());
                        return;
                    }
                    // The data must be a non-null Boolean, since it is unboxed.
                    sharingEnabled = response.getData();
                    refreshSwitchState();
                });
            }
        }).start();
    }

    // 是否开启位置共享
    private void setLocationSharing(boolean enable) {
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonApiService userService = HttpUtils.getInstance().getService(CommonApiService.class);
                // The requested state is sent to the server.
                SetSharingLocationDto setSharingLocationDto = new SetSharingLocationDto(enable);
                ApiResponse response = userService.setShareMyLocation(setSharingLocationDto);
                runOnUiThread(() -> {
                    hideLoading();
                    if (response == null) {
                        ShortToast.show("请求失败，请重试");
                        return;
                    }
                    if (!response.success()) {
                        ShortToast.show(response.getMessage());
                        return;
                    }
                    // Toggles rather than storing the argument; for example, with sharingEnabled
                    // true, confirming sends false and on success flips the flag to false.
                    sharingEnabled = !sharingEnabled;
                    refreshSwitchState();
                });
            }
        }).start();
    }

    // 刷新开关状态
    private void refreshSwitchState() {
        trackSwitchView.setImageResource(sharingEnabled ? R.drawable.ic_switch_check : R.drawable.ic_switch_default);
        locationStatusView.setText(sharingEnabled ? "（位置可被查看）" : "（位置不被查看）");
    }

    // 确认退出登录
    private void confirmLogout() {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context, "温馨提示", "是否退出登录？", "是");
        builder.setNegativeText("否");
        builder.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                logout();
            }
        });
        builder.show(true);
    }


    // 退出登录
    private void logout() {
        // Resets Baidu's global custom map setting before the session ends.
        MapView.setMapCustomEnable(false);
        MyApplication.finishAllActivities();// 结束所有Activity
        // Blanks the cached user name and password.
        CacheUtils.setUserNamePassword("", "");
        LocalLocationStore store = new LocalLocationStore(context);
        // Zeroes the stored location that LocationFragment falls back to, so the next user does
        // not inherit it.
        store.setLatitude(0d);
        store.setLongitude(0d);
        store.setAddress("");
        // Resets the is_sos flag and removes the save_time key.
        SharePreferenceUtils.put("is_sos", false);
        SharePreferenceUtils.remove("save_time");
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
    }

    // 确认注销
    private void confirmDeleteAccount() {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context, "温馨提示", "账号注销后，该账号的所有相关信息将被删除，不能再恢复，请您严谨操作！", "注销");
        builder.setNegativeText("取消");
        builder.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                DeleteAccountDialog deleteAccountDialog = new DeleteAccountDialog(context);
                // The dialog passes back the entered phone number and itself, so deleteAccount can
                // close it only after success.
                deleteAccountDialog.setListener((phone, dialog) -> {
                    deleteAccount(phone, dialog);
                });
                deleteAccountDialog.show();
            }
        });
        builder.show(false);
    }

    // 删除账号
    private void deleteAccount(String phone, DeleteAccountDialog dialog) {
        // Unlike the sharing calls, no loading state is shown while this request runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonApiService userService = HttpUtils.getInstance().getService(CommonApiService.class);
                DeleteUserBySelfDto deleteUserBySelfDto = new DeleteUserBySelfDto(phone);
                ApiResponse response = userService.deleteUserBySelf(deleteUserBySelfDto);
                runOnUiThread(() -> {
                    if (response == null) {
                        ToastUtils.showToastWithDuration(context, "请求失败，请重试", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (!response.success()) {
                        // An empty server message is replaced by the generic retry text; the
                        // message itself must not be null, since equals is called on it.
                        ToastUtils.showToastWithDuration(context, response.getMessage().equals("") ? "请求失败，请重试" : response.getMessage(), Toast.LENGTH_SHORT);
                        return;
                    }
                    ToastUtils.showToast(context, "注销成功，该账号已永久删除！");
                    // The dialog is dismissed before logout clears the session.
                    dialog.dismiss();
                    logout();
                });
            }
        }).start();
    }

    /**
     * 支付结果事件
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payResultEvent(PayResultEvent event) {
        // Only a non-null event that reports success refreshes the VIP label.
        if (event != null && event.isSucces()) {
            refreshUserState();
        }
    }
}
