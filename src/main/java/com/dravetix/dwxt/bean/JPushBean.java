package com.dravetix.dwxt.bean;

/**
 * A friend request: userName asks to follow otherUserName. In a result push, otherUserName is
 * the user who answered and requestStatus the answer.
 */
public class JPushBean {
    private long id;
    private String userName;
    private String otherUserName;
    private FriendRequestStatusEnum requestStatus;

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public FriendRequestStatusEnum getRequestStatus() {
        return requestStatus;
    }
}
