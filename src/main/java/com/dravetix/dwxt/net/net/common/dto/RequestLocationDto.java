/*
 * Body of requestLocation: another user's name and an int type, both set in the constructor.
 */
package com.dravetix.dwxt.net.net.common.dto;

public class RequestLocationDto {
    private String otherUserName;
    private int type;

    public RequestLocationDto(String otherUserName, int type) {
        this.otherUserName = otherUserName;
        this.type = type;
    }
}
