/*
 * Shows a compass heading, air pressure and the last stored location in a fragment. One sensor
 * listener takes both orientation and pressure readings, drops ones too close to the last value,
 * and writes the rest to the compass view and text views. Sensors are registered in onResume and
 * unregistered in onPause. onCreateView must get the sensor manager and bind the views before
 * anything else. Location, coordinates and altitude are read once from LocalLocationStore when the
 * view is created.
 */
package com.dravetix.dwxt.fragment;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.bean.eventbus.PayResultEvent;
import com.dravetix.dwxt.store.LocalLocationStore;
import com.dravetix.dwxt.util.ViewUtils;
import com.dravetix.dwxt.wiget.CompassView;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Objects;

public class CompassFragment extends BaseFragment implements View.OnClickListener {

    private SensorManager sensorManager;
    private CompassView compassView;
    private TextView locationText;
    private TextView directionText;
    private TextView pressureText;
    private TextView latitudeText;
    private TextView longitudeText;
    private TextView altitudeText;
    private TextView rightText;
    /**
     * Lock state, flipped by each click on the rightText view and passed to the compass view.
     */
    private boolean locked;
    /**
     * Last accepted heading in degrees; 0 means no reading yet, so the next reading is always
     * accepted.
     */
    private float lastDegree;
    /**
     * Last accepted pressure in hPa; 0 means no reading yet, in the same way as lastDegree.
     */
    private float lastPressure;
    /**
     * One listener serves both sensors and tells them apart by sensor type, so a single
     * unregisterListener call stops both.
     */
    private final SensorEventListener sensorListener =
            new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
                        float pressure = event.values[0];
                        // A reading is dropped when ViewUtils.round of its difference from the
                        // last value, at 2 places, gives zero. For example, last 1013.251 and new
                        // 1013.253 give -0.002, so the text is not updated.
                        if (lastPressure != 0) {
                            if (Math.abs(ViewUtils.round(Double.valueOf(lastPressure - pressure), 2)) == 0) {
                                return;
                            }
                        }
                        lastPressure = pressure;
                        pressureText.setText("气压 " + ViewUtils.round((double) pressure, 2) + "hPa");
                    }
                    // 方向传感器
                    else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                        float degree = event.values[0];
                        // Java's Math.round drops headings less than about half a degree from the
                        // last one. For example, last 90.2 and new 90.6 give round(-0.4) = 0, so
                        // the reading is dropped. Last 90.2 and new 91.0 give -1, so it is shown.
                        if (lastDegree != 0) {
                            if (Math.abs(Math.round(lastDegree - degree)) == 0) {
                                return;
                            }
                        }
                        lastDegree = degree;
                        compassView.setmDegree(degree);//显示指示
                        String direction = "";
                        // The circle is split into eight 45° sectors centred on the compass
                        // points. This branch is tested first, so 337.5 itself counts as 北. For
                        // example, 100° falls in 67.5 to 112.5 and shows "东100°".
                        if (22.5 >= degree || degree >= 337.5) {
                            direction = "北";
                        } else if (22.5 < degree && degree <= 67.5) {
                            direction = "东北";
                        } else if (67.5 < degree && degree <= 112.5) {
                            direction = "东";
                        } else if (112.5 < degree && degree <= 157.5) {
                            direction = "东南";
                        } else if (157.5 < degree && degree <= 202.5) {
                            direction = "南";
                        } else if (202.5 < degree && degree <= 247.5) {
                            direction = "西南";
                        } else if (247.5 < degree && degree <= 292.5) {
                            direction = "西";
                        } else if (292.5 < degree && degree <= 337.5) {
                            direction = "西北";
                        }
                        // While the compass view is locked, the needle still turns but the
                        // direction text keeps its last value.
                        if (!compassView.isLocked()) {
                            directionText.setText(direction + Math.round(degree) + "°");
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };

    /**
     * Sensors run only while the fragment is resumed, and onPause releases them again.
     */
    @Override
    public void onResume() {
        registerSensors();
        super.onResume();
    }

    @Override
    public void onPause() {
        unregisterSensors();
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payResultEvent(PayResultEvent event) {
        if (event != null) {
            event.isSucces();
        }
    }

    /**
     * The sensor manager is obtained before onResume can register the listener. updateLocationInfo
     * has to run after initViews because it writes to the bound text views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initSensorManager();
        View view = inflater.inflate(R.layout.fragment_compass, container, false);
        initViews(view);
        updateLocationInfo();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles the lock: red text while locked, white while unlocked, and the compass view
            // is told the new state.
            case R.id.rightText: {
                locked = !locked;
                rightText.setTextColor(Color.parseColor(locked ? "#FF0000" : "#FFFFFF"));
                compassView.setLock(locked);
                break;
            }
        }
    }

    private void initViews(View view) {
        ImageView logo = view.findViewById(R.id.ivIcon);
        // Uses the application's own launcher icon. requireNonNull throws if
        // ViewUtils.getPackageInfo returns null.
        logo.setImageResource(Objects.requireNonNull(ViewUtils.getPackageInfo()).applicationInfo.icon);
        view.findViewById(R.id.rightText).setOnClickListener(this);
        rightText = view.findViewById(R.id.tvRight);
        locationText = view.findViewById(R.id.tvLocation);
        compassView = view.findViewById(R.id.mCompassView);
        compassView.setLockIsShow(false);
        directionText = view.findViewById(R.id.tvDirection);
        pressureText = view.findViewById(R.id.tvAirPressure);
        latitudeText = view.findViewById(R.id.tvLatitude);
        longitudeText = view.findViewById(R.id.tvLongitude);
        altitudeText = view.findViewById(R.id.tvAltitude);
    }

    private void initSensorManager() {
        // Throws NullPointerException if the fragment is not attached to an activity.
        sensorManager = (SensorManager) Objects.requireNonNull(getActivity()).getSystemService(Context.SENSOR_SERVICE);
    }

    private void registerSensors() {
        if (sensorManager != null) {
            // Orientation is sampled at the faster game rate so the needle moves smoothly.
            // Pressure uses the normal rate.
            Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_GAME);

            Sensor pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            sensorManager.registerListener(sensorListener, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void unregisterSensors() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * Reads the stored position once. A change in the store after the view is created is not shown
     * until the view is created again.
     */
    private void updateLocationInfo() {
        LocalLocationStore localLocationStore = new LocalLocationStore(context);
        LatLng latLng = new LatLng(localLocationStore.getLatitude(), localLocationStore.getLongitude());

        locationText.setText(localLocationStore.getAddress());

        // The hemisphere word comes first and the formatted value after it, for example -33.5
        // gives "南纬 " followed by ViewUtils.formatCoordinate(-33.5).
        String latitudeStr = formatLatitude(latLng.latitude) + ViewUtils.formatCoordinate(latLng.latitude);
        String longitudeStr = formatLongitude(latLng.longitude) + ViewUtils.formatCoordinate(latLng.longitude);

        latitudeText.setText(latitudeStr);
        longitudeText.setText(longitudeStr);
        // Altitude is rounded to whole metres, for example 45.6 shows "海拔 46米".
        altitudeText.setText("海拔 " + Math.round(localLocationStore.getAltitude()) + "米");
    }

    private String formatLatitude(double latitude) {
        // Positive gives 北纬 and negative gives 南纬. Exactly 0 gives an empty prefix.
        return latitude > 0 ? "北纬 " : (latitude < 0 ? "南纬 " : "");
    }

    private String formatLongitude(double longitude) {
        // Positive gives 东经 and negative gives 西经. Exactly 0 gives an empty prefix.
        return longitude > 0 ? "东经 " : (longitude < 0 ? "西经 " : "");
    }
}
