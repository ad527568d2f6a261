package com.dravetix.dwxt.net.net;

/**
 * Every reply of the backend: {"code":0,"message":"...","data":...}. Code 0 is success.
 */
public class ApiResponse {
    /**
     * What a call that got no reply reports.
     */
    public static final String FAILED = "请求失败，请重试";

    protected int code;
    protected String message;

    public ApiResponse() {
    }

    public ApiResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean success() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
