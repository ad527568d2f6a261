/*
 * Body of addLocation, built with chained setters; Gson sends the fields under their names as
 * spelled, latituide and logituide included, and unset coordinates go as 0.
 */
package com.dravetix.dwxt.net.net.common.dto;

public class AddLocationDto {
    private String address;
    private double latituide;
    private double logituide;
    private String netName;

    public AddLocationDto setAddress(String address) {
        this.address = address;
        return this;
    }

    public AddLocationDto setLatituide(double latituide) {
        this.latituide = latituide;
        return this;
    }

    public AddLocationDto setLogituide(double logituide) {
        this.logituide = logituide;
        return this;
    }

    public AddLocationDto setNetName(String netName) {
        this.netName = netName;
        return this;
    }
}
