/*
 * An ApiResponse that also carries a remark, set in the constructor and read through getRemark.
 */
package com.dravetix.dwxt.net.net;

public class ApiUpdateFriendRemarkResponse extends ApiResponse {
    /**
     * The remark just set.
     */
    private String remark;

    public ApiUpdateFriendRemarkResponse(int code, String message, String remark) {
        super(code, message);
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }
}
