/*
 * Carries a remark text and another user's name; each setter returns this so calls chain, as in
 * new UpdateFriendRemarkDto().setFriendRemark(r).setOtherUserName(n), and only the remark has a
 * getter.
 */
package com.dravetix.dwxt.net.net.common.dto;

public class UpdateFriendRemarkDto {
    private String friendRemark;
    private String otherUserName;

    public UpdateFriendRemarkDto setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
        return this;
    }

    public UpdateFriendRemarkDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }

    public String getFriendRemark() {
        return friendRemark;
    }
}
