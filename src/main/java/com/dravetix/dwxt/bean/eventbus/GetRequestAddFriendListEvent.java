/*
 * Immutable result of the friend-request list call: one page of requests plus the total page
 * count. An empty list with zero pages marks a failed call.
 */
package com.dravetix.dwxt.bean.eventbus;

import com.dravetix.dwxt.bean.JPushBean;

import java.util.List;

public class GetRequestAddFriendListEvent {
    private final List<JPushBean> jPushBeanList;
    private final int totalPage;

    public GetRequestAddFriendListEvent(List<JPushBean> jPushBeanList, int totalPage) {
        this.jPushBeanList = jPushBeanList;
        this.totalPage = totalPage;
    }

    public List<JPushBean> getjPushBeanList() {
        return jPushBeanList;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
