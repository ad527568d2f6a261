/*
 * Hosts the main screen: a bottom menu of four tabs whose pages are created lazily and swapped by
 * hiding and showing fragments, plus handlers for the account and settings actions whose clicks
 * reach onClick. onCreate registers with EventBus, copies the custom map style, starts location,
 * begins paging through pending friend requests and binds the menu; each onResume then reselects
 * the saved tab. Friend requests arrive page by page through requestListEvent and are answered one
 * dialog at a time. Account deletion runs on a worker thread and returns to the UI thread before
 * logout() clears local state and opens the login screen.
 */
package com.dravetix.dwxt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.activity.AboutActivity;
import com.dravetix.dwxt.activity.BaseActivity;
import com.dravetix.dwxt.activity.FeedbackActivity;
import com.dravetix.dwxt.activity.LoginActivity;
import com.dravetix.dwxt.activity.ProtocolActivity;
import com.dravetix.dwxt.activity.ShareActivity;
import com.dravetix.dwxt.activity.api.FriendApi;
import com.dravetix.dwxt.bean.JPushBean;
import com.dravetix.dwxt.bean.eventbus.GetRequestAddFriendListEvent;
import com.dravetix.dwxt.bean.eventbus.MenuEvent;
import com.dravetix.dwxt.bean.eventbus.TokenEvent;
import com.dravetix.dwxt.dialog.ConfirmDialog;
import com.dravetix.dwxt.dialog.DeleteAccountDialog;
import com.dravetix.dwxt.dialog.FriendRequestDialog;
import com.dravetix.dwxt.dialog.LogoutDialog;
import com.dravetix.dwxt.fragment.CompassFragment;
import com.dravetix.dwxt.fragment.FriendFragment;
import com.dravetix.dwxt.fragment.HomeFragment;
import com.dravetix.dwxt.fragment.SettingFragment;
import com.dravetix.dwxt.net.net.ApiResponse;
import com.dravetix.dwxt.net.net.CacheUtils;
import com.dravetix.dwxt.net.net.HttpUtils;
import com.dravetix.dwxt.net.net.common.CommonApiService;
import com.dravetix.dwxt.net.net.common.dto.DeleteUserBySelfDto;
import com.dravetix.dwxt.net.net.common.dto.FriendListDto;
import com.dravetix.dwxt.net.net.common.dto.ProcessRequestFriendDto;
import com.dravetix.dwxt.store.LocalLocationStore;
import com.dravetix.dwxt.util.SharePreferenceUtils;
import com.dravetix.dwxt.util.ToastUtils;
import com.dravetix.dwxt.util.location.LocationHelper;
import com.dravetix.dwxt.util.listener.LocationListenerManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 */
public class MainActivity extends BaseActivity {
    private ImageView meMenuIcon;
    private TextView homeMenuText;
    private TextView friendMenuText;
    private TextView gpsMenuText;
    private TextView meMenuText;
    private CompassFragment compassFragment;
    private SettingFragment settingFragment;
    /**
     * Zero-based page of friend requests to fetch next; it only grows while requestListEvent sees
     * more pages remaining.
     */
    private int pageIndex = 0;
    /**
     * Position in requestFriendList of the request whose dialog is showing or due next; it
     * advances after each answer and over already-handled names.
     */
    private int requestIndex = 0;
    // 好友请求列表
    private List<JPushBean> requestFriendList = new ArrayList<>();
    // 已处理用户名称列表
    private List<String> handledUserNameList = new ArrayList<>();
    private HomeFragment homeFragment;
    private FriendFragment friendFragment;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private View homeMenu;
    private View friendMenu;
    private View gpsMenu;
    private View meMenu;
    private ImageView homeMenuIcon;
    private ImageView friendMenuIcon;
    private ImageView gpsMenuIcon;

    /**
     * Order matters: the index of each title is the index highlightMenu uses and the value
     * currentTabIndex stores, and each string must match a case in showFragment.
     */
    private String[] tabTitles = new String[]{"定位", "朋友", "指南针", "我的"};
    /**
     * -1 means no tab has been chosen yet; showCurrentTab maps it to 0 on the first onResume.
     */
    private int currentTabIndex = -1;

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before loadFriendList so that requestListEvent, which drives the
        // paging, is subscribed before any result can be posted.
        EventBus.getDefault().register(this);
        // 复制并设置个性化地图样式
        copyMapStyleConfig(this, "custom_map_config.json");

        // 检查是否已添加微信支付回调页面
        checkWxPayEntry();

        LocationHelper.start(getApplicationContext());

        // Fetches page 0 here; later pages are chained from requestListEvent.
        loadFriendList();

