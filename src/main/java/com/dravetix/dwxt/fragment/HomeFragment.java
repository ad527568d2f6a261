/*
 * Shows the user's own position on a Baidu map, keeps a local cache of it, and uploads it through
 * LocationApiCalls. onCreateView wires the views, binds LocationService and runs the permission
 * flow, which calls startLocation. Each fix then goes through onReceiveLocation to
 * locateAndUpdate. That method centers the map, refreshes the cache, runs a one-time city check,
 * may upload the point, then stops the client and restarts a ten-minute server poll. The client is
 * started again by the bound service's callback or on return from GPS settings, and both set
 * requestingLocation. That flag and firstLocate decide whether a fix is processed, and EventBus
 * results from the city check and from payment update preferences and the UI.
 */
package com.dravetix.dwxt.fragment;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.NetworkUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.ILocationService;
import com.dravetix.dwxt.ILocationServiceCallback;
import com.dravetix.dwxt.activity.LocationActivity;
import com.dravetix.dwxt.activity.SafeHelperActivity;
import com.dravetix.dwxt.activity.api.LocationApiCalls;
import com.dravetix.dwxt.bean.eventbus.IsCityFreeEvent;
import com.dravetix.dwxt.bean.eventbus.MenuEvent;
import com.dravetix.dwxt.bean.eventbus.PayResultEvent;
import com.dravetix.dwxt.dialog.ConfirmDialog;
import com.dravetix.dwxt.store.LocalLocationStore;
import com.dravetix.dwxt.help.VipHelper;
import com.dravetix.dwxt.net.net.CacheUtils;
import com.dravetix.dwxt.net.net.common.dto.AddLocationDto;
import com.dravetix.dwxt.net.net.common.dto.LastLocationDto;
import com.dravetix.dwxt.net.net.constants.FeatureEnum;
import com.dravetix.dwxt.service.LocationService;
import com.dravetix.dwxt.util.DistanceUtils;
import com.dravetix.dwxt.util.NetworkUtils;
import com.dravetix.dwxt.util.PermissionUtils;
import com.dravetix.dwxt.util.PhoneCaller;
import com.dravetix.dwxt.util.SharePreferenceUtils;
import com.dravetix.dwxt.util.UserStateUtils;
import com.dravetix.dwxt.util.ViewUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 首页地图
 */
public class HomeFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BDLocationListener, View.OnClickListener {

    /**
     * Runs on the main looper. Message 0 asks the server for the last location and re-posts itself
     * with a delay of 600 * 1000 ms, which is ten minutes, so once started it repeats until its
     * messages are removed. The first message is posted only by locateAndUpdate, and onDestroy
     * clears the queue and nulls the handler.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                LocationApiCalls.requestLastLocation(new LastLocationDto());
                timeoutHandler.sendEmptyMessageDelayed(0, 600 * 1000);
            }
        }
    };

    /**
     * 百度地图
     */
    private MapView mapView = null;
    /**
     * Created anew by each startLocation call and null until then, so the service callback and
     * onActivityResult check for null before starting it.
     */
    private LocationClient locationClient;

    /**
     * Position last put on the map, taken from the fix or from the cache fallback. It stays null
     * until a valid position is known, so the re-center button does nothing before that.
     */
    private LatLng currentLatLng;
    private BDLocation lastLocation;

    private View experienceView;

    private Intent locationServiceIntent;
    private ILocationService locationService;

    /**
     * Stays true until a fix with both province and city non-null triggers the city check. While
     * it is true, every fix passes the gate in locateAndUpdate.
     */
    private boolean firstLocate = true;
    /**
     * Written on a binder thread by requestLocation and in onActivityResult, and read and cleared
     * in locateAndUpdate. Being volatile makes a write from one thread visible to the others.
     */
    private volatile boolean requestingLocation = false;
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public interface PermissionAction {
        void run();
    }

    /**
     * Runs the action at once only when both location permissions are granted. Otherwise it shows
     * the explanation dialog and drops the action rather than queuing it, so the user has to tap
     * again after granting.
     */
    public void runWithLocationPermission(PermissionAction action) {
        if (hasLocationPermission()) {
            action.run();
        } else {
            showPermissionDialog();
        }
    }

