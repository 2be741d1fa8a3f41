/*
 * Parses a response object holding a geo string, an optional user and an array of gateways,
 * building a GatewayVo for each array element in order. Any parse failure stops reading, keeps the
 * fields and gateways already read and only prints the stack trace, so callers may get a partial
 * result rather than an exception.
 */
package com.jaldavan.rocketvpn.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GatewayWrapper extends BaseVo {

    private String geo;
    private UserVo userVo;
    /**
     * Starts as an empty list, so getGatewayVos returns a list even when the JSON has no
     * gatewayVos key.
     */
    private List gatewayVos = new ArrayList();

    public GatewayWrapper() {

    }

    public GatewayWrapper(JSONObject jsonObj) {
        try {
            if (jsonObj.has("geo")) {
                geo = jsonObj.getString("geo");
            }
            if (jsonObj.has("userVo")) {
                JSONObject json = jsonObj.getJSONObject("userVo");
                userVo = new UserVo(json);
            }
            if (jsonObj.has("gatewayVos")) {
                JSONArray jsonArr = jsonObj.getJSONArray("gatewayVos");
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject json = jsonArr.getJSONObject(i);
                    GatewayVo data = new GatewayVo(json);
                    gatewayVos.add(data);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public List getGatewayVos() {
        return gatewayVos;
    }

    public String getGeo() {
        return geo;
    }

    public UserVo getUserVo() {
        return userVo;
    }

    public void setGatewayVos(List gatewayVos) {
        this.gatewayVos = gatewayVos;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    public void setUserVo(UserVo userVo) {
        this.userVo = userVo;
    }
}
