package com.dravetix.dwxt.net.net.common.vo;

import com.dravetix.dwxt.net.net.constants.PayStatusEnum;

/**
 * An order; payInfo is what the payment channel takes (the WeChat prepay id or the Alipay order
 * string).
 */
public class OrderVO {
    private String orderNo;
    private PayStatusEnum payStatus;
    private String payInfo;

    public String getOrderNo() {
        return orderNo;
    }

    public PayStatusEnum getPayStatus() {
        return payStatus;
    }

    public String getPayInfo() {
        return payInfo;
    }
}
