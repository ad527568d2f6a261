/*
 * Signs in on the network executor and reports the outcome through the default EventBus as a
 * LoginResponseBean, whose code is the server code as a string.
 */
package com.dravetix.dwxt.activity.api;

import com.dravetix.dwxt.net.LoginResponseBean;
import com.dravetix.dwxt.net.net.ApiResponse;
import com.dravetix.dwxt.net.net.AppExecutors;
import com.dravetix.dwxt.net.net.CacheUtils;
import com.dravetix.dwxt.net.net.DataResponse;
import com.dravetix.dwxt.net.net.HttpUtils;
import com.dravetix.dwxt.net.net.common.CommonApiService;
import com.dravetix.dwxt.net.net.common.dto.AccountDto;
import com.dravetix.dwxt.net.net.common.vo.LoginVO;

import de.greenrobot.event.EventBus;

public class LoginApi {

    /**
     * On success the credentials and the login reply are kept; the result is posted as a
     * LoginResponseBean.
     */
    public static void login(String userName, String password) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LoginVO> reply = HttpUtils.getInstance().getService(CommonApiService.class)
                    .login(new AccountDto(userName, password, null));
            // With no reply, code "-1" is posted and caching is skipped, so no earlier stored
            // login is overwritten.
            if (reply == null) {
                EventBus.getDefault().post(new LoginResponseBean("-1", ApiResponse.FAILED));
                return;
            }
            // Credentials and login data are stored before the event is posted, so a subscriber
            // reacting to success can already read them from CacheUtils.
            if (reply.success()) {
                CacheUtils.setUserNamePassword(userName, password);
                CacheUtils.setLoginData(reply.getData());
            }
            EventBus.getDefault().post(new LoginResponseBean(String.valueOf(reply.getCode()), reply.getMessage()));
        });
    }
}
