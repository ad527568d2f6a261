/*
 * Body of processRequestFriend via chained setters; an unset requestId goes as 0 and an unset
 * accept as false.
 */
package com.dravetix.dwxt.net.net.common.dto;

public class ProcessRequestFriendDto {
    private long requestId;
    private boolean accept;

    public ProcessRequestFriendDto setRequestId(long requestId) {
        this.requestId = requestId;
        return this;
    }

    public ProcessRequestFriendDto setAccept(boolean accept) {
        this.accept = accept;
        return this;
    }
}
