/*
 * Body of createOrder, holding the product id, pay type and phone, each set once in the
 * constructor.
 */
package com.dravetix.dwxt.net.net.common.dto;

import com.dravetix.dwxt.net.net.constants.PayTypeEnum;

public class CreateOrderDto {
    private long productId;
    private PayTypeEnum payType;
    private String phone;

    public CreateOrderDto(long productId, PayTypeEnum payType, String phone) {
        this.productId = productId;
        this.payType = payType;
        this.phone = phone;
    }
}
