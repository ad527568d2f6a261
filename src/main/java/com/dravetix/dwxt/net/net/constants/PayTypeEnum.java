/*
 * Two payment types, ALIPAY_APP and WXPAY_APP, one per payment channel.
 */
package com.dravetix.dwxt.net.net.constants;

public enum PayTypeEnum {
    ALIPAY_APP, WXPAY_APP
}
