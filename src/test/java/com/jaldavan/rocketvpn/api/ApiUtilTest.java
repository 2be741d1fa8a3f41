/*
 * Unit test of ApiUtil.parseResult. For each API path it parses one JSON reply and checks three
 * things: the class of the data object, and that status and msg are kept even when status signals
 * a refusal. It then checks that a reply with only a status of 0 counts as success and has no
 * data.
 */
package com.jaldavan.rocketvpn.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jaldavan.rocketvpn.model.ContentWrapper;
import com.jaldavan.rocketvpn.model.GatewayWrapper;
import com.jaldavan.rocketvpn.model.LocationWrapper;
import com.jaldavan.rocketvpn.model.PaymentWrapper;
import com.jaldavan.rocketvpn.model.SpeedTestWrapper;
import com.jaldavan.rocketvpn.model.TicketWrapper;
import com.jaldavan.rocketvpn.model.UserVo;
import com.jaldavan.rocketvpn.model.VersionWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiUtilTest {

    /**
     * The request only needs its path, since that alone is what decides the data class here.
     */
    private static ApiResult parse(String path, String json) throws Exception {
        ApiRequest request = new ApiRequest();
        request.setPath(path);
        return ApiUtil.parseResult(request, json);
    }

    @Test
    public void parseResultBuildsEachPathsWrapperAndKeepsStatusAndMsg() throws Exception {
        // Pairs each path with the data class its reply must produce. Several paths share one
        // class; for example, six of them all return UserVo.
        Object[][] cases = {
                {ApiRequest.PATH_LOGIN, UserVo.class}, {ApiRequest.PATH_REGISTER, UserVo.class},
                {ApiRequest.PATH_SUBSCRIBE, UserVo.class}, {ApiRequest.PATH_RESET, UserVo.class},
                {ApiRequest.PATH_SET_CONNECT_STAT, UserVo.class}, {ApiRequest.PATH_TICKET_SET_VIEWED, UserVo.class},
                {ApiRequest.PATH_LIST_LOCATION, LocationWrapper.class},
                {ApiRequest.PATH_GET_SPEED_TEST_DATA, SpeedTestWrapper.class},
                {ApiRequest.PATH_ACQUIRE_GATEWAY, GatewayWrapper.class},
                {ApiRequest.PATH_RECENT_PAYMENT, PaymentWrapper.class},
                {ApiRequest.PATH_TICKET_LIST, TicketWrapper.class}, {ApiRequest.PATH_TICKET_NEW, TicketWrapper.class},
                {ApiRequest.PATH_TICKET_REPLY, TicketWrapper.class}, {ApiRequest.PATH_TICKET_DETAIL, TicketWrapper.class},
                {ApiRequest.PATH_FAQ, ContentWrapper.class}, {ApiRequest.PATH_PRIVACY, ContentWrapper.class},
                {ApiRequest.PATH_VERSION, VersionWrapper.class},
        };
        for (Object[] c : cases) {
            // The same body goes to every path, with status 1 and an empty "data" object, so only
            // the path can change the result's type.
            ApiResult result = parse((String) c[0], "{\"status\":1,\"msg\":\"refused\",\"data\":{}}");
            // The path is passed as the failure message, so a mismatch names the path that broke.
            assertEquals((String) c[0], c[1], result.getData().getClass());
            assertEquals(1, result.getStatus());
            assertEquals("refused", result.getMsg());
        }
        // With no "msg" and no "data", status 0 still counts as success and the data is null.
        ApiResult bare = parse(ApiRequest.PATH_LOGIN, "{\"status\":0}");
        assertEquals(true, bare.isSuccess());
        assertNull(bare.getData());
    }
}
