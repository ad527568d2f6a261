/*
 * Wraps the whole city check reply, so subscribers can read both its code and its Boolean data.
 */
package com.dravetix.dwxt.bean.eventbus;

import com.dravetix.dwxt.net.net.DataResponse;

public class IsCityFreeEvent {
    private final DataResponse<Boolean> cityFree;

    public IsCityFreeEvent(DataResponse<Boolean> cityFree) {
        this.cityFree = cityFree;
    }

    public DataResponse<Boolean> getCityFree() {
        return cityFree;
    }
}
