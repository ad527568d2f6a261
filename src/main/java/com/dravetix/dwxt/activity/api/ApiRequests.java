/*
 * Runs the location-history query on the network executor and hands the result to subscribers
 * through the default EventBus as a list of LocationHistory.
 */
package com.dravetix.dwxt.activity.api;

import com.dravetix.dwxt.net.net.AppExecutors;
import com.dravetix.dwxt.net.net.DataResponse;
import com.dravetix.dwxt.net.net.HttpUtils;
import com.dravetix.dwxt.net.net.common.CommonApiService;
import com.dravetix.dwxt.net.net.common.dto.QueryLocationHistoryDto;
import com.dravetix.dwxt.net.net.common.vo.LocationHistory;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class ApiRequests {

    /**
     * Posts the day's locations as a List, empty when there are none or no reply came.
     */
    public static void queryLocationHistory(QueryLocationHistoryDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<LocationHistory>> reply = HttpUtils.getInstance().getService(CommonApiService.class).queryLocationHistory(dto);
            // hasData covers both a null reply and a reply without data; either case posts an
            // empty ArrayList, so subscribers receive a list on every outcome.
            boolean ok = DataResponse.hasData(reply);
            EventBus.getDefault().post(ok ? new ArrayList<>(reply.getData()) : new ArrayList<LocationHistory>());
        });
    }
}
