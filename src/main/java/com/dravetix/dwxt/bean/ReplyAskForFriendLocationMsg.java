package com.dravetix.dwxt.bean;

/**
 * friendUserName's answer to the receiver's location request; friendRemark is the receiver's
 * remark for that friend.
 */
public class ReplyAskForFriendLocationMsg {
    private boolean agreement;
    private String friendUserName;
    private String friendRemark;

    public boolean getAgreement() {
        return agreement;
    }

    public String getFriendUserName() {
        return friendUserName;
    }

    public String getFriendRemark() {
        return friendRemark;
    }
}
