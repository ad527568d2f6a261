/*
 * Reply type of queryIsFriend; it carries only ApiResponse's code and message.
 */
package com.dravetix.dwxt.net.net;

public class ApiQueryIsFriendResponse extends ApiResponse {
    public ApiQueryIsFriendResponse(int code, String message) {
        super(code, message);
    }
}
