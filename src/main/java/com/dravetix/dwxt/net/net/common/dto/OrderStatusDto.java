/*
 * Body of orderStatus, keyed by the order number given.
 */
package com.dravetix.dwxt.net.net.common.dto;

public class OrderStatusDto {
    private String orderNo;

    public OrderStatusDto(String orderNo) {
        this.orderNo = orderNo;
    }
}
