/*
 * Shows one friend's last known location on a Baidu map, or a fixed default spot, and gives
 * actions for history, navigation, sharing and managing that friend. Arguments from newInstance
 * set the friend and the mode; onCreateView then builds the views and the map and either asks the
 * server for the friend's last location or draws the default spot. A LocationHistory posted on the
 * EventBus reaches lastLocation, which centres the map, draws a marker and the address, then hides
 * the loading state. A weakly held Handler drives the loading dialog and toasts. The map view gets
 * each lifecycle call forwarded, and the handler is dropped in onDestroy.
 */
package com.dravetix.dwxt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.activity.FriendUpdateRemarkActivity;
import com.dravetix.dwxt.activity.HistoryActivity;
import com.dravetix.dwxt.activity.api.FriendApi;
import com.dravetix.dwxt.activity.api.LocationApiCalls;
import com.dravetix.dwxt.dialog.ConfirmDialog;
import com.dravetix.dwxt.dialog.NavigationDialog;
import com.dravetix.dwxt.dialog.RemarkDialog;
import com.dravetix.dwxt.dialog.ShareLocationDialog;
import com.dravetix.dwxt.store.LocalLocationStore;
import com.dravetix.dwxt.net.net.ApiUpdateFriendRemarkResponse;
import com.dravetix.dwxt.net.net.common.dto.DeleteFriendDto;
import com.dravetix.dwxt.net.net.common.dto.LastLocationDto;
import com.dravetix.dwxt.net.net.common.vo.LocationHistory;
import com.dravetix.dwxt.util.NetworkUtils;
import com.dravetix.dwxt.util.TimeUtils;
import com.dravetix.dwxt.util.ToastUtils;
import com.dravetix.dwxt.util.ViewUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * 定位
 */
public class LocationFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback {

    /**
     * 地图
     */
    private MapView mapView = null;

    /**
     * baiduMap
     */
    private BaiduMap baiduMap;

    /**
     * 坐标
     */
    public LatLng latLng;

    private TextView locationView;
    private TextView phoneNameView;
    private TextView nameView;
    private View manageView;

    /**
     * 最新位置历史
     */
    private LocationHistory locationHistory;

    private int locationType;//locationType为0时请求好友位置，否则显示默认位置
    private String friendUserName;
    private String friendRemark;//好友备注

    /**
     * Created in initViews and set to null in onDestroy; showLocationOnMap checks it for null to
     * tell whether the fragment has been destroyed.
     */
    private LocationHandler handler;

    /**
     * Handles clicks from the five views that initViews registers with this fragment as listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivReturn:
                // requireNonNull throws if the fragment is no longer attached to an activity.
                Objects.requireNonNull(getActivity()).onBackPressed();
                break;
            case R.id.tvHistory:
                HistoryActivity.start(getActivity(), friendUserName, friendRemark, locationType);
                break;
            case R.id.tvNavi:
                navigateToFriend();
                break;
            case R.id.tvManage:
                showManageDialog();
                break;
            case R.id.tvShare:
                shareLocation();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: initViews creates the handler and initMap creates baiduMap before
        // refreshViews, which may use both, and readArguments must fill the friend fields before
        // refreshViews reads them.
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        registerEventBus();
        initViews(view);
        initMap(view);
        readArguments();
        refreshViews();
        return view;
    }

    /**
     * 在这里刷新数据View
     */
    private void refreshViews() {
        // Shows the remark and user name joined by a full-width colon; updateRemark rebuilds the
        // same text.
        phoneNameView.setText(friendRemark + "：" + friendUserName);
        // Management is offered only in friend mode (type 0); INVISIBLE keeps the view's space in
        // the layout.
        manageView.setVisibility(locationType == 0 ? View.VISIBLE : View.INVISIBLE);
        if (locationType == 0) {
            reloadLocation();
        } else {
            showDefaultLocation();
        }
    }

    private void readArguments() {
        // With no arguments the fields keep their defaults, so locationType is 0 and the friend
        // path is taken with a null user name.
        if (getArguments() != null) {
            locationType = getArguments().getInt("extra_type");
            friendUserName = getArguments().getString("extra_bean");
            friendRemark = getArguments().getString("extra_name");
        }
    }