    private boolean hasLocationPermission() {
        // Both permissions must be granted, so coarse-only access counts as not granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void showPermissionDialog() {
        // The dialog cannot be dismissed, and confirming sends request code 100, which
        // onRequestPermissionsResult handles.
        ConfirmDialog.ConfirmDialogBuilder dialog = new ConfirmDialog.ConfirmDialogBuilder(context, "温馨提示", "本应用大部分功能都需要定位权限，需要您授权，否则功能无法使用", "授权");
        dialog.setCancelText("取消");
        dialog.setNonDismissible();
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                requestPermissions(LOCATION_PERMISSIONS, 100);
            }
        });
        dialog.show(false);
    }

    /**
     * On connect, wraps the binder as an ILocationService proxy and registers locationCallback so
     * the service can ask for a fresh fix. A RemoteException is only printed, which leaves no
     * callback registered. On disconnect only the reference is dropped; the binding made with
     * BIND_AUTO_CREATE stays until onDestroy unbinds.
     */
    private ServiceConnection locationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            locationService = ILocationService.Stub.asInterface(iBinder);
            try {
                locationService.registerCallback(locationCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            locationService = null;
        }
    };
    private ILocationServiceCallback.Stub locationCallback = new ILocationServiceCallback.Stub() {
        @Override
        public void requestLocation() throws RemoteException {
            // Called by the bound service, and AIDL stub calls arrive on a binder thread, not the
            // UI thread. The flag lets the next fix pass the check at the top of locateAndUpdate,
            // so it is set before the client starts.
            if (locationClient != null) {
                requestingLocation = true;
                locationClient.start();
            }
        }
    };

    /**
     * Hides the map's child at index 1 only when it is an ImageView or ZoomControls, then also
     * turns off the map's own zoom controls. It is called in initPermissionFlow and again on every
     * onResume.
     */
    private void hideZoomControls() {
        // 隐藏缩放控件
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    /**
     * 检测GPS是否打开
     */
    private void checkGpsEnabled() {
        // The GPS prompt runs only on API 23 and above. Confirming opens the location settings
        // with request code 2002, handled in onActivityResult, and cancelling does nothing.
        boolean atLeastM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (atLeastM && !PhoneCaller.isGpsEnabled(context)) {
            ConfirmDialog.ConfirmDialogBuilder dialog = new ConfirmDialog.ConfirmDialogBuilder(context, "提示", "您的GPS未打开，不能使用功能，请您打开GPS", "我知道了");
            dialog.setNonDismissible();
            dialog.setListener(new ConfirmDialog.DualActionListener() {
                @Override
                public void onConfirm() {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2002);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show(false);
        }
    }

    /**
     * Coordinates of the last uploaded point. initViews seeds them from the cache, so the distance
     * check also applies right after a restart.
     */
    private double savedLatitude;
    private double savedLongitude;

    /**
     * 上传位置
     */
    private void saveLocation(double lat, double lng, String netName, String phone, String address) {
        // Uploads only when the last upload time stored in preferences is more than 60 s ago and
        // the distance from the last uploaded point is over 30. For example, 90 s after the last
        // upload, a move of 50 uploads and resets the point and time. A move of 20 is skipped and
        // leaves the reference point unchanged, so small moves add up against the same point.
        long lastSaveTime = (Long) SharePreferenceUtils.get("save_time", 0L);
        double distance = DistanceUtils.getDistance(savedLongitude, savedLatitude, lng, lat);
        if (lastSaveTime < System.currentTimeMillis() - 60 * 1000 && distance > 30) {
            LocationApiCalls.addLocation(new AddLocationDto().setAddress(address).setLatituide(lat).setLogituide(lng).setNetName(netName));
            savedLatitude = lat;
            savedLongitude = lng;
            SharePreferenceUtils.put("save_time", System.currentTimeMillis());
        }
    }

    private BaiduMap baiduMap;
    private LocationClientOption locationOption;
    private LocalLocationStore locationCache;

    public void initViews(View view) {
        ((TextView) view.findViewById(R.id.tvTitle)).setText(ViewUtils.getAppName());
        ((ImageView) view.findViewById(R.id.ivIcon)).setImageResource(ViewUtils.getPackageInfo().applicationInfo.icon);
        experienceView = view.findViewById(R.id.tvExperience);
        // Hidden only when the user is VIP and the LOCATION feature can be used; if either is
        // false, the experience entry shows. payResultEvent can hide it later.
        experienceView.setVisibility(VipHelper.isVip() && CacheUtils.canUse(FeatureEnum.LOCATION) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.againLocation).setOnClickListener(this);
        view.findViewById(R.id.tvLocation).setOnClickListener(this);
        view.findViewById(R.id.sos).setOnClickListener(this);
        view.findViewById(R.id.tvExperience).setOnClickListener(this);
        view.findViewById(R.id.llGoLocation).setOnClickListener(this);

        // 百度地图部分
        // 地图初始化
        mapView = view.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        //禁用室内图
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);

        // Read before any fix arrives, so saveLocation's distance check starts from the cached
        // point.
        locationCache = new LocalLocationStore(context);
        savedLatitude = locationCache.getLatitude();
        savedLongitude = locationCache.getLongitude();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run first, because initPermissionFlow uses mapView and may call
        // startLocation, which needs baiduMap.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(view);
        registerEventBus();

        locationServiceIntent = new Intent(context, LocationService.class);
        // Paired with unbindService in onDestroy. Once connected, the service can request fixes
        // through locationCallback.
        context.bindService(locationServiceIntent, locationConnection, Context.BIND_AUTO_CREATE);

        initPermissionFlow();
        checkGpsEnabled();
        // 开启自定义样式来进行地图渲染
        MapView.setMapCustomEnable(true);
        return view;
    }

    private void showPrivacyDialog() {
        // Shows at most once per fragment instance, guarded by cityDialogShown, and only when
        // UserStateUtils.shouldShowTips allows. It is reached from the city-check event and when
        // neither the fix nor the cache has a usable position.
        if (!cityDialogShown && UserStateUtils.shouldShowTips()) {
            cityDialogShown = true;
            ConfirmDialog.ConfirmDialogBuilder dialog = new ConfirmDialog.ConfirmDialogBuilder(context, "温馨提示", "1、本软件需要双方安装、授权、注册相关才可使用\n" +
                    " 2、本软件获取好友位置需先添加为好友，对方同意后您才能获取对方的位置、轨迹信息，若一方关闭软件后将无法获取位置\n" +
                    " 3、用户不得使用该软件非法获取他人隐私", "确定");
            dialog.setCancelText("取消");
            dialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    super.onConfirm();
                }
            });
            dialog.show(false);
        }
    }

    /**
     * Set by showPrivacyDialog; once it is true, the tips dialog is not shown again for this
     * instance.
     */
    private boolean cityDialogShown = false;

    public void checkPermissionAndLocate() {
        if (!hasLocationPermission()) {
            showPermissionDialog();
        } else {
            startLocation();
        }
    }

    private void openAppSettings() {
        // Opens this app's details screen with request code 2001, and onActivityResult checks the
        // permission again on return. The exception is caught in case no activity can handle the
        // intent.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        try {
            startActivityForResult(intent, 2001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPermissionFlow() {
        hideZoomControls();
        // On API 23 and above, the first launch clears the preference flag and prompts for
        // permission. Later launches start locating silently only if permission is already
        // granted, so the user is not asked again. Below API 23 permissions come with install, so
        // locating starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isFirstInMain = (boolean) SharePreferenceUtils.get("isFirstInMain", true);
            if (isFirstInMain) {
                SharePreferenceUtils.put("isFirstInMain", false);
                checkPermissionAndLocate();
            } else {
                if (PermissionUtils.hasPermissions(context, LOCATION_PERMISSIONS)) {
                    startLocation();
                }
            }
        } else {
            startLocation();
        }
    }

    /**
     * 获取定位数据
     */
    public void startLocation() {
        // Several paths call this: the permission flow, a granted request 100, and a return from
        // settings with 2001. Each call builds a new client and option and registers this fragment
        // as the listener.
        locationClient = new LocationClient(context.getApplicationContext());
        locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度LocationMode.
        // Hight_Accuracy：高精度；LocationMode. Battery_Saving：低功耗；LocationMode. Device_Sensors：仅使用设备；
        locationOption.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
        // gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        locationOption.setOpenGps(true);//可选，设置是否使用gps，默认false
        // A fix is due every 10000 ms while the client runs, but locateAndUpdate stops the client
        // after each processed fix.
        locationOption.setScanSpan(10000);//可选，设置发起定位请求的间隔，int类型，单位ms
        locationOption.setIsNeedAltitude(true);//可选，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用
        locationOption.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        locationOption.setLocationNotify(true);//可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        locationOption.setNeedDeviceDirect(true);//可选，设置是否需要设备方向
        locationClient.setLocOption(locationOption);

        locationClient.registerLocationListener(this);

        // 精度圈的填充色和边框色
        MyLocationConfiguration myLocationConfiguration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true,
                BitmapDescriptorFactory.fromResource(R.mipmap.location_icon), 1497584340, 1497584340);
        baiduMap.setMyLocationConfiguration(myLocationConfiguration);

        // Fixes are delivered to onReceiveLocation.
        locationClient.start();
    }

    private void moveToCurrentLocation() {
        // Uses the same 17.8 zoom as locateAndUpdate.
        if (currentLatLng != null && baiduMap != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(currentLatLng).zoom(17.8f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * 定位成功后更新地图位置
     */
    private void locateAndUpdate() {
        // Fixes are processed only while firstLocate or requestingLocation is true; otherwise the
        // fix is discarded and the client stopped. After the city check has run and no request is
        // pending, a stray periodic fix just stops the client.
        if (!firstLocate && !requestingLocation) {
            locationClient.stop();
            return;
        }
        currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        //定位结果无效时使用缓存的位置
        if (currentLatLng == null || currentLatLng.latitude == 0.0 || currentLatLng.longitude == 0.0 || currentLatLng.latitude == Double.MIN_VALUE || currentLatLng.longitude == Double.MIN_VALUE) {
            if (locationCache.getLatitude() == 0.0 || locationCache.getLongitude() == 0.0) {
                //显示温馨提示弹窗
                showPrivacyDialog();
                return;
            } else {
                currentLatLng = new LatLng(locationCache.getLatitude(), locationCache.getLongitude());
            }
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(currentLatLng).zoom(17.8f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        //更新缓存
        locationCache.setLatitude(currentLatLng.latitude);
        locationCache.setLongitude(currentLatLng.longitude);
        locationCache.setAltitude(lastLocation.getAltitude());
        String locType = describeLocationType(lastLocation.getNetworkLocationType());
        String radius = "误差范围" + lastLocation.getRadius() + "米";
        String describe = locType + radius;
        //位置不为空更新位置名字
        if (lastLocation.getAddrStr() != null && !lastLocation.getAddrStr().equals("")) {
            //更新位置名字
            locationCache.setAddress(lastLocation.getAddrStr());
        }

        String networkName;
        // Uses the Wi-Fi name when Wi-Fi is connected and the mobile network name otherwise. Every
        // double-quote character is then removed before the name is uploaded.
        if (NetworkUtil.isWifiConnected(context)) {
            networkName = NetworkUtils.getWifiName(context);
        } else {
            networkName = NetworkUtils.getMobileNetworkName(context);
        }
        Log.e("networkName", networkName);
        networkName = networkName.replaceAll("\"", "");

        // Passed to saveLocation as its phone argument.
        String userName = CacheUtils.getUserPassword().getUserName();

        updateMyLocation();

        // The city check is sent once. firstLocate is cleared only when both province and city are
        // present; otherwise the check is retried with the next fix.
        if (firstLocate) {
            String cityInfo = lastLocation.getProvince() + lastLocation.getCity();
            if (lastLocation.getProvince() != null && lastLocation.getCity() != null) {
                LocationApiCalls.checkCityFree(cityInfo);
                firstLocate = false;
            }
        }
        saveLocation(currentLatLng.latitude, currentLatLng.longitude, networkName, userName, lastLocation.getAddrStr());
        // Clears the pending request and restarts the ten-minute poll; removeMessages keeps only
        // one poll pending. The client is then stopped, so the next fix needs the service
        // callback, a return from GPS settings, or another startLocation.
        requestingLocation = false;
        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0, 600 * 1000);
        locationClient.stop();
    }

    private void updateMyLocation() {
        if (baiduMap != null && lastLocation != null && currentLatLng != null) {
            // Clears all map overlays, then sets the my-location dot at currentLatLng, with the
            // fix's radius as its accuracy.
            baiduMap.clear();
            //定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(lastLocation.getRadius())
                    .latitude(currentLatLng.latitude).longitude(currentLatLng.longitude).build();
            //设置定位数据
            baiduMap.setMyLocationData(locData);
        }
    }

    /**
     * Returns a Wi-Fi label for "wf" and a GPS label for "ll"; null or any other code gives a
     * single space.
     */
    private String describeLocationType(String locationType) {
        String locTypeDescription = " ";
        if (locationType == null) {
            return locTypeDescription;
        }
        switch (locationType) {
            case "wf":
                /**
                 *当前定位结果来源于wifi定位
                 */
                locTypeDescription = " wifi定位，";
                break;
            case "ll":
                /**
                 *当前定位结果来源于GPS定位，
                 */
                locTypeDescription = " GPS定位，";
                break;
        }
        return locTypeDescription;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus, matching the registerEventBus call in onCreateView.
        EventBus.getDefault().unregister(this);
        // 释放地图资源
        mapView.onDestroy();
        // A running client would hand later fixes to this destroyed fragment. Nulled, so the
        // service's callback, which the service keeps, cannot start it again.
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }

        if (timeoutHandler != null) {
            // Removes the pending server poll before the handler is dropped.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        timeoutHandler = null;

        // Matches the bindService call in onCreateView.
        context.unbindService(locationConnection);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Ignores a null fix, and any fix that arrives before mapView exists.
        if (location != null && mapView != null) {
            lastLocation = location;
            locateAndUpdate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 100 comes from showPermissionDialog. On denial, the follow-up dialog can open app
        // settings, which returns with 2001.
        if (requestCode == 100) {
            if (PermissionUtils.isAllGranted(grantResults)) {
                startLocation();
            } else {
                ConfirmDialog.ConfirmDialogBuilder dialog = new ConfirmDialog.ConfirmDialogBuilder(context, "权限提示", "授权失败，请开启定位权限，否则功能无法使用", "去设置");
                dialog.setCancelText("取消");
                dialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        openAppSettings();
                    }
                });
                dialog.show(true);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Return from the GPS settings screen. If GPS is now on, the flag is set so the next fix
        // passes the gate, and an existing client restarts. If GPS is still off, the prompt is
        // shown again, which repeats the loop.
        if (requestCode == 2002) {
            if (PhoneCaller.isGpsEnabled(context)) {
                requestingLocation = true;
                if (locationClient != null) locationClient.start();
            } else {
                checkGpsEnabled();
            }
        } else if (requestCode == 2001) {
            if (hasLocationPermission()) {
                startLocation();
            }
        }
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    public void onClick(View view) {
        // The re-center button and the friends entry both require location permission. The friends
        // entry posts a MenuEvent named "朋友" on EventBus, and the SOS and experience entries open
        // their own activities.
        switch (view.getId()) {
            case R.id.againLocation:
                runWithLocationPermission(() -> moveToCurrentLocation());
                break;
            case R.id.sos:
                startActivity(new Intent(context, SafeHelperActivity.class));
                break;
            case R.id.tvExperience:
                LocationActivity.start(context, "159****9999", "定位体验", 1);
                break;
            case R.id.llGoLocation:
                runWithLocationPermission(() -> {
                    EventBus.getDefault().post(new MenuEvent("朋友"));
                });
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Pauses map rendering while the fragment is hidden and resumes it when the fragment is
        // shown again.
        if (hidden) {
            // 不在最前端界面显示地图
            mapView.onPause();
        } else {
            // 重新显示地图
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        // Forwards lifecycle events to the MapView, which the map SDK needs in order to manage its
        // rendering.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        //隐藏缩放控件
        hideZoomControls();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map keep its own state across recreation.
        mapView.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void isCityFreeEvent(IsCityFreeEvent isCityFreeEvent) {
        if (null != isCityFreeEvent) {
            // Stores the response data when the city check succeeded, and FALSE otherwise, then
            // offers the tips dialog.
            SharePreferenceUtils.put("save_is_city_free", isCityFreeEvent.getCityFree().success() ? isCityFreeEvent.getCityFree().getData() : Boolean.FALSE);
            //显示温馨提示弹窗
            showPrivacyDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payResultEvent(PayResultEvent payResultEvent) {
        if (null != payResultEvent) {
            // After a successful payment, the experience entry is hidden for the rest of this
            // view's life.
            if (payResultEvent.isSucces()) {
                experienceView.setVisibility(View.GONE);
            }
        }
    }
}
