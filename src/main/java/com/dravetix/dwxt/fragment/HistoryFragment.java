/*
 * Shows one person's location track for today, yesterday or the day before on a Baidu map.
 * onCreateView builds three sample routes and then calls initViews, which reads the newInstance
 * arguments, wires up the map and buttons, and selects today. Each day selection either asks the
 * server through ApiRequests, with the answer coming back as an EventBus event to historyEvent,
 * or, when the type argument is non-zero, takes the matching sample route. Both paths end in
 * drawTrack. The MapView follows the fragment's lifecycle and its hide/show calls, and the
 * EventBus subscription opened in initViews is closed in onDestroy.
 */
package com.dravetix.dwxt.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.activity.api.ApiRequests;
import com.dravetix.dwxt.net.net.common.dto.QueryLocationHistoryDto;
import com.dravetix.dwxt.net.net.common.vo.LocationHistory;
import com.dravetix.dwxt.util.NetworkUtils;
import com.dravetix.dwxt.util.TimeUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as its own map-loaded callback and as the click listener for the three day buttons and the
 * return icon.
 */
public class HistoryFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, View.OnClickListener {

    private String phoneNumber;

    private TextView phoneAndNameView;
    private TextView day1View;
    private TextView day2View;
    private TextView day3View;

    private MapView mapView = null;
    private BaiduMap baiduMap;
    private String displayName;
    private int historyType;

    /**
     * Used only in the toast shown when a day has no track; initViews selects today without
     * setting it, so this default stands until a button is tapped.
     */
    private String selectedDayLabel = "今天";
    /**
     * Offset of the shown day (0, -1 or -2); it starts at -1 so the first selectDay(0) in
     * initViews is not skipped by the repeat check.
     */
    private int selectedIndex = -1;

    /**
     * 三条示例路线的全部点
     */
    private List<LatLng> allPoints = new ArrayList<>();

    /**
     * 三条路线（今天 / 昨天 / 前天），每条 5 个点
     */
    private List<List<LatLng>> dayRoutes = new ArrayList<>();

