/*
 * Body of deleteUserBySelf, carrying the one user name passed in.
 */
package com.dravetix.dwxt.net.net.common.dto;

public class DeleteUserBySelfDto {
    private String userName;

    public DeleteUserBySelfDto(String userName) {
        this.userName = userName;
    }
}
