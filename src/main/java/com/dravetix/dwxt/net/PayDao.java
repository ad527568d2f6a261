/*
 * A single shared instance sends an order to WeChat Pay or Alipay and reports whether the channel
 * took it. setApi is needed before a WeChat payment and setActivity before an Alipay one.
 */
package com.dravetix.dwxt.net;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dravetix.dwxt.net.net.CacheUtils;
import com.dravetix.dwxt.net.net.common.vo.OrderVO;
import com.dravetix.dwxt.net.net.constants.PayTypeEnum;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Hands an order to its payment channel.
 */
public class PayDao {
    private static final PayDao instance = new PayDao();
    private IWXAPI api;
    private Activity activity;

    public static PayDao getInstance() {
        return instance;
    }

    public void setApi(IWXAPI api) {
        this.api = api;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns null when the channel took the order, else the reason it did not.
     */
    public String pay(OrderVO order, PayTypeEnum payType) {
        if (payType == PayTypeEnum.WXPAY_APP) {
            PayReq req = new PayReq();
            req.appId = CacheUtils.getLoginData().getConfig("wxappId", "");
            req.partnerId = order.getOrderNo();
            req.prepayId = order.getPayInfo();
            req.nonceStr = order.getOrderNo();
            // Seconds since the epoch as text, for example 12345678 ms becomes "12345".
            req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            req.packageValue = "Sign=WXPay";
            req.sign = order.getPayInfo();
            // A missing api and a false sendReq both yield the same message.
            return api != null && api.sendReq(req) ? null : "未安装微信或微信版本过低";
        }
        // Every pay type other than WXPAY_APP, null included, goes here; any non-null result of
        // payV2 counts as taken.
        return new PayTask(activity).payV2(order.getPayInfo(), true) != null ? null : "支付失败";
    }
}