    /**
     * The keys written here are read back in initViews; type 0 means server history, and any other
     * value means the built-in sample routes.
     */
    public static HistoryFragment newInstance(String phoneNumber, String name, int type) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("name", name);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs on the main thread because it draws on the map. It ends the loading view started in
     * selectDay; a null list leaves the map as it is, while an empty list reaches drawTrack, which
     * clears the map and shows the no-record toast.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void historyEvent(List<LocationHistory> locations) {
        hideLoading();
        if (locations != null) {
            List<LatLng> points = toLatLngList(locations);
            drawTrack(points);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each day button stores its own label for the empty-track toast before selecting its
        // offset.
        switch (v.getId()) {
            case R.id.tvDay1:
                selectedDayLabel = day1View.getText().toString();
                selectDay(0);
                break;
            case R.id.tvDay2:
                selectedDayLabel = day2View.getText().toString();
                selectDay(-1);
                break;
            case R.id.tvDay3:
                selectedDayLabel = day3View.getText().toString();
                selectDay(-2);
                break;
            case R.id.ivReturn:
                Objects.requireNonNull(getActivity()).finish();
                break;
        }
    }

    /**
     * 在地图上绘制轨迹，并标出起点和终点
     */
    private void drawTrack(List<LatLng> points) {
        // Clearing first removes the previous day's line and markers, even when the new list turns
        // out to be empty.
        baiduMap.clear();

        if (points == null || points.size() == 0) {
            Toast.makeText(context, "没有找到" + selectedDayLabel + "历史轨迹记录", Toast.LENGTH_LONG).show();
            return;
        }

        // A failure while adding the line is printed and skipped, so the markers and the camera
        // move still happen.
        try {
            PolylineOptions polylineOptions = new PolylineOptions()
                    .width(13)
                    .color(getResources().getColor(R.color.colorThemeDark))
                    .points(points);
            Polyline trackLine = (Polyline) baiduMap.addOverlay(polylineOptions);
            trackLine.setZIndex(3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LatLng first = points.get(0);
        BitmapDescriptor startBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location_start);
        // Start and end markers use z-index 8, so they sit above the track line at z-index 3.
        MarkerOptions startOption = new MarkerOptions()
                .position(first)
                .icon(startBitmap)
                .zIndex(8)
                .draggable(true);

        LatLng last = points.get(points.size() - 1);
        BitmapDescriptor endBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location_end);
        MarkerOptions endOption = new MarkerOptions()
                .position(last)
                .icon(endBitmap)
                .zIndex(8)
                .draggable(true);

        baiduMap.addOverlay(startOption);
        baiduMap.addOverlay(endOption);

        // The camera centres on the midpoint of the first and last points, not on the bounds of
        // the whole track.
        double centerLat = (first.latitude + last.latitude) / 2;
        double centerLng = (first.longitude + last.longitude) / 2;
        LatLng center = new LatLng(centerLat, centerLng);

        // 根据距离，设置合适的缩放程度
        int[] ZOOMS = new int[]{2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
        // Each ZOOMS entry is a distance in metres, largest first; the loop stops at the first
        // entry below the truncated start-to-end distance and adds 3 to its index. For 3000 m the
        // first smaller entry is 2000 at index 10, giving zoom 13; for 0 m (a single point, or a
        // route ending where it began) no entry is smaller, the loop ends at 17, and the zoom is
        // 20.
        int distance = (int) DistanceUtil.getDistance(first, last);
        int zoomLevel = 0;
        for (zoomLevel = 0; zoomLevel < 17; zoomLevel++) {
            if (ZOOMS[zoomLevel] < distance) {
                break;
            }
        }
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(center, zoomLevel + 3));
    }

    /**
     * 把 LocationHistory 数据列表转为 LatLng 列表
     */
    private List<LatLng> toLatLngList(List<LocationHistory> locations) {
        // Null in gives null out; otherwise the record order is kept, with one LatLng per record.
        if (locations == null) {
            return null;
        }
        List<LatLng> points = new ArrayList<>();
        for (LocationHistory location : locations) {
            points.add(new LatLng(location.getLatituide(), location.getLogituide()));
        }
        return points;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_history, container, false);
        // The sample routes must exist before initViews runs, because its selectDay(0) can draw
        // one straight away.
        loadSampleRoutes();
        initViews(root);
        return root;
    }

    /**
     * 构建三条示例路线，每条 5 个点
     */
    private void loadSampleRoutes() {
        // 今天（index 0）
        List<LatLng> day0 = new ArrayList<>();
        // Each route has 5 points, and its list position 0, 1 or 2 matches the absolute value of
        // the day offset used in selectDay.
        day0.add(new LatLng(40.001015, 116.371375));
        day0.add(new LatLng(40.001689, 116.376154));
        day0.add(new LatLng(40.006373, 116.375639));
        day0.add(new LatLng(40.007063, 116.400165));
        day0.add(new LatLng(39.994801, 116.400916));
        dayRoutes.add(day0);

        // 昨天（index 1）
        List<LatLng> day1 = new ArrayList<>();
        day1.add(new LatLng(39.994341, 116.387184));
        day1.add(new LatLng(39.994620, 116.400659));
        day1.add(new LatLng(39.988357, 116.401131));
        day1.add(new LatLng(39.988867, 116.424112));
        day1.add(new LatLng(39.977177, 116.424627));
        dayRoutes.add(day1);

        // 前天（index 2）
        List<LatLng> day2 = new ArrayList<>();
        day2.add(new LatLng(39.982553, 116.393449));
        day2.add(new LatLng(39.982422, 116.387849));
        day2.add(new LatLng(39.968264, 116.388128));
        day2.add(new LatLng(39.968955, 116.407633));
        day2.add(new LatLng(39.959202, 116.407976));
        dayRoutes.add(day2);

        // allPoints collects all 15 points in day order.
        allPoints.addAll(day0);
        allPoints.addAll(day1);
        allPoints.addAll(day2);
    }

