/*
 * Pairs one location with a list of gateways, parsed from JSON into a LocationVo for the
 * locationVo object and a GatewayVo for each gatewayVos element. Missing keys leave the location
 * null and the gateway list empty; a parse failure keeps whatever was read before it and only
 * prints the stack trace.
 */
package com.jaldavan.rocketvpn.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeedTestVo extends BaseVo {

    private LocationVo locationVo;
    /**
     * Starts empty so the getter returns a list before any setter call.
     */
    private List gatewayVos = new ArrayList();

    public SpeedTestVo() {

    }

    public SpeedTestVo(JSONObject jsonObj) {
        try {
            if (jsonObj.has("locationVo")) {
                JSONObject json = jsonObj.getJSONObject("locationVo");
                locationVo = new LocationVo(json);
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

    public LocationVo getLocationVo() {
        return locationVo;
    }

    public void setGatewayVos(List gatewayVos) {
        this.gatewayVos = gatewayVos;
    }

    public void setLocationVo(LocationVo locationVo) {
        this.locationVo = locationVo;
    }
}
