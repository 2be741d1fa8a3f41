/*
 * Sends ApiRequest objects over HTTP with OkHttp and turns the JSON replies into ApiResult
 * objects. sendRequest runs sendHttp on a new thread and delivers the outcome through the shared
 * Handler created by init, while getHttpResultSync does the same work on the caller's thread and
 * throws instead. sendHttp tries each gateway in order with an encrypted body and records the ones
 * that fail, and parseResult picks a data wrapper from the request path. The speed-test helpers
 * contact only the first gateway and return the raw response stream.
 */
package com.jaldavan.rocketvpn.api;

import android.os.Handler;

import com.jaldavan.rocketvpn.exception.GatewayException;
import com.jaldavan.rocketvpn.exception.NetworkException;
import com.jaldavan.rocketvpn.model.ContentWrapper;
import com.jaldavan.rocketvpn.model.GatewayWrapper;
import com.jaldavan.rocketvpn.model.LocationWrapper;
import com.jaldavan.rocketvpn.model.PaymentWrapper;
import com.jaldavan.rocketvpn.model.SpeedTestWrapper;
import com.jaldavan.rocketvpn.model.TicketWrapper;
import com.jaldavan.rocketvpn.model.UserVo;
import com.jaldavan.rocketvpn.model.VersionWrapper;
import com.jaldavan.rocketvpn.util.EncryptUtil;
import com.jaldavan.rocketvpn.util.LogUtil;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtil {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Bound to the looper of the thread that calls init. sendRequest posts callbacks to it, so
     * init must run before any sendRequest with a non-null callback, or the post hits a null
     * handler.
     */
    static Handler handler;

    /**
     * Both timeouts are in seconds and apply to each gateway attempt. For example, three
     * unreachable gateways can block for about 15 seconds of connect timeouts before sendHttp
     * gives up.
     */
    private static final int CONNECTION_TIMEOUT = 5;

    private static final int READ_TIMEOUT = 10;


    public static void init() {
        if (handler == null) {
            handler = new Handler();
        }

    }


    public static void sendRequest(final ApiRequest request, final ApiCallback callback) {

        // Each call gets a new thread, so the HTTP work never runs on the handler's thread and
        // only the callback is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String jsonStr = sendHttp(request);
                if (callback !=null ) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null body means every gateway failed or none were given. A reply
                            // that cannot be parsed is reported through the same onNetworkError
                            // path.
                            if (jsonStr == null) {
                                callback.onNetworkError();
                            } else {
                                try {
                                    ApiResult result = parseResult(request, jsonStr);

                                    callback.onResult(result);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.onNetworkError();
                                }
                            }

                        }
                    });

                }
            }
        }).start();

    }

    /**
     * Blocking variant that runs on the calling thread. It throws NetworkException when no gateway
     * answered and GatewayException when the reply could not be parsed.
     */
    public static ApiResult getHttpResultSync(final ApiRequest request) {
        final String jsonStr = sendHttp(request);
        ApiResult result = null;

        if (jsonStr == null) {
            throw new NetworkException();
        } else {
            try {
                result = parseResult(request, jsonStr);
            } catch (Exception e) {
                throw new GatewayException();
            }

        }
        return  result;
    }

    static ApiResult parseResult(ApiRequest request, String jsonStr) throws JSONException {
        LogUtil.d("response: \n" + jsonStr);
        ApiResult result = new ApiResult();
        JSONObject jsonObject = new JSONObject(jsonStr);
        // status is mandatory: getInt throws JSONException if it is missing or not numeric, and
        // both callers turn that into an error.
        result.setStatus(jsonObject.getInt("status"));
        if (jsonObject.has("msg")) {
            result.setMsg(jsonObject.getString("msg"));
        }

        // The wrapper type for data is chosen by path; for example, a reply to
        // PATH_SET_CONNECT_STAT becomes a UserVo. A path with no branch, such as PATH_SPEED_TEST,
        // leaves data null even when the reply has one. getJSONObject throws if data is not a JSON
        // object.
        if (jsonObject.has("data")) {
            if (jsonObject.getJSONObject("data") != null) {
                if (request.getPath().equals(ApiRequest.PATH_LOGIN) || request.getPath().equals(ApiRequest.PATH_REGISTER)
                        || request.getPath().equals(ApiRequest.PATH_SUBSCRIBE) || request.getPath().equals(ApiRequest.PATH_RESET) || request.getPath().equals(ApiRequest.PATH_SET_CONNECT_STAT)) {
                    result.setData(new UserVo(jsonObject.getJSONObject("data")));

                } else if (request.getPath().equals(ApiRequest.PATH_LIST_LOCATION)) {

                    result.setData(new LocationWrapper(jsonObject.getJSONObject("data")));
                } else if (request.getPath().equals(ApiRequest.PATH_GET_SPEED_TEST_DATA)) {
                    result.setData(new SpeedTestWrapper(jsonObject.getJSONObject("data")));
                } else if (request.getPath().equals(ApiRequest.PATH_ACQUIRE_GATEWAY)) {
                    result.setData(new GatewayWrapper(jsonObject.getJSONObject("data")));

                } else if(request.getPath().equals(ApiRequest.PATH_RECENT_PAYMENT)) {
                    result.setData(new PaymentWrapper(jsonObject.getJSONObject("data")));
                } else if (request.getPath().equals(ApiRequest.PATH_TICKET_LIST) || request.getPath().equals(ApiRequest.PATH_TICKET_NEW) || request.getPath().equals(ApiRequest.PATH_TICKET_REPLY) || request.getPath().equals(ApiRequest.PATH_TICKET_DETAIL)) {
                    result.setData(new TicketWrapper(jsonObject.getJSONObject("data")));
                } else if (request.getPath().equals(ApiRequest.PATH_FAQ) || request.getPath().equals(ApiRequest.PATH_PRIVACY)) {
                    result.setData(new ContentWrapper(jsonObject.getJSONObject("data")));
                } else if(request.getPath().equals(ApiRequest.PATH_VERSION)) {
                    result.setData(new VersionWrapper(jsonObject.getJSONObject("data")));
                } else if (request.getPath().equals(ApiRequest.PATH_TICKET_SET_VIEWED)) {
                    result.setData(new UserVo(jsonObject.getJSONObject("data")));
                }
            }
        }
        return result;
    }



    static String sendHttp(ApiRequest request){
        OkHttpClient client = getOkHttpClient();

        String response = null;
        // Gateways are tried in list order until one returns a 2xx reply. With gateways [A, B], a
        // timeout on A records A as failed, then B's reply is decrypted and returned. An empty
        // list or all failures yields null.
        for (Iterator it = request.getGateways().iterator();it.hasNext();) {
            String gateway = (String)it.next();
            try {
                String json = request.getJson();
                // the request body carries credentials, so only the path is logged
                LogUtil.d("request: " + request.getPath());
                // The whole JSON, including the path, is encrypted and Base64-encoded, which is
                // why the URL below carries only the gateway host.
                json = EncryptUtil.encryptAndBase64(json);

                RequestBody body = RequestBody.create(JSON, json);
                Request req = new Request.Builder()
                        .url("http://" + gateway)
                        .post(body)
                        .build();

                Response resp = client.newCall(req).execute();
                if (resp.isSuccessful()) {
                    response = resp.body().string();
                    response = EncryptUtil.decryptFromBase64(response);
                    break;
                } else {
                    // The catch below adds the gateway again, so a host rejected by status code
                    // appears twice in the failed list.
                    request.addErrorGateway(gateway);
                    // Closing the unread body releases the connection before the next gateway is
                    // tried.
                    resp.body().close();
                    throw new IOException("status code: " + resp.code());
                }
            }catch(IOException e) {
                request.addErrorGateway(gateway);
                e.printStackTrace();
            }

        }
        return response;
    }

    /**
     * Plain form-encoded variant. The path goes in the URL and the parameters are form fields;
     * nothing is encrypted or recorded as failed, and one body is reused across attempts. Every
     * parameter value is cast to String.
     */
    private static String sendHttpTest(ApiRequest request){
        OkHttpClient client = getOkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        Map params = request.getParams();
        for (Iterator it = params.keySet().iterator(); it.hasNext();) {
            Object key = it.next();
            builder.add((String)key,(String)params.get(key));
        }

        RequestBody body = builder.build();

        String response = null;
        for (Iterator it = request.getGateways().iterator();it.hasNext();) {
            String gateway = (String)it.next();
            try {
                String url = "http://" + gateway + request.getPath();
                LogUtil.d("request: " + url);
                Request req = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();

                Response resp = client.newCall(req).execute();
                if (resp.isSuccessful()) {
                    response = resp.body().string();
                    break;
                } else {
                    throw new IOException("status code: " + resp.code());
                }
            }catch(IOException e) {
                e.printStackTrace();
            }

        }
        return response;
    }

    /**
     * Builds a new client per call. The pool keeps zero idle connections with zero keep-alive, so
     * every request opens its own connection.
     */
    private static OkHttpClient getOkHttpClient() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        client.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        client.setConnectionPool(new ConnectionPool(0,0));
        return client;
    }

    /**
     * Only the first gateway is tried, with unencrypted JSON and the path in the URL. On success
     * the open body stream is returned and the caller must close it. On an empty list or any
     * failure the result is null.
     */
    public static InputStream getSpeedTestStream(ApiRequest request) {
        InputStream stream = null;
        if (request.getGateways().size() == 0) {
            return stream;
        }
        OkHttpClient client = getOkHttpClient();
        try {
            String url = "http://" + request.getGateways().get(0) + request.getPath();
            RequestBody body = RequestBody.create(JSON, request.getJson());
            Request req = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            Response response = client.newCall(req).execute();
            if (response.isSuccessful()) {
                stream = response.body().byteStream();
            } else {
                response.body().close();
                throw new IOException("status code: " + response.code());
            }
        }catch(IOException e) {
            e.printStackTrace();
        }

        return stream;
    }

    /**
     * Same as getSpeedTestStream, but sends a plain GET with no body, so parameters are not sent.
     */
    public static InputStream getSpeedTestStreamRaw(ApiRequest request) {
        InputStream stream = null;
        if (request.getGateways().size() == 0) {
            return stream;
        }
        OkHttpClient client = getOkHttpClient();
        try {
            String url = "http://" + request.getGateways().get(0) + request.getPath();
            LogUtil.d("request: " + url);
            Request req = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            Response response = client.newCall(req).execute();
            if (response.isSuccessful()) {
                stream = response.body().byteStream();
            } else {
                response.body().close();
                throw new IOException("status code: " + response.code());
            }
        }catch(IOException e) {
            e.printStackTrace();
        }

        return stream;
    }
}
