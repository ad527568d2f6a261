package com.dravetix.dwxt.bean;

/**
 * friendUserName asks for the receiver's location; the reply quotes requestCode.
 */
public class RequestAskForFriendLocationMsg {
    private String friendUserName;
    private String requestCode;

    public String getFriendUserName() {
        return friendUserName;
    }

    public String getRequestCode() {
        return requestCode;
    }
}
