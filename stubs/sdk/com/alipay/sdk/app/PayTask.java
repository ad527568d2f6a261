// Stand-in for Alipay's PayTask (a payment provider's app-pay call, a billing service): every order stays unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Takes the order and leaves it unpaid: {"resultStatus": "pending", "result": orderInfo}. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("resultStatus", "pending");
        result.put("result", orderInfo);
        return result;
    }
}
