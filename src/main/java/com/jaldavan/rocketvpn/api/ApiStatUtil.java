/*
 * Converts VPN error states into API error codes and reports connection outcomes to the server.
 * setConnectStatus posts a delayed task that builds a set-connect-stat request from the stored
 * user and the given config. It then sends that request without a callback, so the reply is
 * ignored.
 */
package com.jaldavan.rocketvpn.api;

import android.content.Context;
import android.os.Handler;

import com.jaldavan.rocketvpn.logic.VpnStateService.ErrorState;
import com.jaldavan.rocketvpn.model.Config;
import com.jaldavan.rocketvpn.model.UserVo;

public class ApiStatUtil {

    /**
     * Each listed enum constant maps to its matching code, and ACQUIRE_FAIL maps to 100. Any state
     * without a case becomes ERROR_GENERIC_ERROR (98).
     */
    public static int getErrorStatus(ErrorState errorState) {
        int errorStatus;
        switch (errorState) {
            case NO_ERROR:
                errorStatus = ApiConstant.ERROR_NO_ERROR;
                break;

            case AUTH_FAILED:
                errorStatus = ApiConstant.ERROR_AUTH_FAILED;
                break;

            case PEER_AUTH_FAILED:
                errorStatus = ApiConstant.ERROR_PEER_AUTH_FAILED;
                break;

            case LOOKUP_FAILED:
                errorStatus = ApiConstant.ERROR_LOOKUP_FAILED;
                break;

            case UNREACHABLE:
                errorStatus = ApiConstant.ERROR_UNREACHABLE;
                break;

            case ACQUIRE_FAIL:
                errorStatus = ApiConstant.ERROR_ACQUIRE;
                break;
            default:
                errorStatus = ApiConstant.ERROR_GENERIC_ERROR;
        }
        return errorStatus;
    }

    public static void setConnectStatus(final Context context, Handler handler, final Config config, final String gateway, final int status, final int errorStatus) {
        // The report runs 4000 ms later on the handler's thread. The user is read at that moment,
        // not at call time, so a user cleared in between suppresses the report.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UserVo userVo = Config.get(context).getUserVo();
                if (userVo != null) {
                    ApiRequest apiRequest = new ApiRequest();
                    apiRequest.setGateways(config.getApiGateway());
                    apiRequest.setPath(ApiRequest.PATH_SET_CONNECT_STAT);
                    apiRequest.addParam("email", userVo.getEmail());
                    apiRequest.addParam("token", userVo.getToken());
                    apiRequest.addParam("geo", config.getGeo());
                    apiRequest.addParam("gateway", gateway);
                    apiRequest.addParam("state", String.valueOf(status));
                    apiRequest.addParam("errorState", String.valueOf(errorStatus));
                    // With a null callback the request thread still runs, but its result is
                    // discarded.
                    ApiUtil.sendRequest(apiRequest, null);
                }
            }
        }, 4000);

    }
}
