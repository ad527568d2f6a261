/*
 * Body of deleteFriend; the setter returns this so it chains after new.
 */
package com.dravetix.dwxt.net.net.common.dto;

public class DeleteFriendDto {
    private String otherUserName;

    public DeleteFriendDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
