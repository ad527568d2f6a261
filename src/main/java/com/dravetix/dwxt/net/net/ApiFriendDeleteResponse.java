/*
 * Reply type of deleteFriend; it carries only ApiResponse's code and message.
 */
package com.dravetix.dwxt.net.net;

public class ApiFriendDeleteResponse extends ApiResponse {
    public ApiFriendDeleteResponse(int code, String message) {
        super(code, message);
    }
}
