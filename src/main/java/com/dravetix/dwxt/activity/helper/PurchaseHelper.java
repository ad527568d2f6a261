/*
 * Loads products and starts payments on the network executor, reporting through the default
 * EventBus. pay runs in two steps: the server creates an order, then PayDao receives the activity
 * and that order and hands it to the chosen channel. PayDao returns an error string, or null on
 * success, and that value decides the PayEvent.
 */
package com.dravetix.dwxt.activity.helper;

import android.app.Activity;

import com.dravetix.dwxt.bean.eventbus.PayEvent;
import com.dravetix.dwxt.net.PayDao;
import com.dravetix.dwxt.net.net.ApiResponse;
import com.dravetix.dwxt.net.net.AppExecutors;
import com.dravetix.dwxt.net.net.BaseDto;
import com.dravetix.dwxt.net.net.DataResponse;
import com.dravetix.dwxt.net.net.HttpUtils;
import com.dravetix.dwxt.net.net.common.CommonApiService;
import com.dravetix.dwxt.net.net.common.dto.CreateOrderDto;
import com.dravetix.dwxt.net.net.common.vo.OrderVO;
import com.dravetix.dwxt.net.net.common.vo.ProductVO;
import com.dravetix.dwxt.net.net.constants.PayTypeEnum;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class PurchaseHelper {

    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    /**
     * Posts the products as a List, empty when the call failed.
     */
    public static void fetchProducts() {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<ProductVO>> reply = service().products(new BaseDto());
            boolean ok = DataResponse.hasData(reply);
            // The data is copied into a new ArrayList, so subscribers receive an ArrayList whether
            // or not data came.
            EventBus.getDefault().post(ok ? new ArrayList<>(reply.getData()) : new ArrayList<ProductVO>());
        });
    }

    /**
     * Creates the order on the server and hands it to the channel; a PayEvent tells whether the
     * channel took it.
     */
    public static void pay(Activity activity, ProductVO product, PayTypeEnum payType, String phone) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<OrderVO> reply = service().createOrder(new CreateOrderDto(product.getId(), payType, phone));
            // A missing reply or a failed code stops before PayDao is touched, and the event
            // carries no order number.
            if (reply == null || !reply.success()) {
                EventBus.getDefault().post(new PayEvent(false, null, reply == null ? ApiResponse.FAILED : reply.getMessage()));
                return;
            }
            // PayDao is a singleton, so the activity is set on it right before each pay call.
            PayDao.getInstance().setActivity(activity);
            String error = PayDao.getInstance().pay(reply.getData(), payType);
            // A null error means success; the order number goes with either outcome.
            EventBus.getDefault().post(new PayEvent(error == null, reply.getData().getOrderNo(), error));
        });
    }
}
