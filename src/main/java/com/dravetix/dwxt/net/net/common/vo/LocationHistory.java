/*
 * Mostly read-only position record; getLocationTime wraps the primitive millisecond field in a new
 * Timestamp on each call, so changing a returned Timestamp leaves the record as it was. Only the
 * address can be set, and its setter chains.
 */
package com.dravetix.dwxt.net.net.common.vo;

import java.sql.Timestamp;

/**
 * One stored location of a user. locationTime is the server's time in milliseconds.
 */
public class LocationHistory {
    private double latituide;
    private double logituide;
    private String address;
    private long locationTime;

    public double getLatituide() {
        return latituide;
    }

    public double getLogituide() {
        return logituide;
    }

    public String getAddress() {
        return address;
    }

    public LocationHistory setAddress(String address) {
        this.address = address;
        return this;
    }

    public Timestamp getLocationTime() {
        return new Timestamp(locationTime);
    }
}
