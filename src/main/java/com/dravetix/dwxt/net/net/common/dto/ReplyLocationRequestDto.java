/*
 * Body of replyLocationRequest, fixing the other user's name, the request code and the agree flag
 * at construction.
 */
package com.dravetix.dwxt.net.net.common.dto;

public class ReplyLocationRequestDto {
    private String otherUserName;
    private String requestCode;
    private boolean agree;

    public ReplyLocationRequestDto(String otherUserName, String requestCode, boolean agree) {
        this.otherUserName = otherUserName;
        this.requestCode = requestCode;
        this.agree = agree;
    }
}
