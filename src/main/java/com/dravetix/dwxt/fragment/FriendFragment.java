/*
 * Shows the user's friends in a paged, pull-to-refresh list over a map centred on the stored
 * location, and lets the user request a friend's location. List pages are requested through
 * FriendApi, and each result arrives on the EventBus as a PagedList, so pageIndex and loadMode
 * must still describe that request when it comes back. Locating by phone number goes through an
 * optional tip dialog, input checks and a VIP check to queryIsFriend, and requestFriend handles
 * the reply. Tapping a listed friend first checks on a background thread whether that friend
 * shares location, then shows the request dialog on the UI thread. The EventBus is registered in
 * onCreateView and unregistered in onDestroy, which also destroys the map view.
 */
package com.dravetix.dwxt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.beidouzhixun.dingwei.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.dravetix.dwxt.activity.AddFriendActivity;
import com.dravetix.dwxt.activity.LocationActivity;
import com.dravetix.dwxt.activity.PayActivity;
import com.dravetix.dwxt.activity.api.FriendApi;
import com.dravetix.dwxt.activity.api.LocationApiCalls;
import com.dravetix.dwxt.adapter.FriendAdapter;
import com.dravetix.dwxt.bean.eventbus.ProcessRequestFriendEvent;
import com.dravetix.dwxt.bean.eventbus.RequestFriendEvent;
import com.dravetix.dwxt.bean.eventbus.RequestLocationEvent;
import com.dravetix.dwxt.dialog.ConfirmDialog;
import com.dravetix.dwxt.store.LocalLocationStore;
import com.dravetix.dwxt.net.net.ApiFriendDeleteResponse;
import com.dravetix.dwxt.net.net.ApiQueryIsFriendResponse;
import com.dravetix.dwxt.net.net.ApiUpdateFriendRemarkResponse;
import com.dravetix.dwxt.net.net.CacheUtils;
import com.dravetix.dwxt.net.net.DataResponse;
import com.dravetix.dwxt.net.net.HttpUtils;
import com.dravetix.dwxt.net.net.PagedList;
import com.dravetix.dwxt.net.net.common.CommonApiService;
import com.dravetix.dwxt.net.net.common.dto.FriendListDto;
import com.dravetix.dwxt.net.net.common.dto.IsUserLocationSharedDto;
import com.dravetix.dwxt.net.net.common.dto.RequestFriendDto;
import com.dravetix.dwxt.net.net.common.vo.UserVO;
import com.dravetix.dwxt.util.SharePreferenceUtils;
import com.dravetix.dwxt.util.UserStateUtils;
import com.dravetix.dwxt.util.ViewUtils;
import com.dravetix.dwxt.util.ToastUtils;
import com.dravetix.dwxt.util.ShortToast;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Objects;

