/*
 * Holds one API call: an endpoint path, string parameters, the gateway hosts to try in order, and
 * the hosts that failed. Callers set the path and add parameters and gateways, then pass the
 * object to ApiUtil, which serialises it with getJson and appends to the failed list while trying
 * hosts.
 */
package com.jaldavan.rocketvpn.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ApiRequest {

    public static final String PATH_LOGIN = "/api/login.json";
    public static final String PATH_REGISTER = "/api/register.json";
    public static final String PATH_SUBSCRIBE = "/api/subscribe.json";
    public static final String PATH_RESET = "/api/reset.json";
    public static final String PATH_LIST_LOCATION = "/api/listLocation.json";
    public static final String PATH_SPEED_TEST = "/api/speedTest.file";
    public static final String PATH_GET_SPEED_TEST_DATA = "/api/getSpeedTestData.json";
    public static final String PATH_ACQUIRE_GATEWAY = "/api/acquireGateway.json";
    public static final String PATH_SET_CONNECT_STAT = "/api/setConnectStat.json";
    public static final String PATH_RECENT_PAYMENT = "/api/recentPayment.json";

    public static final String PATH_TICKET_LIST = "/api/ticket/listTicket.json";
    public static final String PATH_TICKET_DETAIL = "/api/ticket/ticketDetail.json";
    public static final String PATH_TICKET_NEW = "/api/ticket/new.json";
    public static final String PATH_TICKET_REPLY = "/api/ticket/reply.json";
    public static final String PATH_TICKET_SET_VIEWED = "/api/ticket/setViewed.json";

    public static final String PATH_FAQ = "/api/faq.json";
    public static final String PATH_PRIVACY = "/api/privacy.json";

    public static final String PATH_VERSION = "/api/version.json";

    private List gateways = Collections.synchronizedList(new ArrayList());
    /**
     * Filled by ApiUtil.sendHttp with each gateway that failed during this request's attempts.
     */
    private List errorGateways = Collections.synchronizedList(new ArrayList());
    private String path;
    /**
     * ConcurrentHashMap rejects null keys and values, so addParam with a null value throws
     * NullPointerException.
     */
    private Map params = new ConcurrentHashMap();

    public void addErrorGateway(String gateway) {
        errorGateways.add(gateway);
    }

    public void addGateway(String gateway) {
        gateways.add(gateway);
    }

    public void addParam(String key,String value) {
        params.put(key,value);
    }

    public List getErrorGateways() {
        return errorGateways;
    }

    public List getGateways() {
        return gateways;
    }

    /**
     * A parameter named "path" overwrites the path because it is put afterwards, and key order
     * follows the map's unspecified iteration order. Returns null if JSON building fails.
     */
    public String getJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("path",path);
            for (Iterator it = params.keySet().iterator(); it.hasNext();) {
                Object key = it.next();
                json.put((String)key,params.get(key));
            }
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Map getParams() {
        return params;
    }

    public String getPath() {
        return path;
    }

    /**
     * Stores the caller's own list object, so later addGateway calls modify that list and the
     * synchronized wrapper is no longer used.
     */
    public void setGateways(List gateways) {
        this.gateways = gateways;
    }

    public void setPath(String path) {
        this.path = path;
    }


}