    /**
     * The keys written here must match the ones readArguments reads.
     */
    public static LocationFragment newInstance(String friendUserName, String remark, int type) {
        LocationFragment fragment = new LocationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_bean", friendUserName);
        bundle.putString("extra_name", remark);
        bundle.putInt("extra_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 初始化地图
     */
    private void initMap(View view) {
        // 初始化地图
        mapView = view.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(false); // 不显示自身小蓝点
        baiduMap.setIndoorEnable(false);
        // onMapLoaded runs hideZoomControls once the map has loaded.
        baiduMap.setOnMapLoadedCallback(this);
    }

    /**
     * 隐藏缩放控件
     */
    private void hideZoomControls() {
        // 获取地图缩放控件，动态控制其显示或隐藏。
        View child = mapView.getChildAt(1);
        // The view at child index 1 is hidden only if it is an ImageView or ZoomControls, so a
        // different layout of children leaves it alone.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    @Override
    public void onMapLoaded() {
        hideZoomControls();
    }

    @Override
    public void onPause() {
        // The map view needs the host's pause and resume calls, and onHiddenChanged forwards them
        // as well when the fragment is hidden or shown.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        // Clears pending messages before the handler is dropped, so none is handled after
        // destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden)
            mapView.onPause();
        else
            mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    public void initViews(View view) {
        // The handler is created here, before any call to requestLastLocation can send it a
        // message.
        handler = new LocationHandler(this);
        locationView = view.findViewById(R.id.tvLocation);
        phoneNameView = view.findViewById(R.id.tvPhoneAndName);
        nameView = view.findViewById(R.id.tvName);
        manageView = view.findViewById(R.id.tvManage);
        ViewUtils.setTextStyle(nameView);
        view.findViewById(R.id.ivReturn).setOnClickListener(this);
        manageView.setOnClickListener(this);
        view.findViewById(R.id.tvHistory).setOnClickListener(this);
        view.findViewById(R.id.tvNavi).setOnClickListener(this);
        view.findViewById(R.id.tvShare).setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void updateRemark(ApiUpdateFriendRemarkResponse response) {
        // A failed update leaves the shown remark unchanged.
        if (response.success()) {
            friendRemark = response.getRemark();
            phoneNameView.setText(friendRemark + "：" + friendUserName);
        }
    }

    /**
     * 清空地图并重新请求位置
     */
    public void reloadLocation() {
        // Removes the previous marker so only the newly loaded position is drawn.
        if (baiduMap != null)
            baiduMap.clear();
        showLoading();
        requestLastLocation();
    }

    /**
     * 最后的位置
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void lastLocation(LocationHistory history) {
        applyLocationHistory(history);
        // Hides the loading state even when applyLocationHistory rejected the history.
        handler.sendEmptyMessage(LocationHandler.MSG_GOT_GEOCODER);
    }

    /**
     * 请求最后一次地理位置
     */
    private void requestLastLocation() {
        // With no network, no reply will come, so the loading shown by reloadLocation is hidden.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            // After the early return no request is sent, so lastLocation will not run for this
            // reload.
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            hideLoading();
            return;
        }
        // Shows the blocking loading dialog; MSG_GOT_GEOCODER in lastLocation hides it again.
        handler.sendEmptyMessage(LocationHandler.MSG_GET_GEOCODER);
        // 请求该好友最后的定位
        LastLocationDto lastLocationDto = new LastLocationDto();
        lastLocationDto.setOtherUserName(friendUserName);
        LocationApiCalls.getLastLocation(lastLocationDto);
    }

    /**
     * 导航
     */
    private void navigateToFriend() {
        // latLng is null until a valid history or the default spot has been applied.
        if (this.latLng != null) {
            NavigationDialog dialog = new NavigationDialog(context);
            dialog.setTarget(latLng);
            dialog.show();
        } else {
            ToastUtils.showTip(getContext(), "该好友暂未使用定位");
        }
    }

    private void shareLocation() {
        if (this.latLng != null) {
            // Uses the address of the history stored with latLng.
            ShareLocationDialog shareLocationDialog = new ShareLocationDialog(context, locationHistory.getAddress(), latLng);
            shareLocationDialog.show();
        } else {
            ToastUtils.showToast(context, "该好友暂未使用定位");
        }
    }

    /**
     * 定位到好友
     */
    private void applyLocationHistory(LocationHistory history) {
        // A null history or a non-positive coordinate is rejected; for example, latitude 0 gives
        // the toast and leaves latLng and locationHistory as they were.
        if (history == null || history.getLatituide() <= 0 || history.getLogituide() <= 0) {
            ToastUtils.showTip(getContext(), "该好友暂未使用定位");
            return;
        }
        this.locationHistory = history;
        // 设置中心
        latLng = new LatLng(this.locationHistory.getLatituide(), this.locationHistory.getLogituide());
        showLocationOnMap();
    }

    /**
     * 在地图上显示位置信息，画点的地方
     */
    private void showLocationOnMap() {
        // A null handler means onDestroy has run, so nothing is drawn.
        if (handler == null) {
            return;
        }
        LocalLocationStore localLocationStore = new LocalLocationStore(getActivity());
        // A missing or zero coordinate falls back to the location kept in LocalLocationStore.
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            latLng = new LatLng(localLocationStore.getLatitude(), localLocationStore.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        // Animates the camera to the point at zoom level 17.8.
        builder.target(latLng).zoom(17.8F);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        // Without a history the map is only centred, and no marker or address is shown.
        if (locationHistory == null) {
            return;
        }
        Timestamp locationTime = locationHistory.getLocationTime();
        if (locationTime != null && locationTime.getTime() != 0) {
            String format = "yyyy-MM-dd HH:mm";
            TimeUtils.format(locationTime.getTime(), format);
        }
        // 画点，显示地图
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location_icon96);

        // Adds the icon at latLng as a marker overlay; reloadLocation clears it before the next
        // request.
        MarkerOptions overlayOptions = new MarkerOptions().position(latLng).icon(bitmap);
        baiduMap.addOverlay(overlayOptions);
        SpannableStringBuilder addressText = new SpannableStringBuilder();
        addressText.append("位置：").append(locationHistory.getAddress());
        locationView.setText(addressText);
    }

    /**
     * 显示默认位置信息
     */
    private void showDefaultLocation() {
        // Non-friend mode always shows these fixed coordinates with a fixed address.
        latLng = new LatLng(40.001015, 116.371375);
        String addr = "北京市朝阳区北沙滩大屯路甲1号亚奥国际酒店";
        locationHistory = new LocationHistory().setAddress(addr);
        showLocationOnMap();
    }

    private void showManageDialog() {
        RemarkDialog remarkDialog;
        // A null remark, or the fixed placeholder remark text, is passed to the dialog as an empty
        // string.
        if (friendRemark != null && !friendRemark.equals("还未命名")) {
            remarkDialog = new RemarkDialog(context, friendUserName, friendRemark);
        } else {
            remarkDialog = new RemarkDialog(context, friendUserName, "");
        }
        remarkDialog.setListener(new RemarkDialog.RemarkDialogListener() {
            @Override
            public void onEditRemark() {
                FriendUpdateRemarkActivity.start(getActivity(), friendUserName, friendRemark, latLng);
            }

            @Override
            public void onDeleteFriend() {
                ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context, "提示", "是否删除该朋友？\n删除后将无法监测他的数据！", "是");
                builder.setNegativeText("否");
                builder.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        DeleteFriendDto deleteFriendDto = new DeleteFriendDto();
                        deleteFriendDto.setOtherUserName(friendUserName);
                        // Sends the delete request for this friend; nothing in this fragment
                        // reacts to its result.
                        FriendApi.deleteFriend(deleteFriendDto);
                    }
                });
                builder.show(false);
            }
        });
        remarkDialog.show();
    }