public class FriendFragment extends BaseFragment implements View.OnClickListener,
        OnRefreshListener, OnLoadMoreListener {
    private EditText phoneEdit;
    private RecyclerView recyclerView;
    private LinearLayout addContainer;
    private SmartRefreshLayout refreshLayout;
    private FriendAdapter adapter;
    /**
     * Zero-based page last requested. It is reset to 0 on refresh and raised by one on each
     * load-more.
     */
    private int pageIndex = 0;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOAD_MORE = 1;
    /**
     * Tells friendEventBus whether to replace the list or append to it. It is set just before each
     * request.
     */
    private int loadMode = MODE_REFRESH;
    private View experienceLayout;
    /**
     * Number last entered for locating. The dialogs opened from the requestFriend reply read it
     * from here.
     */
    private String phoneNumber;
    private TextureMapView mapView;

    private interface AddFriendTipCallback {
        void onConfirm();
    }

    private interface LocationShareCallback {
        void onShareAllowed();
    }

    /**
     * Subscribes to the bus before the first page is requested, so the reply to loadFriendList is
     * not missed.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        registerEventBus();
        initViews(view);
        initMap(view);
        loadFriendList();
        return view;
    }

    private void initMap(View view) {
        LocalLocationStore localLocationStore = new LocalLocationStore(context);
        LatLng latLng = new LatLng(localLocationStore.getLatitude(), localLocationStore.getLongitude());
        mapView = view.findViewById(R.id.bmapView);
        BaiduMap baiduMap = mapView.getMap();
        MapStatus.Builder builder = new MapStatus.Builder();
        // Centres the map on the stored coordinates at zoom 17.8. Those coordinates are read once
        // when the view is created.
        builder.target(latLng).zoom(17.8f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        hideZoomControls(mapView);
    }

    public void initViews(View view) {
        ImageView logo = view.findViewById(R.id.ivIcon);
        logo.setImageResource(Objects.requireNonNull(ViewUtils.getPackageInfo()).applicationInfo.icon);
        experienceLayout = view.findViewById(R.id.llExperienceLayout);
        phoneEdit = view.findViewById(R.id.etPhone);
        recyclerView = view.findViewById(R.id.recycler);
        addContainer = view.findViewById(R.id.addContainer);
        refreshLayout = view.findViewById(R.id.swipeToLoadLayout);
        adapter = new FriendAdapter(context);
        recyclerView.setAdapter(adapter);
        // Tapping a friend's locate action starts the share check for that friend's phone number.
        adapter.setOnLocateListener((mobile, nickName) -> {
            checkFriendLocation(mobile, nickName);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        experienceLayout.setOnClickListener(this);
        view.findViewById(R.id.tvLocation).setOnClickListener(this);
        view.findViewById(R.id.tvExperience).setOnClickListener(this);
        addContainer.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.addContainer: {
                // Both actions first pass through checkAddFriendTip. If the tip dialog is shown
                // and cancelled, the action does not run.
                checkAddFriendTip(() -> openAddFriend());
                break;
            }
            case R.id.tvLocation: {
                checkAddFriendTip(() -> validatePhoneAndLocate());
                break;
            }
            case R.id.llExperienceLayout:
            case R.id.tvExperience: {
                // Opens the location screen with fixed demo arguments so the user can try locating
                // without a friend.
                LocationActivity.start(context, "159****9999", "定位体验", 1);
                break;
            }
        }
    }

    /**
     * Any successful delete or remark change reloads the list from page 0.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deleteFriend(ApiFriendDeleteResponse data) {
        if (data.success()) {
            reloadFriendList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void updateRemark(ApiUpdateFriendRemarkResponse data) {
        if (data.success()) {
            reloadFriendList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestFriendEvent event) {
        reloadFriendList();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void processRequestFriendEvent(ProcessRequestFriendEvent event) {
        reloadFriendList();
    }

    /**
     * 添加好友
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiQueryIsFriendResponse data) {
        if (data.success()) {
            showAddFriendDialog();
        } else {
            if (data.getCode() == 101) {
                SharePreferenceUtils.put("firstFree" + CacheUtils.getLoginData().getUserName(), true);
                new ConfirmDialog.ConfirmDialogBuilder(context, "温馨提示",
                        "添加好友后才能定位哟，请先让好友下载并安装本APP软件", "确定").show(false);
            } else if (data.getCode() == 102) {
                checkLocationSharedAsync(phoneNumber, () -> showCurrentFriendDialog());
            } else {
                Toast.makeText(context, data.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows whether a location request posted on the bus was sent or failed.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestLocationEvent(RequestLocationEvent event) {
        if (event.success()) {
            ToastUtils.showMessage(context, "已发送请求");
        } else {
            ToastUtils.showMessage(context, event.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(PagedList<UserVO> response) {
        dismissLoading();
        if (response != null) {
            // Load-more is enabled only while pages remain. For example, with 3 total pages,
            // pageIndex 1 gives 1 < 2 and stays enabled, while pageIndex 2 disables it.
            refreshLayout.setEnableLoadMore(pageIndex < response.getTotalPages() - 1);
            if (loadMode == MODE_REFRESH) {
                //刷新
                adapter.setData(response.getContent());
                refreshLayout.finishRefresh();
            } else {
                //加载更多
                int positionStart = adapter.getData().size();
                adapter.getData().addAll(response.getContent());
                int itemCount = adapter.getData().size();
                adapter.notifyItemRangeInserted(positionStart, itemCount - positionStart);
                refreshLayout.finishLoadMore();
            }
            // The demo entry is shown only when the list ends up empty.
            experienceLayout.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadMode = MODE_LOAD_MORE;
        pageIndex++;
        loadFriendList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        reloadFriendList();
    }

    /**
     * A full reload always starts again at page 0 in replace mode.
     */
    public void reloadFriendList() {
        loadMode = MODE_REFRESH;
        pageIndex = 0;
        loadFriendList();
    }

    private void loadFriendList() {
        // The loading indicator is dismissed by friendEventBus when the page arrives.
        showLoading();
        FriendApi.getFriendList(new FriendListDto().setPageIndex(pageIndex));
    }

    private void showAddFriendDialog() {
        ConfirmDialog.ConfirmDialogBuilder dialog = new ConfirmDialog.ConfirmDialogBuilder(context,"温馨提示", "请先添加对方为好友才能定位", "添加");
        dialog.setCancelText("取消");
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                AddFriendActivity.start(context, phoneNumber);
            }
        });
        dialog.show(false);
    }

    private void showCurrentFriendDialog() {
        showFriendRequestDialog(this.phoneNumber);
    }


    private void checkAddFriendTip(AddFriendTipCallback callback) {
        // The tip is shown when the server config flag dw_show_addfriend_tip is true (default
        // false) or when the user is VIP. Otherwise the action runs at once.
        boolean showTip = CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip", false);
        if (showTip || UserStateUtils.isVip()) {
            ConfirmDialog.ConfirmDialogBuilder dialog = new ConfirmDialog.ConfirmDialogBuilder(context,"温馨提示", "获取好友位置需先添加为好友，对方同意后您才能获取对方的位置、轨迹信息，守护安全。", "确定");
            dialog.setCancelText("取消");
            dialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    super.onConfirm();
                    callback.onConfirm();
                }
            });
            dialog.show(false);
        } else {
            callback.onConfirm();
        }
    }

    private void openAddFriend() {
        // Users who are not VIP are sent to the payment screen instead of add-friend.
        if (!UserStateUtils.isVip()) {
            startActivity(new Intent(context, PayActivity.class));
        } else {
            startActivity(new Intent(context, AddFriendActivity.class));
        }
    }

    private void validatePhoneAndLocate() {
        // Checks run in order: empty, then format, then the user's own login number. The first
        // failure shows a tip and stops.
        phoneNumber = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showTip(context, "请输入手机号码");
            return;
        }
        if (!UserStateUtils.isPhoneNumber(phoneNumber)) {
            ToastUtils.showWithDuration(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
            return;
        }
        if (phoneNumber.equals(CacheUtils.getLoginData().getUserName())) {
            ToastUtils.showTip(context, "请勿定位本用户号码");
            return;
        }
        requestFriendLocation();
    }

    private void requestFriendLocation() {
        // The friend query is sent only for VIP users, and its reply comes back through
        // requestFriend.
        if (!UserStateUtils.isVip()) {
            startActivity(new Intent(context, PayActivity.class));
        } else {
            FriendApi.queryIsFriend(new RequestFriendDto().setOtherUserName(phoneNumber));
        }
    }

    private void checkFriendLocation(String friendPhone, String nickName) {
        checkLocationSharedAsync(friendPhone, () -> showRequestDialogFor(friendPhone));
    }

    private void showRequestDialogFor(String friendPhone) {
        showFriendRequestDialog(friendPhone);
    }

    private void showFriendRequestDialog(String friendPhone) {
        ConfirmDialog.ConfirmDialogBuilder dialog = new ConfirmDialog.ConfirmDialogBuilder(context,
                "温馨提示", "查看好友位置需征求对方同意才能查看，是否发送请求信息", "发送");
        dialog.setCancelText("取消");
        dialog.centerMessage();
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Sends a location request to the friend with a second argument of 0.
                LocationApiCalls.requestLocation(friendPhone, 0);
            }
        });
        dialog.show(false);
    }

    /**
     * The loading indicator starts on the calling thread. The blocking service call runs on a new
     * thread so it stays off the UI thread.
     */
    private void checkLocationSharedAsync(String friendPhone, LocationShareCallback callback) {
        showLoading();
        new Thread(() -> checkLocationShared(friendPhone, callback)).start();
    }

    private void checkLocationShared(String friendPhone, LocationShareCallback callback) {
        DataResponse<Boolean> response = HttpUtils.getInstance().getService(CommonApiService.class).isUserLocationShared(new IsUserLocationSharedDto(friendPhone));
        // The reply is handed back to the UI thread, because the dialogs and toasts in the handler
        // need it.
        runOnUiThread(() -> handleLocationShareResponse(response, callback));
    }

    /**
     * Loading is dismissed first in every branch. A null reply shows a retry message, a failed
     * reply shows the server message, and a successful true runs the callback. A successful false
     * explains that the friend has turned off sharing.
     */
    private void handleLocationShareResponse(DataResponse<Boolean> response, LocationShareCallback callback) {
        dismissLoading();
        if (response == null) {
            ShortToast.show("请求失败，请重试");
        } else if (!response.success()) {
            ShortToast.show(response.getMessage());
        } else {
            if (response.getData()) {
                callback.onShareAllowed();
            } else {
                new ConfirmDialog.ConfirmDialogBuilder(context, "无法查询数据", "对方已关闭定位和运动轨迹分享", "知道了").show(false);
            }
        }
    }

    private void hideZoomControls(TextureMapView mapView) {
        // The map view's child at index 1 is hidden when it is an ImageView or ZoomControls, and
        // showZoomControls(false) then turns off the built-in controls as well.
        View zoomParent = mapView.getChildAt(1);
        if (zoomParent != null && (zoomParent instanceof ImageView || zoomParent instanceof ZoomControls)) {
            zoomParent.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes before the map is released, so bus events after destruction no longer reach
        // this fragment.
        EventBus.getDefault().unregister(this);
        // 释放地图资源
        mapView.onDestroy();
    }
}
