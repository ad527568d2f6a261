/*
 * Declares the backend calls that HttpUtils.getService turns into POSTs: each method's name is its
 * path, and its generic return type tells Gson how to parse the reply. Each call blocks its
 * thread, so callers run it off the UI thread, for instance through AppExecutors.
 */
package com.dravetix.dwxt.net.net.common;

import com.dravetix.dwxt.bean.JPushBean;
import com.dravetix.dwxt.net.net.ApiFriendDeleteResponse;
import com.dravetix.dwxt.net.net.ApiQueryIsFriendResponse;
import com.dravetix.dwxt.net.net.ApiResponse;
import com.dravetix.dwxt.net.net.BaseDto;
import com.dravetix.dwxt.net.net.DataResponse;
import com.dravetix.dwxt.net.net.PagedList;
import com.dravetix.dwxt.net.net.common.dto.AccountDto;
import com.dravetix.dwxt.net.net.common.dto.AddLocationDto;
import com.dravetix.dwxt.net.net.common.dto.CityDto;
import com.dravetix.dwxt.net.net.common.dto.CreateOrderDto;
import com.dravetix.dwxt.net.net.common.dto.DeleteFriendDto;
import com.dravetix.dwxt.net.net.common.dto.DeleteUserBySelfDto;
import com.dravetix.dwxt.net.net.common.dto.FriendListDto;
import com.dravetix.dwxt.net.net.common.dto.IsUserLocationSharedDto;
import com.dravetix.dwxt.net.net.common.dto.LastLocationDto;
import com.dravetix.dwxt.net.net.common.dto.OrderStatusDto;
import com.dravetix.dwxt.net.net.common.dto.PhoneDto;
import com.dravetix.dwxt.net.net.common.dto.ProcessRequestFriendDto;
import com.dravetix.dwxt.net.net.common.dto.QueryLocationHistoryDto;
import com.dravetix.dwxt.net.net.common.dto.ReplyLocationRequestDto;
import com.dravetix.dwxt.net.net.common.dto.RequestFriendDto;
import com.dravetix.dwxt.net.net.common.dto.RequestLocationDto;
import com.dravetix.dwxt.net.net.common.dto.SetSharingLocationDto;
import com.dravetix.dwxt.net.net.common.dto.UpdateFriendRemarkDto;
import com.dravetix.dwxt.net.net.common.vo.LocationHistory;
import com.dravetix.dwxt.net.net.common.vo.LoginVO;
import com.dravetix.dwxt.net.net.common.vo.OrderVO;
import com.dravetix.dwxt.net.net.common.vo.ProductVO;
import com.dravetix.dwxt.net.net.common.vo.UserFeatureVO;
import com.dravetix.dwxt.net.net.common.vo.UserVO;

import java.util.List;

/**
 * The backend's calls. Each one POSTs its argument as JSON to the base URL plus the method's
 * name, runs on the calling thread and returns the parsed reply, or null when no reply came.
 */
public interface CommonApiService {
    /**
     * LoginVO is the type CacheUtils stores, and HttpUtils sends its token in the token header of
     * every call.
     */
    DataResponse<LoginVO> login(AccountDto dto);

    ApiResponse register(AccountDto dto);

    ApiResponse sendSmsCode(PhoneDto dto);

    ApiResponse deleteUserBySelf(DeleteUserBySelfDto dto);

    /**
     * BaseDto has no fields, so the body is an empty JSON object and the token header is the only
     * part of the request that varies by user.
     */
    DataResponse<List<UserFeatureVO>> userFeatures(BaseDto dto);

    /**
     * Paged: FriendListDto picks the page, and PagedList returns its content with totalPages.
     */
    DataResponse<PagedList<JPushBean>> requestFriendList(FriendListDto dto);

    DataResponse<PagedList<UserVO>> friendList(FriendListDto dto);

    ApiResponse processRequestFriend(ProcessRequestFriendDto dto);

    /**
     * Parsed into a subclass that adds no fields, so only code and message are read from the
     * reply; the same holds for deleteFriend.
     */
    ApiQueryIsFriendResponse queryIsFriend(RequestFriendDto dto);

    ApiResponse requestFriend(RequestFriendDto dto);

    ApiFriendDeleteResponse deleteFriend(DeleteFriendDto dto);

    ApiResponse updateFriendRemark(UpdateFriendRemarkDto dto);

    /**
     * data is a Boolean that may be absent; DataResponse.hasData checks the reply, its success and
     * its data in one step.
     */
    DataResponse<Boolean> isUserLocationShared(IsUserLocationSharedDto dto);

    ApiResponse setShareMyLocation(SetSharingLocationDto dto);

    ApiResponse addLocation(AddLocationDto dto);

    DataResponse<Boolean> isCityFree(CityDto dto);

    DataResponse<LocationHistory> lastLocation(LastLocationDto dto);

    DataResponse<List<LocationHistory>> queryLocationHistory(QueryLocationHistoryDto dto);

    ApiResponse requestLocation(RequestLocationDto dto);

    ApiResponse replyLocationRequest(ReplyLocationRequestDto dto);

    DataResponse<List<ProductVO>> products(BaseDto dto);

    /**
     * The returned OrderVO is the type PayDao.pay takes, using its order number and pay info.
     */
    DataResponse<OrderVO> createOrder(CreateOrderDto dto);

    DataResponse<OrderVO> orderStatus(OrderStatusDto dto);
}