    public void initViews(View root) {
        // Registered here and unregistered in onDestroy; registration happens before selectDay(0)
        // below sends the first request.
        registerEventBus();

        if (getArguments() != null) {
            phoneNumber = getArguments().getString("phoneNumber");
            displayName = getArguments().getString("name");
            historyType = getArguments().getInt("type", 0);
        }

        mapView = root.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(false);
        baiduMap.setIndoorEnable(false);
        // onMapLoaded hides the zoom controls once the map has finished loading.
        baiduMap.setOnMapLoadedCallback(this);

        phoneAndNameView = root.findViewById(R.id.tvPhoneAndName);
        day1View = root.findViewById(R.id.tvDay1);
        day2View = root.findViewById(R.id.tvDay2);
        day3View = root.findViewById(R.id.tvDay3);
        day1View.setOnClickListener(this);
        day2View.setOnClickListener(this);
        day3View.setOnClickListener(this);
        root.findViewById(R.id.ivReturn).setOnClickListener(this);

        // The header reads as name, a full-width colon, then the phone number.
        phoneAndNameView.setText(displayName + "：" + phoneNumber);
        day1View.setText("今日");
        day2View.setText("昨日");
        day3View.setText("前日");
        selectDay(0);
    }

    /**
     * dayIndex：0 表示今天，-1 表示昨天，-2 表示前天
     */
    private void selectDay(int dayIndex) {
        // A tap on the day already shown does nothing.
        if (selectedIndex == dayIndex) {
            return;
        }
        selectedIndex = dayIndex;
        // The buttons are updated before the network check, so the tapped day shows as selected
        // even when nothing loads.
        updateDayButtons(dayIndex);

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            // Nothing was loaded, so 1 (no day) lets a later tap on this day try again.
            selectedIndex = 1;
            return;
        }
        if (historyType == 0){ // 真实请求服务器
            showLoading();
            // TimeUtils turns the offset into the day string that is sent along with the phone
            // number; the result arrives later through historyEvent, which hides the loading view.
            String timeStr = TimeUtils.getDayString(dayIndex);
            ApiRequests.queryLocationHistory(new QueryLocationHistoryDto().setDay(timeStr).setOtherUserName(phoneNumber));
        } else { // 使用模拟数据
            // Math.abs maps offsets 0, -1 and -2 to routes 0, 1 and 2.
            drawTrack(dayRoutes.get(Math.abs(selectedIndex)));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide and show transactions do not trigger onPause or onResume, so the map is paused and
        // resumed here as well.
        if (hidden){
            mapView.onPause();
        }else {
            mapView.onResume();
        }
    }

    @Override
    public void onMapLoaded() {
        hideZoomControls();
    }

    @Override
    public void onResume() {
        //在activity执行onResume时必须调用mMapView. onResume ()
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        //在activity执行onPause时必须调用mMapView. onPause ()
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView. onSaveInstanceState (outState)
        mapView.onSaveInstanceState(outState);
    }

    private void hideZoomControls() {
        // Child 1 of the MapView is hidden only if it is an ImageView or ZoomControls;
        // showZoomControls(false) then hides the map's built-in zoom buttons.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    private void updateDayButtons(int dayIndex) {
        // All three buttons get the unselected background first; then only offset 0, -1 or -2 gets
        // white text and the theme background, and any other value leaves no button marked.
        day1View.setBackgroundResource(R.drawable.oval_black_radius20);
        day2View.setBackgroundResource(R.drawable.oval_black_radius20);
        day3View.setBackgroundResource(R.drawable.oval_black_radius20);
        if (dayIndex == 0) {
            day1View.setTextColor(getResources().getColor(R.color.white));
            day1View.setBackgroundResource(R.drawable.oval_theme_selector20);
        } else if (dayIndex == -1) {
            day2View.setTextColor(getResources().getColor(R.color.white));
            day2View.setBackgroundResource(R.drawable.oval_theme_selector20);
        } else if (dayIndex == -2) {
            day3View.setTextColor(getResources().getColor(R.color.white));
            day3View.setBackgroundResource(R.drawable.oval_theme_selector20);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerEventBus in initViews, so no further events reach this fragment once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        mapView.onDestroy();
    }


}
