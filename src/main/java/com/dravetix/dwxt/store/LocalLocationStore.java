/*
 * Persists the last position as three doubles plus an address in a private preferences file
 * through the application context; each setter writes its own key with apply, so a position saved
 * with three calls means three separate asynchronous writes.
 */
package com.dravetix.dwxt.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's last known position and address, kept across starts.
 */
public class LocalLocationStore {
    private final SharedPreferences preferences;

    public LocalLocationStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("location", Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences has no double type, so the value is stored as its raw long bits and read
     * back exactly; a missing key reads as 0.0.
     */
    private double getDouble(String key) {
        return Double.longBitsToDouble(preferences.getLong(key, Double.doubleToLongBits(0)));
    }

    private void setDouble(String key, double value) {
        preferences.edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }

    public double getLatitude() {
        return getDouble("latitude");
    }

    public void setLatitude(double latitude) {
        setDouble("latitude", latitude);
    }

    public double getLongitude() {
        return getDouble("longitude");
    }

    public void setLongitude(double longitude) {
        setDouble("longitude", longitude);
    }

    public double getAltitude() {
        return getDouble("altitude");
    }

    public void setAltitude(double altitude) {
        setDouble("altitude", altitude);
    }

    public String getAddress() {
        // A missing address reads as empty text, which is what logout leaves behind.
        return preferences.getString("address", "");
    }

    public void setAddress(String address) {
        preferences.edit().putString("address", address).apply();
    }
}