        // Also captures the fragment manager that showFragment needs, so it must run before the
        // first selectTab, which happens in onResume.
        initMenuViews();
    }


    private void initMenuViews() {
        fragmentManager = getSupportFragmentManager();

        homeMenu = findViewById(R.id.menu_home);
        friendMenu = findViewById(R.id.menu_friend);
        gpsMenu = findViewById(R.id.menu_gps);
        meMenu = findViewById(R.id.menu_me);

        homeMenuIcon = findViewById(R.id.iv_menu_home);
        friendMenuIcon = findViewById(R.id.iv_menu_friend);
        gpsMenuIcon = findViewById(R.id.iv_menu_gps);
        meMenuIcon = findViewById(R.id.iv_menu_me);

        homeMenuText = findViewById(R.id.tv_menu_home);
        friendMenuText = findViewById(R.id.tv_menu_friend);
        gpsMenuText = findViewById(R.id.tv_menu_gps);
        meMenuText = findViewById(R.id.tv_menu_me);

        homeMenu.setOnClickListener(this);
        friendMenu.setOnClickListener(this);
        gpsMenu.setOnClickListener(this);
        meMenu.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void menuEvent(MenuEvent event) {
        // The event carries a tab title, which selectTab matches against tabTitles.
        selectTab(event.getIndex());
    }

    @Override
    protected void onDestroy() {
        LocationListenerManager.getInstance().removeListener(this);
        // Without unregistering, EventBus would keep delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
        homeFragment = null;
        friendFragment = null;
        compassFragment = null;
        settingFragment = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this, "后台运行", Toast.LENGTH_SHORT).show();
        // The activity is not finished; the task goes to the background and keeps its state, so
        // the next return resumes the same tab.
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.menu_home:
                selectTab(tabTitles[0]);
                break;
            case R.id.menu_friend:
                // The friend and compass tabs open only from the callback, so they appear only
                // after HomeFragment grants location access.
                homeFragment.runWithLocationPermission(() -> showFriendTab());
                break;
            case R.id.menu_gps:
                homeFragment.runWithLocationPermission(() -> showCompassTab());
                break;
            case R.id.menu_me:
                selectTab("我的");
                break;
            case R.id.tvDeleteAccount:
                // Account deletion is a two-step flow: this warning dialog, then
                // DeleteAccountDialog collects a name, which deleteAccountAsync sends on a worker
                // thread; handleDeleteAccountResult logs out only on success.
                ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(
                        activity,
                        "注销账号",
                        "注销账号后，账号信息将被永久删除，不能恢复，请您谨慎操作！",
                        "立即注销");
                builder.setNegativeText("取消注销");
                builder.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        DeleteAccountDialog deleteAccountDialog = new DeleteAccountDialog(activity);
                        deleteAccountDialog.setOnConfirmListener((name, dialog) -> confirmDelete(name, dialog));
                        deleteAccountDialog.show();
                    }

                    private void confirmDelete(String name, DeleteAccountDialog dialog) {
                        deleteAccountAsync(name, dialog);
                    }
                });

                builder.show(false);
                break;
            case R.id.tvLogout:
                showLogoutDialog();
                break;
            case R.id.privacyRelative:
                ProtocolActivity.start(activity, 1);
                break;
            case R.id.protocolRelative:
                ProtocolActivity.start(activity, 0);
                break;
            case R.id.share:
                startActivity(new Intent(activity, ShareActivity.class));
                break;
            case R.id.feedback:
                startActivity(new Intent(activity, FeedbackActivity.class));
                break;
            case R.id.about:
                startActivity(new Intent(activity, AboutActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Finds the tag's position by linear search, e.g. the third title gives index 2; a tag outside
     * the array leaves index at 4, so no menu entry is highlighted and no case in showFragment
     * matches.
     */
    private void selectTab(String tag) {
        int index = 0;
        for (String s : tabTitles) {
            if (s.equals(tag)) {
                break;
            }
            index++;
        }
        highlightMenu(index);
        showFragment(tag);
        // Stored last so that onResume, through showCurrentTab, restores this tab.
        currentTabIndex = index;
    }

    private void highlightMenu(int selectIndex) {
        // Resetting all four first leaves exactly one entry in the selected style after the switch
        // below.
        resetMenuIcons();
        switch (selectIndex) {
            case 0:
                // 首页
                homeMenuIcon.setImageResource(R.drawable.ic_menu11);
                homeMenuText.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                // 好友
                friendMenuIcon.setImageResource(R.drawable.ic_menu21);
                friendMenuText.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                // 指南针
                gpsMenuIcon.setImageResource(R.drawable.ic_menu31);
                gpsMenuText.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                // 我的
                meMenuIcon.setImageResource(R.drawable.ic_menu41);
                meMenuText.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    private void resetMenuIcons() {
        homeMenuIcon.setImageResource(R.drawable.ic_menu1);
        // Unselected entries share this grey text color and the plain icon variants.
        homeMenuText.setTextColor(Color.parseColor("#8F9190"));
        friendMenuIcon.setImageResource(R.drawable.ic_menu2);
        friendMenuText.setTextColor(Color.parseColor("#8F9190"));
        gpsMenuIcon.setImageResource(R.drawable.ic_menu3);
        gpsMenuText.setTextColor(Color.parseColor("#8F9190"));
        meMenuIcon.setImageResource(R.drawable.ic_menu4);
        meMenuText.setTextColor(Color.parseColor("#8F9190"));
    }

    private void loadFriendList() {
        FriendListDto dto = new FriendListDto();
        // pageIndex is read at call time, so requestListEvent increments it before calling again.
        dto.setPageIndex(pageIndex);
        FriendApi.getRequestFriendList(dto);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(GetRequestAddFriendListEvent event) {
        if (event == null) {
            return;
        }
        List<JPushBean> list = event.getjPushBeanList();
        if (list == null) {
            return;
        }
        // Entries accumulate across pages, so the dialog queue covers every fetched page.
        requestFriendList.addAll(list);
        // While pages remain, the next one is fetched; after the last, the dialogs start over
        // what has been gathered.
        if (pageIndex < event.getTotalPage() - 1) {
            pageIndex++;
            loadFriendList();
        } else {
            processNextRequest();
        }
    }

    private void processNextRequest() {
        // Same as requestIndex < size; once the index passes the end, nothing more is shown.
        if (requestFriendList.size() - 1 >= requestIndex) {
            JPushBean jPushBean = requestFriendList.get(requestIndex);
            // Skipping names already answered shows each user once: for requests from a, b, a the
            // dialogs are a, then b, and the second a is skipped. Each skip recurses once.
            if (handledUserNameList.contains(jPushBean.getUserName())) {
                // 请求处理过了，取下一个
                requestIndex++;
                processNextRequest();
            } else {
                showFriendRequestDialog(jPushBean);
            }
        }
    }

    protected void showFriendRequestDialog(final JPushBean jPushBean) {
        FriendRequestDialog friendRequestDialog = new FriendRequestDialog(activity, "请求添加关注", jPushBean.getUserName() + " 正在请求关注你", "同意", "拒绝");
        // Not cancelable, so the queue only moves on through agree or refuse.
        friendRequestDialog.setCancelable(false);
        friendRequestDialog.setAutoDismiss(true);
        friendRequestDialog.setListener(new FriendRequestDialog.FriendRequestListener() {
            @Override
            public void onRefuse(FriendRequestDialog dialog) {
                ProcessRequestFriendDto dto = new ProcessRequestFriendDto();
                dto.setRequestId(jPushBean.getId());
                dto.setAccept(false);
                FriendApi.processRequestFriend(dto);
                // Index and handled-name list are updated before processNextRequest, so the next
                // call moves past this request and skips later ones from the same user.
                requestIndex++;
                handledUserNameList.add(jPushBean.getUserName());
                processNextRequest();
            }

            @Override
            public void onClose(FriendRequestDialog dialog) {

            }

            @Override
            public void onAgree(FriendRequestDialog dialog) {
                ProcessRequestFriendDto dto = new ProcessRequestFriendDto();
                dto.setRequestId(jPushBean.getId());
                dto.setAccept(true);
                FriendApi.processRequestFriend(dto);
                requestIndex++;
                handledUserNameList.add(jPushBean.getUserName());
                processNextRequest();
            }
        });
        friendRequestDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void tokenEvent(TokenEvent event) {
        // Only a toast; no logout or navigation happens here.
        Toast.makeText(this, "登录失效，请退出重新登录！", Toast.LENGTH_SHORT).show();
    }

    private void showFriendTab() {
        selectTab("朋友");
    }

    private void showCompassTab() {
        selectTab("指南针");
    }

    private void showFragment(String tabTitle) {
        // A fresh transaction per switch: hide every existing page, then add the chosen one on
        // first use or show it again, so exactly one page is visible and pages keep their state
        // between switches.
        fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragments(fragmentTransaction);
        // The activity title follows the tab title.
        setTitle(tabTitle);
        switch (tabTitle) {
            case "定位":
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    fragmentTransaction.add(R.id.fragment_container, homeFragment);
                } else {
                    fragmentTransaction.show(homeFragment);
                }
                break;
            case "朋友":
                if (friendFragment == null) {
                    friendFragment = new FriendFragment();
                    fragmentTransaction.add(R.id.fragment_container, friendFragment);
                } else {
                    fragmentTransaction.show(friendFragment);
                }
                break;
            case "指南针":
                if (compassFragment == null) {
                    compassFragment = new CompassFragment();
                    fragmentTransaction.add(R.id.fragment_container, compassFragment);
                } else {
                    fragmentTransaction.show(compassFragment);
                }
                break;
            case "我的":
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                    fragmentTransaction.add(R.id.fragment_container, settingFragment);
                } else {
                    fragmentTransaction.show(settingFragment);
                }
                break;
        }

        // Allows committing after the activity state was saved, as can happen when a switch comes
        // from an event, at the cost that this change may be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();

        refreshView();
    }

    /**
     * A tab switch leaves no soft keyboard open over the newly shown page.
     */
    private void refreshView() {
        hideKeyboard();
    }

    private void hideAllFragments(FragmentTransaction fragmentTransaction) {
        // Null checks are needed because pages are created only on first selection and cleared in
        // onDestroy.
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }
        if (friendFragment != null) {
            fragmentTransaction.hide(friendFragment);
        }
        if (compassFragment != null) {
            fragmentTransaction.hide(compassFragment);
        }
        if (settingFragment != null) {
            fragmentTransaction.hide(settingFragment);
        }
    }

    private void checkWxPayEntry() {
        try {
            // Class.forName throws when the payment callback activity is absent from this package,
            // and the catch then shows a message dialog.
            Class.forName(getPackageName() + ".wxapi.WXPayEntryActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage("还未添加微信支付WXPayEntryActivity")
                    .create();
            // The dialog is not dismissed by touching outside it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void copyMapStyleConfig(Context context, String strFileName) {
        InputStream is = null;
        FileOutputStream fs = null;
        String path = null;
        try {
            is = context.getAssets().open("customConfigDir/" + strFileName);
            // The whole asset is read into one buffer sized by available(), then written to
            // internal storage.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);

            File file = null;
            path = context.getFilesDir().getAbsolutePath();

            file = new File(path + "/" + strFileName);
            // An existing copy is deleted first so each launch writes the current asset content.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fs = new FileOutputStream(file);
            fs.write(buffer);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Runs after the copy attempt, pointing the map at the copied file in the app's files
        // directory.
        MapView.setCustomMapStylePath(path + "/" + strFileName);
    }

    private void handleDeleteAccountResult(ApiResponse apiResponse, DeleteAccountDialog dialog) {
        String defaultMsg = "请求失败，请重试";
        // A null response and an error without a message both show defaultMsg.
        if (apiResponse == null) {
            ToastUtils.show(activity, defaultMsg, Toast.LENGTH_SHORT);
            return;
        }
        if (!apiResponse.success()) {
            String msg = apiResponse.getMessage();
            if (TextUtils.isEmpty(msg)) {
                msg = defaultMsg;
            }
            ToastUtils.show(activity, msg, Toast.LENGTH_SHORT);
            // On failure the dialog stays open, so the name can be submitted again.
            return;
        }

        ToastUtils.show(activity, "注销成功，该账号已永久删除！");
        // Only on success is the dialog dismissed before logout clears the local session.
        dialog.dismiss();

        logout();
    }


    private void showLogoutDialog() {
        LogoutDialog logoutDialog = new LogoutDialog(this.activity);
        logoutDialog.setOnLogoutListener(() -> MainActivity.this.logout());
        logoutDialog.show();
    }

    private void logout() {
        MapView.setMapCustomEnable(false);
        // Tracked activities are finished before the login screen starts at the end, so that
        // screen is not among them.
        MyApplication.finishAllActivities();
        // Credentials, stored location, the SOS flag and save_time are reset so the next user
        // starts without this account's data.
        CacheUtils.setUserNamePassword("", "");
        LocalLocationStore store = new LocalLocationStore(activity);
        store.setLatitude(0d);
        store.setLongitude(0d);
        store.setAddress("");
        SharePreferenceUtils.put("is_sos", false);
        SharePreferenceUtils.remove("save_time");
        startActivity(new Intent(activity, LoginActivity.class));
    }

    private void deleteAccountAsync(String name, DeleteAccountDialog dialog) {
        // The service call below blocks until the server answers, so it runs off the main thread.
        new Thread(() -> deleteAccount(name, dialog))
                .start();
    }

    private void deleteAccount(String name, DeleteAccountDialog dialog) {
        DeleteUserBySelfDto dto = new DeleteUserBySelfDto(name);
        ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                .deleteUserBySelf(dto);

        // 切换到主线程
        this.runOnUiThread(() -> handleDeleteAccountResult(response, dialog));
    }

    private void showCurrentTab() {
        // -1 only before the first selection; it becomes 0, the first tab.
        if (currentTabIndex == -1) {
            // 默认首页
            currentTabIndex = 0;
        }
        selectTab(tabTitles[currentTabIndex]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reselects the saved tab, which redoes the highlight and the fragment
        // transaction and hides the keyboard.
        showCurrentTab();
    }
}
