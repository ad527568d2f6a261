/*
 * Registers accounts and requests SMS codes on the network executor. register is
 * registerWithSmsCode with a null code, and both post a RegisterResponseBean carrying the server
 * code as a string.
 */
package com.dravetix.dwxt.activity.helper;

import com.dravetix.dwxt.bean.eventbus.SendSmsCodeEvent;
import com.dravetix.dwxt.net.RegisterResponseBean;
import com.dravetix.dwxt.net.net.ApiResponse;
import com.dravetix.dwxt.net.net.AppExecutors;
import com.dravetix.dwxt.net.net.HttpUtils;
import com.dravetix.dwxt.net.net.common.CommonApiService;
import com.dravetix.dwxt.net.net.common.dto.AccountDto;
import com.dravetix.dwxt.net.net.common.dto.PhoneDto;

import de.greenrobot.event.EventBus;

public class RegisterHelper {

    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    public static void register(String userName, String password) {
        registerWithSmsCode(userName, password, null);
    }

    public static void registerWithSmsCode(String userName, String password, String smsCode) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse reply = service().register(new AccountDto(userName, password, smsCode));
            // With no reply, the event gets code "-1" and the generic failure text.
            EventBus.getDefault().post(reply == null ? new RegisterResponseBean("-1", ApiResponse.FAILED)
                    : new RegisterResponseBean(String.valueOf(reply.getCode()), reply.getMessage()));
        });
    }

    public static void sendSmsCode(String phone) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse reply = service().sendSmsCode(new PhoneDto(phone));
            // The raw ApiResponse is wrapped in the event. Without a reply, a new one with code -1
            // and ApiResponse.FAILED is wrapped instead, so the event never holds null.
            EventBus.getDefault().post(new SendSmsCodeEvent(reply != null ? reply : new ApiResponse(-1, ApiResponse.FAILED)));
        });
    }
}
