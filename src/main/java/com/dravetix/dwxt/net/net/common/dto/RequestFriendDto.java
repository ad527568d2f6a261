/*
 * Body of queryIsFriend and requestFriend, both of which send only otherUserName.
 */
package com.dravetix.dwxt.net.net.common.dto;

public class RequestFriendDto {
    private String otherUserName;

    public RequestFriendDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
