/*
 * Shows a street-view panorama for one coordinate. onCreate initialises the panorama SDK before
 * calling super.onCreate; onCreateView inflates the layout, and initView reads the coordinate from
 * the arguments, configures the view and starts loading. loadPanorama substitutes the locally
 * stored location when the argument is missing or has a zero component, converts it to the SDK's
 * coordinate type, and requests the panorama only when the network is connected. The load-end and
 * load-error callbacks switch visibility on the UI thread, and lifecycle calls are forwarded to
 * the view.
 */
package com.dravetix.dwxt.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.fragment.BaseFragment;
import com.dravetix.dwxt.store.LocalLocationStore;
import com.dravetix.dwxt.util.NetworkUtils;
import com.dravetix.dwxt.util.ToastUtils;

public class PanoramaFragment extends BaseFragment implements PanoramaViewListener {
    /**
     * 播放全景图的View
     */
    private PanoramaView panoramaView;

    private LatLng location;

    public static PanoramaFragment newInstance(LatLng latLng) {
        PanoramaFragment fragment = new PanoramaFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("latLng", latLng);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        initSdk();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_panorama, container, false);
        initView(view);
        return view;
    }

    /**
     * 初始化全景SDK
     */
    private void initSdk() {
        // The SDK is initialised only when it does not report an illegal user; the result status
        // of init is not used.
        if (!BMapManager.isIllegalPanoSDKUser()) {
            // 初始化全景sdk
            BMapManager mapManager = new BMapManager(context.getApplicationContext());

            mapManager.init(status -> { });
        }
    }

    /**
     * 初始化View
     *
     * @param view the fragment's root view
     */
    public void initView(View view) {
        if (getArguments() != null) {
            location = getArguments().getParcelable("latLng");
        }
        panoramaView = view.findViewById(R.id.panorama);

        // 设置全景图清晰度
        panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
        panoramaView.setPanoramaViewListener(this);

        loadPanorama();
    }

    private void showPanorama() {
        panoramaView.setVisibility(View.VISIBLE);
    }

    private void showLoadError() {
        panoramaView.setVisibility(View.INVISIBLE);
        Toast.makeText(context, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
    }

    private void loadPanorama() {
        // Either component being exactly zero triggers the fallback; for example, (0, 116.4) is
        // replaced by the stored latitude and longitude.
        if (location == null || location.latitude == 0 || location.longitude == 0) {
            LocalLocationStore localLocationStore = new LocalLocationStore(context);
            location = new LatLng(localLocationStore.getLatitude(), localLocationStore.getLongitude());
        }

        // Converts from the common coordinate type into the SDK's own system, so the panorama is
        // requested for the converted point rather than the raw one.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(location);
        LatLng desLatLng = converter.convert();

        if (NetworkUtils.isConnected(context)) {
            // setPanorama takes longitude first, then latitude.
            panoramaView.setPanorama(desLatLng.longitude, desLatLng.latitude);
            // The view is made visible before loading finishes; showLoadError hides it again if
            // the load fails.
            panoramaView.setVisibility(View.VISIBLE);
        } else {
            panoramaView.setVisibility(View.GONE);
            ToastUtils.show(context, "网络未连接");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view exists only after onCreateView, so the lifecycle forwards check for null.
        if (panoramaView != null) {
            panoramaView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (panoramaView != null) {
            panoramaView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (panoramaView != null) {
            panoramaView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onMessage(String s, int i) {

    }

    @Override
    public void onCustomMarkerClick(String s) {

    }

    @Override
    public void onLoadPanoramaBegin() {

    }

    @Override
    public void onLoadPanoramaEnd(String s) {
        // Load callbacks may arrive off the main thread, so visibility changes and toasts are
        // posted to the UI thread.
        runOnUiThread(() -> showPanorama());
    }

    @Override
    public void onLoadPanoramaError(String s) {
        runOnUiThread(() -> showLoadError());
    }

    @Override
    public void onDescriptionLoadEnd(String s) {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMoveEnd() {

    }
}
