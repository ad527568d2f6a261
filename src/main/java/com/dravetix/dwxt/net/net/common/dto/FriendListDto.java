/*
 * Paging body of both friend lists; pageIndex is 0 unless set.
 */
package com.dravetix.dwxt.net.net.common.dto;

public class FriendListDto {
    private int pageIndex;

    public FriendListDto setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }
}
