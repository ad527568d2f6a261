/*
 * Body of isCityFree: a single city field, sent under that name.
 */
package com.dravetix.dwxt.net.net.common.dto;

public class CityDto {
    private String city;

    public CityDto(String city) {
        this.city = city;
    }
}
