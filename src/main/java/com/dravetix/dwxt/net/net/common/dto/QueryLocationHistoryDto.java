/*
 * Body of queryLocationHistory via chained setters: a day string and another user's name, each
 * sent as given or dropped when null.
 */
package com.dravetix.dwxt.net.net.common.dto;

public class QueryLocationHistoryDto {
    private String day;
    private String otherUserName;

    public QueryLocationHistoryDto setDay(String day) {
        this.day = day;
        return this;
    }

    public QueryLocationHistoryDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