    private static class LocationHandler extends Handler {
        /**
         * Message codes: 1 shows the loading dialog, 2 hides it, 3 shows a phone attribution
         * carried as a String in msg.obj, and 4 shows a not-found tip.
         */
        private final static int MSG_GET_GEOCODER = 0x1;
        private final static int MSG_GOT_GEOCODER = 0x2;
        private final static int MSG_GOT_PHONE_ADDRESS = 0x3;
        private final static int MSG_NO_PHONE_ADDRESS = 0x4;
        /**
         * A weak reference, so that a queued message does not keep the fragment reachable.
         */
        WeakReference<LocationFragment> fragmentRef;

        private LocationHandler(LocationFragment fragment) {
            this.fragmentRef = new WeakReference<LocationFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LocationFragment locationFragment = fragmentRef.get();
            // If the fragment has already been collected, the message is dropped.
            if (locationFragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_GEOCODER:
                    locationFragment.showLoadingDialog(true);
                    break;
                case MSG_GOT_GEOCODER:
                    locationFragment.hideLoading();
                    break;
                case MSG_GOT_PHONE_ADDRESS:
                    locationFragment.showPhoneAttribution((String) msg.obj);
                    break;
                case MSG_NO_PHONE_ADDRESS:
                    ToastUtils.showTip(locationFragment.getActivity(), "无法找到该号码归属地！");
                    break;
            }
        }
    }

    /**
     * 显示电话归属地位置信息，画点的地方
     */
    private void showPhoneAttribution(String address) {
        // Redraws the map at the current latLng, or at the stored fallback, before showing the
        // toast.
        showLocationOnMap();
        // Removes three fixed substrings from the address, which must not be null.
        address = address.replace("联通", "").replace("移动", "").replace("电信", "");
        String message = "定位到该号码归属地：" + address;
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
}
