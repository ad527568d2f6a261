/*
 * Each public method builds one request with the shared CommonApiService, waits for it on the
 * network executor, and turns the reply into an object for the default EventBus. When no reply
 * comes, the fallback uses code -1 with ApiResponse.FAILED, or an empty page for the list calls.
 * The methods return at once, and their results arrive only through the bus.
 */
package com.dravetix.dwxt.activity.api;

import com.dravetix.dwxt.bean.JPushBean;
import com.dravetix.dwxt.bean.eventbus.GetRequestAddFriendListEvent;
import com.dravetix.dwxt.bean.eventbus.ProcessRequestFriendEvent;
import com.dravetix.dwxt.net.net.ApiFriendDeleteResponse;
import com.dravetix.dwxt.net.net.ApiQueryIsFriendResponse;
import com.dravetix.dwxt.net.net.ApiResponse;
import com.dravetix.dwxt.net.net.AppExecutors;
import com.dravetix.dwxt.net.net.ApiUpdateFriendRemarkResponse;
import com.dravetix.dwxt.net.net.DataResponse;
import com.dravetix.dwxt.net.net.HttpUtils;
import com.dravetix.dwxt.net.net.PagedList;
import com.dravetix.dwxt.net.net.common.CommonApiService;
import com.dravetix.dwxt.net.net.common.dto.DeleteFriendDto;
import com.dravetix.dwxt.net.net.common.dto.FriendListDto;
import com.dravetix.dwxt.net.net.common.dto.ProcessRequestFriendDto;
import com.dravetix.dwxt.net.net.common.dto.RequestFriendDto;
import com.dravetix.dwxt.net.net.common.dto.UpdateFriendRemarkDto;
import com.dravetix.dwxt.net.net.common.vo.UserVO;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Friend calls, run on the network executor; each reply is posted as the event its screen takes.
 * A call with no reply posts the same event as a failure.
 */
public class FriendApi {

    /**
     * Fetched from the HttpUtils singleton on every call rather than kept in a field.
     */
    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    private static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void getRequestFriendList(FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<JPushBean>> reply = service().requestFriendList(dto);
            boolean ok = DataResponse.hasData(reply);
            // A reply with data yields its page content and total page count; otherwise the event
            // holds an empty list with zero pages.
            post(ok ? new GetRequestAddFriendListEvent(reply.getData().getContent(), reply.getData().getTotalPages())
                    : new GetRequestAddFriendListEvent(new ArrayList<>(), 0));
        });
    }

    public static void getFriendList(FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<UserVO>> reply = service().friendList(dto);
            // The PagedList itself is posted, not wrapped in an event, so subscribers match on
            // PagedList; a failed call posts a PagedList built with its no-argument constructor.
            post(DataResponse.hasData(reply) ? reply.getData() : new PagedList<UserVO>());
        });
    }

    public static void processRequestFriend(ProcessRequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse reply = service().processRequestFriend(dto);
            // Only the code and message carry over into the event; -1 marks a call that got no
            // reply.
            post(reply == null ? new ProcessRequestFriendEvent(-1, ApiResponse.FAILED)
                    : new ProcessRequestFriendEvent(reply.getCode(), reply.getMessage()));
        });
    }

    public static void queryIsFriend(RequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiQueryIsFriendResponse reply = service().queryIsFriend(dto);
            // The reply object is posted as is, so its own class is the event type that
            // subscribers receive.
            post(reply != null ? reply : new ApiQueryIsFriendResponse(-1, ApiResponse.FAILED));
        });
    }

    public static void deleteFriend(DeleteFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiFriendDeleteResponse reply = service().deleteFriend(dto);
            post(reply != null ? reply : new ApiFriendDeleteResponse(-1, ApiResponse.FAILED));
        });
    }

    public static void updateFriendRemark(UpdateFriendRemarkDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse reply = service().updateFriendRemark(dto);
            // When a reply arrives, the remark in the event is taken from the request dto, not
            // from the reply; a missing reply carries null instead.
            post(reply == null ? new ApiUpdateFriendRemarkResponse(-1, ApiResponse.FAILED, null)
                    : new ApiUpdateFriendRemarkResponse(reply.getCode(), reply.getMessage(), dto.getFriendRemark()));
        });
    }
}
