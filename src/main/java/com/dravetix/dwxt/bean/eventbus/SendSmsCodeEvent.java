/*
 * Wraps the SMS code reply; RegisterHelper never passes null here and uses a code -1 response when
 * no reply came.
 */
package com.dravetix.dwxt.bean.eventbus;

import com.dravetix.dwxt.net.net.ApiResponse;

public class SendSmsCodeEvent {
    private final ApiResponse apiResponse;

    public SendSmsCodeEvent(ApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    public ApiResponse getApiResponse() {
        return apiResponse;
    }
}
