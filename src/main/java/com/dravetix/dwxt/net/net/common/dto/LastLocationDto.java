/*
 * Body of lastLocation; otherUserName stays null, and so unsent, until set.
 */
package com.dravetix.dwxt.net.net.common.dto;

public class LastLocationDto {
    private String otherUserName;

    public LastLocationDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
