// Stand-in for the Baidu location SDK's LocationClient (a location device): reads the platform's last known fix.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private volatile boolean started;
    private static Context geocoderContext;
    private static Geocoder geocoder;

    /** The one Geocoder the clients of this application ask, so that a test can give it addresses. */
    public static synchronized Geocoder getGeocoder(Context context) {
        if (geocoderContext != context.getApplicationContext()) {
            geocoderContext = context.getApplicationContext();
            geocoder = new Geocoder(geocoderContext);
        }
        return geocoder;
    }

    public LocationClient(Context context) {
        this.context = context;
    }

    /** Options are not kept: each start reads the last known fix. */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /** Takes the newest last known fix, if any, and hands it to the listeners on the main thread. */
    public void start() {
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location gps = lastKnown(manager, LocationManager.GPS_PROVIDER);
        Location network = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        Location fix = gps;
        if (fix == null || (network != null && network.getTime() > fix.getTime())) {
            fix = network;
        }
        if (fix == null) {
            return;
        }
        // Coordinates go out as the platform gives them (WGS84), while the Baidu SDK converts them
        // to the coordinate type set on the option.
        BDLocation location = toBDLocation(fix, fix == gps ? "ll" : "wf");
        mainHandler.post(() -> deliver(location));
    }

    /** Stops the client; fixes not yet delivered are dropped. */
    public void stop() {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void deliver(BDLocation location) {
        if (!started) {
            return;
        }
        List<BDLocationListener> targets;
        synchronized (listeners) {
            targets = new ArrayList<>(listeners);
        }
        for (BDLocationListener listener : targets) {
            listener.onReceiveLocation(location);
        }
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        }
    }

    private BDLocation toBDLocation(Location fix, String type) {
        BDLocation location = new BDLocation();
        location.setLatitude(fix.getLatitude());
        location.setLongitude(fix.getLongitude());
        location.setAltitude(fix.getAltitude());
        location.setRadius(fix.getAccuracy());
        location.setNetworkLocationType(type);
        Address address = lookUpAddress(fix.getLatitude(), fix.getLongitude());
        if (address != null) {
            location.setAddrStr(address.getAddressLine(0));
            location.setProvince(address.getAdminArea());
            location.setCity(address.getLocality());
        }
        return location;
    }

    @SuppressWarnings("deprecation")
    private Address lookUpAddress(double latitude, double longitude) {
        try {
            List<Address> addresses = getGeocoder(context).getFromLocation(latitude, longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException e) {
            return null;
        }
    }
}
