/*
 * A separate ApiResponse subtype, so that EventBus delivers friend-request answers to their own
 * subscribers.
 */
package com.dravetix.dwxt.bean.eventbus;

import com.dravetix.dwxt.net.net.ApiResponse;

public class ProcessRequestFriendEvent extends ApiResponse {
    public ProcessRequestFriendEvent(int code, String message) {
        super(code, message);
    }
}
