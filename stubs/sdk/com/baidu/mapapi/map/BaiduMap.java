// Stand-in for the Baidu map SDK's BaiduMap (a renderer, not available here): keeps what it is told.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final List<OverlayOptions> overlays = new ArrayList<>();
    private MapStatus mapStatus;
    private boolean myLocationEnabled;
    private boolean indoorEnabled;
    private OnMapLoadedCallback onMapLoadedCallback;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;

    BaiduMap() {
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            throw new IllegalArgumentException("options must not be null");
        }
        overlays.add(options);
        return options.createOverlay();
    }

    public void clear() {
        overlays.clear();
    }

    /**
     * The new status is taken at once and nothing moves, whereas the Baidu SDK animates the camera
     * to it.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update != null) {
            mapStatus = update.getStatus();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setIndoorEnable(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    /**
     * Null until animateMapStatus has run, unlike the Baidu SDK, which reports the map's current
     * status.
     */
    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** The options added since the last clear(), oldest first. */
    public List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(overlays));
    }

    void dispatchMapLoaded() {
        if (onMapLoadedCallback != null) {
            onMapLoadedCallback.onMapLoaded();
        }
    }
}
