/*
 * Body of isUserLocationShared: the user name to ask about.
 */
package com.dravetix.dwxt.net.net.common.dto;

public class IsUserLocationSharedDto {
    private String userName;

    public IsUserLocationSharedDto(String userName) {
        this.userName = userName;
    }
}
