/*
 * Wraps the location endpoints of CommonApiService so that each one runs on the network executor
 * and returns at once. Three calls report back through the default EventBus: the city check, the
 * location request and a friend's last location. addLocation, requestLastLocation and
 * replyLocationRequest send their request and drop the reply. A missing reply becomes code -1 with
 * ApiResponse.FAILED, or a newly built LocationHistory.
 */
package com.dravetix.dwxt.activity.api;

import com.dravetix.dwxt.bean.eventbus.IsCityFreeEvent;
import com.dravetix.dwxt.bean.eventbus.RequestLocationEvent;
import com.dravetix.dwxt.net.net.ApiResponse;
import com.dravetix.dwxt.net.net.AppExecutors;
import com.dravetix.dwxt.net.net.DataResponse;
import com.dravetix.dwxt.net.net.HttpUtils;
import com.dravetix.dwxt.net.net.common.CommonApiService;
import com.dravetix.dwxt.net.net.common.dto.AddLocationDto;
import com.dravetix.dwxt.net.net.common.dto.CityDto;
import com.dravetix.dwxt.net.net.common.dto.LastLocationDto;
import com.dravetix.dwxt.net.net.common.dto.ReplyLocationRequestDto;
import com.dravetix.dwxt.net.net.common.dto.RequestLocationDto;
import com.dravetix.dwxt.net.net.common.vo.LocationHistory;

import de.greenrobot.event.EventBus;

/**
 * Location calls, run on the network executor; replies go out as the events their screens take.
 */
public class LocationApiCalls {

    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    public static void addLocation(AddLocationDto dto) {
        // The reply is ignored, so a failed upload is not reported from here.
        AppExecutors.runNetworkIO(() -> service().addLocation(dto));
    }

    public static void checkCityFree(String city) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<Boolean> reply = service().isCityFree(new CityDto(city));
            // The whole DataResponse is wrapped, so a subscriber reads the Boolean from its data;
            // a response built with code -1 marks a call that got no reply.
            EventBus.getDefault().post(new IsCityFreeEvent(reply != null ? reply : new DataResponse<>(-1, ApiResponse.FAILED)));
        });
    }

    /**
     * The signed-in user's own last location; nothing is posted.
     */
    public static void requestLastLocation(LastLocationDto dto) {
        // Calls the same endpoint as getLastLocation, but the result is discarded here.
        AppExecutors.runNetworkIO(() -> service().lastLocation(dto));
    }

    public static void requestLocation(String friendUserName, int type) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse reply = service().requestLocation(new RequestLocationDto(friendUserName, type));
            // The event takes only the reply's code and message.
            EventBus.getDefault().post(reply == null ? new RequestLocationEvent(-1, ApiResponse.FAILED)
                    : new RequestLocationEvent(reply.getCode(), reply.getMessage()));
        });
    }

    /**
     * A friend's last location; an empty LocationHistory when there is none or no reply.
     */
    public static void getLastLocation(LastLocationDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LocationHistory> reply = service().lastLocation(dto);
            boolean found = DataResponse.hasData(reply);
            // The LocationHistory is posted directly, so a subscriber cannot tell a missing reply
            // from a missing location; both give a newly built object.
            EventBus.getDefault().post(found ? reply.getData() : new LocationHistory());
        });
    }

    public static void replyLocationRequest(String friendUserName, String requestCode, boolean agree) {
        // The requestCode from the incoming request is sent back together with the agree flag; the
        // reply is not read.
        AppExecutors.runNetworkIO(() -> service().replyLocationRequest(new ReplyLocationRequestDto(friendUserName, requestCode, agree)));
    }
}
