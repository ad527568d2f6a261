/*
 * The two answers to a friend request, as read from JPushBean's requestStatus.
 */
package com.dravetix.dwxt.bean;

public enum FriendRequestStatusEnum {
    ACCEPT, DENIED
}
