/*
 * Subclasses ApiResponse so that EventBus can route location-request replies by type.
 */
package com.dravetix.dwxt.bean.eventbus;

import com.dravetix.dwxt.net.net.ApiResponse;

public class RequestLocationEvent extends ApiResponse {
    public RequestLocationEvent(int code, String message) {
        super(code, message);
    }
}
